/*
 * Searches TMDb for a movie or TV title and builds full poster and backdrop URLs from the first
 * result whose poster_path is usable. The blocking OkHttp call runs on the IO dispatcher. The
 * key's prefix decides between a Bearer header and an api_key query parameter. A 401 throws
 * TmdbKeyException, and other failures return null.
 */
package com.alvaria.player.data.artwork

import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.HttpUrl.Companion.toHttpUrl

/**
 * Accès bas niveau à TMDb.
 */
@Singleton
class TmdbClient @Inject constructor(
    private val http: OkHttpClient,
    @Named("tmdbApi") private val apiBase: String,
    @Named("tmdbImages") private val imageBase: String,
) {
    /**
     * Ignores unknown keys, so extra TMDb fields do not break parsing.
     */
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }

    suspend fun search(key: String, title: String, year: String?, tv: Boolean): Artwork? =
        withContext(Dispatchers.IO) {
            // v4 : clé envoyée en Bearer ; sinon clé en paramètre api_key.
            val v4 = key.startsWith("")
            val endpoint = if (tv) "" else "movie"
            val url = "$apiBase/3/search/$endpoint".toHttpUrl().newBuilder()
                .addQueryParameter("query", title)
                .addQueryParameter("language", "")
                .addQueryParameter("include_adult", "false").apply {
                    // The year filter has a different name per type: first_air_date_year for TV,
                    // year for movies.
                    if (year != null) addQueryParameter(if (tv) "first_air_date_year" else "year", year)
                    if (!v4) addQueryParameter("api_key", key)
                }.build()

            val request = Request.Builder().url(url).header("Accept", "application/json")
                .apply { if (v4) header("Authorization", "Bearer $key") }
                .build()

            // use closes the response on every exit, including the thrown exception and the early
            // null returns.
            http.newCall(request).execute().use { resp ->
                if (resp.code == 401) throw TmdbKeyException()
                if (!resp.isSuccessful) return@withContext null

                // A root that is not an object, or a missing results array, yields null rather
                // than an error.
                val root = json.parseToJsonElement(resp.body.string()) as? JsonObject
                val results = root?.get("results") as? JsonArray
                // Premier résultat qui a un poster exploitable.
                val hit = results?.firstOrNull { element ->
                    (element as? JsonObject)?.path("poster_path") != null
                } as? JsonObject ?: return@withContext null

                Artwork(
                    poster = hit.path("poster_path")?.let { imageBase + "" + it },
                    backdrop = hit.path("backdrop_path")?.let { imageBase + "" + it },
                )
            }
        }

    /**
     * Keeps the value only when it is a JSON string starting with "/". Null, numbers and absolute
     * URLs count as absent.
     */
    private fun JsonObject.path(key: String): String? =
        (this[key] as? JsonPrimitive)?.takeIf { it.isString }?.content?.takeIf { it.startsWith("/") }
}
