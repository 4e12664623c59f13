package com.alvaria.player.data.repository

/** Error raised for a content source, with a message and an optional cause. */
class SourceException(message: String, cause: Throwable? = null) : Exception(message, cause)
