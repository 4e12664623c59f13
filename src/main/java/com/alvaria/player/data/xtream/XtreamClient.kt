/*
 * Turns Xtream panel responses into typed account, catalogue and detail models. Each API call
 * builds a player_api.php URL from the credentials, fetches the raw body through XtreamApi on the
 * IO dispatcher and decodes it into a JsonElement. The tolerant extension helpers (str, long, int,
 * strings) then read fields whether the panel sends them as numbers, strings, booleans or arrays.
 * Every failure is rethrown as an XtreamException carrying a Reason. Playback and XMLTV URLs are
 * built locally with no network call. The server address is parsed again on every call, so a
 * malformed address fails before any request is sent.
 */
package com.alvaria.player.data.xtream

import java.io.BufferedInputStream
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.decodeFromStream
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import retrofit2.HttpException

/** [JsonElement] as its string form, or null for JSON null / non-primitive values. */
internal fun JsonElement.primitiveContent(): String? =
    (this as? JsonPrimitive)?.takeUnless { it is JsonNull }?.content

/** String value of [key], or null when absent, JSON-null, empty, or the literal "null". */
internal fun JsonObject.str(key: String): String? =
    this[key]?.primitiveContent()?.trim()?.takeIf { it.isNotEmpty() && it != "null" }

/** Integer value of [key]: accepts numbers, numeric strings, and decimal values (truncated). */
internal fun JsonObject.long(key: String): Long? {
    // str has already trimmed the text and turned empty or "null" into null, so only real text is
    // parsed here. "1700000000" parses directly; "12.9" fails toLongOrNull and falls back to a
    // double, truncated to 12.
    val s = str(key) ?: return null
    return s.toLongOrNull() ?: s.toDoubleOrNull()?.toLong()
}

/** Like [long] narrowed to Int, additionally mapping "true"/"false" (any case) to 1/0. */
internal fun JsonObject.int(key: String): Int? = long(key)?.toInt() ?: str(key)?.let {
    // This branch runs only when long returned null, meaning the text is not numeric. "TRUE" gives
    // 1, "False" gives 0, and "yes" gives null.
    when {
        it.equals("true", ignoreCase = true) -> 1
        it.equals("false", ignoreCase = true) -> 0
        else -> null
    }
}

/**
 * Null when the key is absent or holds an array or primitive rather than an object.
 */
internal fun JsonObject.obj(key: String): JsonObject? = this[key] as? JsonObject

/**
 * Reads a list-ish field that may arrive as a JSON array or a single primitive value.
 * Returns the non-blank trimmed entries.
 */
internal fun JsonObject.strings(key: String): List<String> {
    // Array entries that are nested arrays or objects, JSON null or empty after trimming are
    // dropped. A single string such as "a.jpg" becomes a one-element list, and a lone object or
    // JSON null gives an empty list.
    val el = this[key] ?: return emptyList()
    return when (el) {
        is JsonArray -> el.mapNotNull { it.primitiveContent()?.trim()?.takeIf(String::isNotEmpty) }
        else -> listOfNotNull(el.primitiveContent()?.trim()?.takeIf(String::isNotEmpty))
    }
}

/**
 * Couche typée au‑dessus de [XtreamApi] : construit les URLs, exécute les appels
 * et normalise les réponses de l'API Xtream en modèles de domaine.
 *
 * Les requêtes réseau s'exécutent sur [Dispatchers.IO].
 */
