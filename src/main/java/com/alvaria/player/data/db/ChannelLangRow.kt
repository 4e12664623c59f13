package com.alvaria.player.data.db

/** Minimal channel row for the language pass. */
data class ChannelLangRow(val id: Long, val name: String, val tvgId: String?, val categoryId: Long?)
