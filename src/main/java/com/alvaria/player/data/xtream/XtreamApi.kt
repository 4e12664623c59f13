package com.alvaria.player.data.xtream

import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Streaming, content-type-agnostic Xtream client seam. Returns the raw [ResponseBody] so each call
 * site decides how to stream it.
 */
interface XtreamApi {
    @GET
    @Streaming
    suspend fun get(
        @Url url: String,
        @Header("User-Agent") userAgent: String? = null,
    ): ResponseBody
}
