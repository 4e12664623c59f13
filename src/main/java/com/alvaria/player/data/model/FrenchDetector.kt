package com.alvaria.player.data.model

import java.text.Normalizer
import java.util.Locale

/** Détecte si une entrée est francophone (pour le filtre français). */
object FrenchDetector {

    private val FRENCH_TOKENS = setOf(
        "FR", "FRA", "FRE", "FRANCE", "FRENCH", "FRANCAIS", "FRANCAISE", "FRANCOPHONE",
        "VF", "VFF", "VFQ", "VFI", "VF2", "TRUEFRENCH", "VOSTFR", "STFR",
        "QC", "QUEBEC", "BELGIQUE", "SUISSE", "ROMANDE"
    )

    // Token "FR" collé à une qualité, ex: "FRHD", "FRUHD", "FR4K"
    private val FR_WITH_QUALITY = Regex("^FR(HD|FHD|UHD|SD|HEVC|4K|8K|H265)$")
    /**
     * Matches only A-Z and digits, so text is accent-stripped and uppercased before tokenizing.
     */
    private val TOKEN = Regex("[A-Z0-9]+")
    /**
     * Matches tvg-ids such as "m6.fr" or "m6.fr@SD", but not ".france".
     */
    private val FR_TVG_ID = Regex("\\.fr(@|$)", RegexOption.IGNORE_CASE)
    private val COMBINING_MARKS = Regex("\\p{Mn}+")

    /** Libellé (groupe ou préfixe) ressemble à du FR ? — normalisé NFD pour accents. */
    fun isFrenchLabel(text: String?): Boolean {
        if (text.isNullOrBlank()) return false
        // NFD splits "é" into "e" plus a combining mark, which is then removed: "Française"
        // becomes "FRANCAISE".
        val n = Normalizer.normalize(text, Normalizer.Form.NFD)
            .replace(COMBINING_MARKS, "")
            .uppercase()
        // Matches whole tokens only, so "FREE" does not count as "FR".
        return TOKEN.findAll(n).any { it.value in FRENCH_TOKENS || FR_WITH_QUALITY.matches(it.value) }
    }

    /** L'entrée est-elle française ? (groupe, nom, tvg-id, langue ou champ pays) */
    fun isFrench(
        categoryName: String?,
        name: String?,
        tvgId: String? = null,
        language: String? = null,
        country: String? = null,
    ): Boolean {
        if (isFrenchLabel(categoryName)) return true
        if (isFrenchPrefix(name)) return true
        if (tvgId != null && FR_TVG_ID.containsMatchIn(tvgId)) return true
        if (isFrenchLanguage(language)) return true
        // Country may be a list: "BE;FR" matches, and null gives false.
        return country?.split(';', ',')?.any { it.trim().equals("FR", ignoreCase = true) } == true
    }

    /**
     * Détecte les marqueurs francophones en préfixe de nom, ex:
     * "VF | beIN Sports 1", "|FR| Cine+", "(FR) M6".
     */
    fun isFrenchPrefix(name: String?): Boolean {
        if (name.isNullOrBlank()) return false
        val n = Normalizer.normalize(name, Normalizer.Form.NFD)
            .replace(COMBINING_MARKS, "")
            .uppercase()
        // Premier token (avant |, -, >, etc.) — capture "VF |", "FR ", "VFF-", etc.
        val firstMatch = TOKEN.find(n) ?: return false
        // Only the first token counts here. Later in the name, a marker counts only if bracketed
        // at the end.
        if (firstMatch.value in FRENCH_TOKENS || FR_WITH_QUALITY.matches(firstMatch.value)) return true
        // Marqueur entre crochets/parenthèses en fin de nom : [FR], (VOSTFR), |VF|
        if (Regex("[\\[(|]\\s*(VF|VFF|VFQ|VOSTFR|FR|FRENCH|TRUEFRENCH)\\s*[\\])|]\\s*$").containsMatchIn(n)) return true
        return false
    }

    private fun isFrenchLanguage(language: String?): Boolean {
        if (language == null) return false
        return language.split(';', ',').any { lang ->
            val l = lang.trim().lowercase()
            // Accents are not stripped here, so both "français" and "francais" are listed.
            l == "fr" || l == "fra" || l == "fre" || l.startsWith("french") || l.startsWith("français") || l.startsWith("francais")
        }
    }
}
