package com.alvaria.player.data.artwork

/** Levée quand TMDb répond 401 : clé refusée. */
class TmdbKeyException : Exception("")
