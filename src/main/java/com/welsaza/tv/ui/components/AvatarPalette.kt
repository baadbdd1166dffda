package com.welsaza.tv.ui.components

import androidx.compose.ui.graphics.Color

// ─────────────────────────────────────────────────────────────────────────────
// Color palette for a given avatar identifier.
// Unknown / null avatarIds fall through to the dark grey fallback.
// ─────────────────────────────────────────────────────────────────────────────

private val paletteMap: Map<String, Color> = mapOf(
    "avatar_1" to Color(0xFF5B4FCF),
    "avatar_2" to Color(0xFFCF4F5B),
    "avatar_3" to Color(0xFF4F9ACF),
    "avatar_4" to Color(0xFF4FCF8A),
    "avatar_5" to Color(0xFFCF9A4F),
    "avatar_6" to Color(0xFF9A4FCF),
    "avatar_7" to Color(0xFF4FCFCF),
    "avatar_8" to Color(0xFFCF6B4F),
)

/**
 * Null ids and any key missing from paletteMap both get this colour. The lookup is exact and
 * case-sensitive, so "Avatar_1" or "avatar_9" land here.
 */
private val fallbackColor = Color(0xFF3A3A3A) // dark grey

/**
 * Returns the [Color] for [avatarId].
 * Unknown or null values return the dark grey fallback.
 */
fun avatarColor(avatarId: String?): Color =
    if (avatarId != null) paletteMap[avatarId] ?: fallbackColor else fallbackColor

/**
 * The avatar ids a profile can choose, in palette order.
 */
val avatarIds: List<String> = paletteMap.keys.toList()
