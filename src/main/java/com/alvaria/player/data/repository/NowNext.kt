package com.alvaria.player.data.repository

import com.alvaria.player.data.db.EpgProgramEntity

/** "Now / Next" pair for one live channel; either side may be null. */
data class NowNext(val now: EpgProgramEntity?, val next: EpgProgramEntity?)
