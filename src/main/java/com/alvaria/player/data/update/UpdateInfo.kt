package com.alvaria.player.data.update

import com.alvaria.player.BuildConfig
import kotlinx.serialization.Serializable

/**
 * The update feed JSON the app's self-updater reads.
 *
 * @property versionCode  Integer build version the feed advertises.
 * @property versionName  Human-readable version string.
 * @property url          URL of the update to download.
 * @property notes        Optional release-notes text.
 * @property minVersionCode Floor below which the update is "mandatory".
 */
@Serializable
data class UpdateInfo(
    val versionCode: Int,
    val versionName: String,
    val url: String,
    val notes: String? = null,
    val minVersionCode: Int = 0,
) {
    /** Whether the running build's version code sits below the advertised minimum → forced upgrade. */
    val mandatory: Boolean get() = BuildConfig.VERSION_CODE < minVersionCode
}
