/*
 * Lists which hints make FrenchDetector mark an entry as French: the group name, prefixes or tags
 * in the entry's name, the tvg id, and language or country lists. Each assertion pairs one hint
 * with a near miss that must not count.
 */
package com.alvaria.player.data.model

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class FrenchDetectorTest {
    @Test
    fun groupsAndNamePrefixesMarkFrenchEntries() {
        // A French word in the group marks the entry even when the name says nothing.
        assertTrue(FrenchDetector.isFrench("Chaînes Française", "Canal 1"))
        assertTrue(FrenchDetector.isFrench("Sport", "|FR| Cine+"))
        assertTrue(FrenchDetector.isFrench("Sport", "FRHD beIN 1"))
        assertTrue(FrenchDetector.isFrench("Films", "The Matrix [VOSTFR]"))
        // "FR" inside a longer word in the group, or standing alone in the middle of a name, does
        // not count; only the marked prefixes and tags shown above do.
        assertFalse(FrenchDetector.isFrench("FREE TV", "BBC One"))
        assertFalse(FrenchDetector.isFrench("Films", "Le FR Show"))
    }

    @Test
    fun tvgIdLanguageAndCountryMarkFrenchEntries() {
        // A tvg id ending in ".fr" before the "@" counts, but a ".france" suffix does not.
        assertTrue(FrenchDetector.isFrench(null, "M6", tvgId = "m6.fr@SD"))
        assertFalse(FrenchDetector.isFrench(null, "Sky", tvgId = "sky.france"))
        // Language and country are semicolon lists, and one matching item is enough; with every
        // hint null the answer is false.
        assertTrue(FrenchDetector.isFrench(null, "X", language = "eng;Français"))
        assertTrue(FrenchDetector.isFrench(null, "X", country = "BE;FR"))
        assertFalse(FrenchDetector.isFrench(null, null, country = null))
    }
}
