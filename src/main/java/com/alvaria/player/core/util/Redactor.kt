package com.alvaria.player.core.util

/**
 * Retire les secrets d'une chaîne avant qu'elle ne soit journalisée ou exportée.
 *
 * En IPTV l'URL entière peut contenir les identifiants (http://host/live/user/pass/id).
 */
object Redactor {

    private const val MASK = "***"

    // user=..., password=..., token=..., pass=..., username=... dans une query string ou un corps.
    private val QUERY_SECRET = Regex(
        """(?i)\b(username|user|password|pass|pwd|token|auth|key)=([^&\s"'#]+)""",
    )

    // Chemin Xtream : /live|movie|series|timeshift/<user>/<pass>/
    private val XTREAM_PATH = Regex(
        """(?i)/(live|movie|series|timeshift)/([^/\s?#]+)/([^/\s?#]+)/""",
    )

    private val USER_INFO = Regex("")

    fun redact(text: String?): String {
        if (text.isNullOrEmpty()) return text.orEmpty()
        var out = text
        out = USER_INFO.replace(out) { "${it.groupValues[1]}$MASK@" }
        out = QUERY_SECRET.replace(out) { "${it.groupValues[1]}=$MASK" }
        out = XTREAM_PATH.replace(out) { "/${it.groupValues[1]}/$MASK/$MASK/" }
        return out
    }

    /**
     * Host seul, sans chemin ni query — assez diagnostique sans rien exposer.
     * "http://iptv.example:25461/stream/x?k=v" -> "http://iptv.example:25461"
     */
    fun hostOnly(url: String?): String {
        if (url.isNullOrBlank()) return ""
        val scheme = url.substringBefore("://", "")
        val afterScheme = url.substringAfter("://")
        val host = afterScheme.substringBefore('/')
            .substringBefore('?')
            .substringAfterLast('@') // garde le host si user:pass@host
        return if (scheme.isEmpty()) host else "$scheme://$host"
    }
}
