package com.alvaria.player.core.util

/**
 * Normalise une URL d'image venant d'une source IPTV.
 *
 * Retourne null si l'URL n'a aucune chance d'être chargée — l'UI tombe alors sur son placeholder.
 */
object ImageUrls {

    fun clean(raw: String?): String? {
        val value = raw?.trim()
            ?.takeUnless { it.isEmpty() || it.equals("null", ignoreCase = true) }
            ?: return null

        var url = value.replace("\\/", "/")            // échappement JSON hérité
        if (url.startsWith("//")) url = "https:$url"   // protocol-relative

        // Seuls http(s) absolus sont chargeables.
        if (!url.startsWith("http://", ignoreCase = true) &&
            !url.startsWith("https://", ignoreCase = true)
        ) return null

        url = url.replace(" ", "%20") // espaces non encodés
        val afterScheme = url.substringAfter("://")
        // Exige un chemin après l'hôte.
        if (afterScheme.substringBefore('?').trimEnd(*charArrayOf()).indexOf('/') < 0) return null

        return url
    }
}
