/*
 * Room row for one programme in a source's EPG. Deleting the source cascades to its programmes.
 * One index serves lookups by source and channel with a range or ordering on start, and the other
 * serves filters on a source's stop time.
 */
package com.alvaria.player.data.db

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * start and stop are epoch milliseconds; channelId is the channel's XMLTV id.
 */
@Entity(
    tableName = "epg_programs",
    foreignKeys = [
        ForeignKey(entity = SourceEntity::class, parentColumns = ["id"], childColumns = ["sourceId"], onDelete = ForeignKey.CASCADE),
    ],
    indices = [Index("sourceId", "channelId", "start"), Index("sourceId", "stop")],
)
data class EpgProgramEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val sourceId: Long,
    val channelId: String,
    val start: Long,
    val stop: Long,
    val title: String,
    val description: String?,
)