@Singleton
class XtreamClient @Inject constructor(
    private val api: XtreamApi,
) {
    // ignoreUnknownKeys : les champs inconnus sont ignorés.
    // isLenient : tolère les valeurs non quotées.
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
    }

    // ---- Authentification --------------------------------------------------

    /** Valide les identifiants en appelant l'endpoint racine ([XtreamApi]) et parse le compte. */
    suspend fun authenticate(
        credentials: XtreamCredentials,
        userAgent: String? = null
    ): XtreamAccount {
        // An empty body decodes to JsonNull and an array fails the cast, so both are reported as
        // refused credentials rather than as a bad response.
        val root = request(credentials, action = null, userAgent = userAgent) as? JsonObject
        if (root == null) {
            throw XtreamException(
                XtreamException.Reason.AUTH_FAILED,
                "Identifiants refusés par le serveur"
            )
        }
        val userInfo = root.obj("user_info")
            ?: throw XtreamException(
                XtreamException.Reason.AUTH_FAILED,
                "Identifiants refusés par le serveur"
            )
        // L'absence de drapeau auth signifie l'échec, pas le succès.
        val authenticated = userInfo.int("auth") == 1
        // Because int is used, 1, "1" and "true" all count as authenticated; 0, "false", a missing
        // key and non-numeric text all fail.
        if (!authenticated) {
            throw XtreamException(
                XtreamException.Reason.AUTH_FAILED,
                "Identifiants refusés par le serveur"
            )
        }
        val status = userInfo.str("status")
        // A missing status is allowed through. Only a present value other than "Active", in any
        // case, is rejected; "Banned", for example, raises ACCOUNT_INACTIVE.
        if (status != null && !status.equals("Active", ignoreCase = true)) {
            throw XtreamException(
                XtreamException.Reason.ACCOUNT_INACTIVE,
                "Compte inactif (statut : $status)"
            )
        }
        // server_info is optional, and without it serverTimezone is null. allowedFormats below is
        // read only when the field is a JSON array, so a single string value yields an empty list,
        // and its entries are not trimmed.
        val server = root.obj("server_info")
        return XtreamAccount(
            status = status,
            expiresAtEpochSec = userInfo.long("exp_date"),
            isTrial = userInfo.int("is_trial") == 1,
            activeConnections = userInfo.int("active_cons"),
            maxConnections = userInfo.int("max_connections"),
            allowedFormats =
                (userInfo["allowed_output_formats"] as? JsonArray)
                    ?.mapNotNull { it.primitiveContent() }
                    .orEmpty(),
            serverTimezone = server?.str("timezone"),
        )
    }

    // ---- Catalogues --------------------------------------------------------

    suspend fun liveCategories(c: XtreamCredentials) = categories(c, "get_live_categories")
    /**
     * The live, VOD and series category lists share one parser and differ only in the action name.
     */
    suspend fun vodCategories(c: XtreamCredentials) = categories(c, "get_vod_categories")
    suspend fun seriesCategories(c: XtreamCredentials) = categories(c, "get_series_categories")

    /**
     * Entries that are not objects or lack a category_id are skipped. A missing name falls back to
     * the id itself.
     */
    private suspend fun categories(c: XtreamCredentials, action: String): List<XtreamCategory> =
        requestArray(c, action).mapNotNull { el ->
            val o = el as? JsonObject ?: return@mapNotNull null
            val id = o.str("category_id") ?: return@mapNotNull null
            XtreamCategory(
                id = id,
                name = o.str("category_name") ?: id,
                // "0" signifie « pas de parent » (catégorie racine).
                parentId = o.str("parent_id")?.takeIf { it != "0" },
            )
        }

    /**
     * The live flag makes parseStream keep epg_channel_id; VOD streams always get null there.
     */
    suspend fun liveStreams(c: XtreamCredentials): List<XtreamStream> =
        requestArray(c, "get_live_streams").mapNotNull { parseStream(it, live = true) }

    suspend fun vodStreams(c: XtreamCredentials): List<XtreamStream> =
        requestArray(c, "get_vod_streams").mapNotNull { parseStream(it, live = false) }

    suspend fun series(c: XtreamCredentials): List<XtreamSeries> =
        requestArray(c, "get_series").mapNotNull { el ->
            val o = el as? JsonObject ?: return@mapNotNull null
            // Series without a series_id are dropped. A blank name becomes "Série <id>", and only
            // the first backdrop entry is kept.
            val id = o.str("series_id") ?: return@mapNotNull null
            XtreamSeries(
                seriesId = id,
                name = o.str("name")?.takeIf { it.isNotBlank() } ?: "Série $id",
                num = o.int("num"),
                cover = o.str("cover")?.takeIf { it.isNotBlank() },
                categoryId = o.str("category_id"),
                plot = o.str("plot"),
                rating = o.str("rating")?.takeIf { it != "0" },
                releaseDate = o.str("releaseDate") ?: o.str("release_date"),
                genre = o.str("genre"),
                backdrop = o.strings("backdrop_path").firstOrNull(),
                lastModified = o.long("last_modified"),
            )
        }

    // ---- Fiches détaillées -------------------------------------------------

    suspend fun vodInfo(c: XtreamCredentials, vodId: String): XtreamVodInfo {
        // If the root is an object but lacks "info", an empty object stands in, so every field
        // reads as null instead of failing. The name falls back to movie_data, and poster and
        // backdrops keep only values starting with "http".
        val root = request(c, "get_vod_info", "vod_id" to vodId) as? JsonObject
            ?: throw XtreamException(XtreamException.Reason.INVALID_RESPONSE, "Réponse inattendue du serveur")
        val info = root.obj("info") ?: JsonObject(emptyMap())
        val movieData = root.obj("movie_data")
        return XtreamVodInfo(
            name = info.str("name") ?: movieData?.str("name"),
            originalName = info.str("o_name") ?: info.str("original_name"),
            plot = info.str("plot") ?: info.str("description"),
            cast = info.str("cast") ?: info.str("actors"),
            director = info.str("director"),
            genre = info.str("genre"),
            country = info.str("country"),
            releaseDate = info.str("releasedate") ?: info.str("release_date") ?: info.str("releaseDate"),
            rating = info.str("rating")?.takeIf { it != "0" },
            durationSecs = info.int("duration_secs"),
            poster = (info.str("movie_image") ?: info.str("cover_big"))
                ?.takeIf { it.startsWith("http") },
            backdrops = info.strings("backdrop_path").filter { it.startsWith("http") },
            trailerYoutubeId = info.str("youtube_trailer"),
            containerExtension = movieData?.str("container_extension"),
        )
    }

    /**
     * A non-object root (an array, or JsonNull from an empty body) raises INVALID_RESPONSE, while
     * a missing "info" only leaves the descriptive fields null.
     */
    suspend fun seriesInfo(c: XtreamCredentials, seriesId: String): XtreamSeriesInfo {
        val root = request(c, "get_series_info", "series_id" to seriesId) as? JsonObject
            ?: throw XtreamException(XtreamException.Reason.INVALID_RESPONSE, "Réponse inattendue du serveur")
        val info = root.obj("info")

        // episodes = { "<saison>": [ {...}, ... ] }
        // ou episodes = [ [ {...} ], [ {...} ] ] (index + 1 = saison).
        val episodesEl = root["episodes"]
        // With the object form, a non-numeric key gives a null season key. With the array form,
        // index 0 becomes season 1. Any other shape yields no episodes.
        val seasonGroups: List<Pair<Int?, JsonElement>> = when (episodesEl) {
            is JsonObject -> episodesEl.entries.map { (key, value) -> key.toIntOrNull() to value }
            is JsonArray -> episodesEl.mapIndexed { index, el -> (index + 1) to el }
            else -> emptyList()
        }

        // A season group whose value is not an array contributes nothing, and episodes that fail
        // parseEpisode are dropped.
        val episodes = seasonGroups
            .flatMap { (seasonKey, el) ->
                val listing = el as? JsonArray ?: emptyList()
                listing.mapNotNull { parseEpisode(it, seasonKey) }
            }

        // Episodes are grouped by their resolved season, and toSortedMap orders seasons ascending.
        // For example, keys "2" then "1" come out as seasons 1 and 2. Episodes within a season are
        // sorted by episodeNum.
        return XtreamSeriesInfo(
            name = info?.str("name"),
            cover = info?.str("cover"),
            plot = info?.str("plot"),
            genre = info?.str("genre"),
            releaseDate = info?.str("releaseDate") ?: info?.str("release_date"),
            episodesBySeason = episodes
                .groupBy { it.season }
                .toSortedMap()
                .mapValues { (_, eps) -> eps.sortedBy { ep -> ep.episodeNum } },
            cast = info?.str("cast"),
            director = info?.str("director"),
            rating = info?.str("rating")?.takeIf { it != "0" },
            backdrops = info?.strings("backdrop_path").orEmpty().filter { it.startsWith("http") },
            trailerYoutubeId = info?.str("youtube_trailer"),
        )
    }

    // ---- URLs de lecture ---------------------------------------------------

    fun liveUrl(c: XtreamCredentials, streamId: String, extension: String = "ts") =
        streamUrl(c, "live", streamId, extension)

    /**
     * A null or blank extension becomes "mp4". For example, movieUrl(c, "42", null) yields
     * <server>/movie/<user>/<pass>/42.mp4.
     */
    fun movieUrl(c: XtreamCredentials, streamId: String, extension: String?) =
        streamUrl(c, "movie", streamId, extension?.takeIf { it.isNotBlank() } ?: "mp4")

    fun episodeUrl(c: XtreamCredentials, episodeId: String, extension: String?) =
        streamUrl(c, "series", episodeId, extension?.takeIf { it.isNotBlank() } ?: "mp4")

    /**
     * Credentials travel as query parameters, which HttpUrl percent-encodes.
     */
    fun xmltvUrl(c: XtreamCredentials) = base(c).newBuilder()
        .addPathSegment("xmltv.php")
        .addQueryParameter("username", c.username)
        .addQueryParameter("password", c.password)
        .build().toString()

    /**
     * addPathSegment percent-encodes each value, so a username or password containing "/" or "?"
     * stays within its own single segment.
     */
    private fun streamUrl(c: XtreamCredentials, kind: String, id: String, ext: String) =
        base(c).newBuilder()
            .addPathSegment(kind)
            .addPathSegment(c.username)
            .addPathSegment(c.password)
            // Forme : /<kind>/user/pass/id.ext
            .addPathSegment("$id.$ext")
            .build().toString()

    // ---- Construction des requêtes ----------------------------------------

    internal fun apiUrl(
        c: XtreamCredentials,
        action: String?,
        vararg params: Pair<String, String>,
    ): String = base(c).newBuilder()
        .addPathSegment("player_api.php")
        .addQueryParameter("username", c.username)
        .addQueryParameter("password", c.password)
        .apply {
            // action is null only for authenticate, which queries the bare endpoint that returns
            // user_info and server_info. Extra params follow in the order given.
            if (action != null) addQueryParameter("action", action)
            params.forEach { (k, v) -> addQueryParameter(k, v) }
        }
        .build().toString()

    /**
     * toHttpUrl throws IllegalArgumentException for text without an http or https scheme, such as
     * "host:8080". That case is mapped to INVALID_RESPONSE here, outside request's try block.
     */
    private fun base(c: XtreamCredentials): HttpUrl = try {
        c.server.toHttpUrl()
    } catch (e: IllegalArgumentException) {
        throw XtreamException(
            XtreamException.Reason.INVALID_RESPONSE,
            "Adresse du serveur invalide", e
        )
    }

    // ---- Transport ---------------------------------------------------------

    /** Exécute une requête attendue comme un tableau ; aplatit un objet au besoin. */
    private suspend fun requestArray(c: XtreamCredentials, action: String): JsonArray =
        when (val el = request(c, action)) {
            is JsonArray -> el
            is JsonObject -> {
                // Un objet est aplati en la liste de ses valeurs objets.
                // Si objet avec user_info (auth=0), c'est un échec d'identification.
                el.obj("user_info")?.let {
                    // Only an explicit 0 or "false" counts as an auth failure. A user_info object
                    // without an auth field is flattened like any other object.
                    if (it.int("auth") == 0) {
                        throw XtreamException(
                            XtreamException.Reason.AUTH_FAILED,
                            "Identifiants refusés par le serveur"
                        )
                    }
                }
                // An object such as {"1":{...},"2":{...}} becomes an array of its two objects;
                // primitive values are discarded. The else branch covers JsonNull from an empty
                // body and bare primitives, which both yield an empty list.
                JsonArray(el.values.filterIsInstance<JsonObject>())
            }
            else -> JsonArray(emptyList())
        }

    /**
     * Every decoding and network step runs inside this IO context, so callers may invoke the
     * suspend functions from the main thread.
     */
    private suspend fun request(
        c: XtreamCredentials,
        action: String?,
        vararg params: Pair<String, String>,
        userAgent: String? = null
    ): JsonElement = withContext(Dispatchers.IO) {
        // Built before the try, so an XtreamException from base propagates unchanged instead of
        // being remapped.
        val url = apiUrl(c, action, *params)
        try {
            // The body is closed by use once decoding finishes or throws.
            api.get(url, userAgent).use { resp ->
                // Décodage en streaming du corps.
                resp.byteStream().use { stream ->
                    // mark(1) : permet de détecter un corps vide puis de revenir au début.
                    val bis: BufferedInputStream = if (stream is BufferedInputStream)
                        stream
                    else
                        BufferedInputStream(stream, 8192)
                    // Reading one byte after mark(1) and then calling reset puts the stream back
                    // at the start for the decoder. An empty body skips decoding and returns
                    // JsonNull, which callers treat as refused credentials, an unexpected response
                    // or an empty list.
                    bis.mark(1)
                    val first = bis.read()
                    if (first == -1) {
                        JsonNull
                    } else {
                        bis.reset()
                        json.decodeFromStream<JsonElement>(bis)
                    }
                }
            }
        } catch (e: HttpException) {
            // 401/403 : accès refusé ; autres codes : erreur du serveur.
            val reason = if (e.code() == 401 || e.code() == 403) {
                // Only 401 and 403 are treated as auth failures; every other HTTP status,
                // including 404 and 5xx, maps to HTTP.
                XtreamException.Reason.AUTH_FAILED
            } else XtreamException.Reason.HTTP
            throw XtreamException(
                reason,
                if (reason == XtreamException.Reason.AUTH_FAILED) "Accès refusé (HTTP ${e.code()})"
                else "Erreur du serveur (HTTP ${e.code()})"
            )
        } catch (e: SerializationException) {
            throw XtreamException(
                XtreamException.Reason.INVALID_RESPONSE,
                "Le serveur n'a pas renvoyé de JSON valide", e
            )
        } catch (e: IllegalArgumentException) {
            // SerializationException is a subclass of IllegalArgumentException, so it must be
            // caught first. This clause takes any other IllegalArgumentException raised while
            // decoding.
            throw XtreamException(
                XtreamException.Reason.INVALID_RESPONSE,
                "Le serveur n'a pas renvoyé de JSON valide", e
            )
        } catch (e: IOException) {
            // Covers timeouts, refused connections and truncated bodies. The message carries only
            // the exception class name, with the cause kept.
            throw XtreamException(
                XtreamException.Reason.NETWORK,
                "Serveur injoignable : ${e.javaClass.simpleName}", e
            )
        }
    }

    // ---- Normalisation -----------------------------------------------------

    private fun parseStream(el: JsonElement, live: Boolean): XtreamStream? {
        // Entries without a stream_id are dropped. A blank name becomes "Flux <id>", and a rating
        // of "0" is treated as absent.
        val o = el as? JsonObject ?: return null
        val id = o.str("stream_id") ?: return null
        return XtreamStream(
            streamId = id,
            name = o.str("name")?.takeIf { it.isNotBlank() } ?: "Flux $id",
            num = o.int("num"),
            icon = (o.str("stream_icon") ?: o.str("cover"))?.takeIf { it.isNotBlank() },
            categoryId = o.str("category_id"),
            epgChannelId = if (live) o.str("epg_channel_id")?.takeIf { it.isNotBlank() } else null,
            containerExtension = o.str("container_extension"),
            rating = o.str("rating")?.takeIf { it.isNotBlank() && it != "0" },
            added = o.long("added"),
            hasArchive = o.int("tv_archive") == 1,
            // On garde les 4 premiers caractères (l'année).
            year = o.str("year")?.take(4),
        )
    }

    private fun parseEpisode(el: JsonElement, seasonKey: Int?): XtreamEpisode? {
        val o = el as? JsonObject ?: return null
        val id = o.str("id") ?: return null
        val info = o.obj("info")
        // A missing episode number defaults to 0, which also gives the title "Épisode 0" when no
        // title is present.
        val num = o.int("episode_num") ?: 0
        // The episode's own season field wins, then the group key, then 1. An object-keyed group
        // such as "extras" therefore lands in season 1 unless episodes say otherwise.
        return XtreamEpisode(
            id = id,
            season = o.int("season") ?: seasonKey ?: 1,
            episodeNum = num,
            title = o.str("title")?.takeIf { it.isNotBlank() } ?: "Épisode $num",
            containerExtension = o.str("container_extension"),
            plot = info?.str("plot"),
            durationSecs = info?.int("duration_secs"),
            image = info?.str("movie_image")?.takeIf { it.isNotBlank() },
        )
    }
}
