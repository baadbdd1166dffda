package com.welsaza.tv.util

/**
 * Returns true if [filename] (case-insensitive) matches any of the given
 * keywords when stripped of its extension and considered as a trailing word.
 *
 * Matches if the base name:
 *   - equals the keyword exactly      ("poster"     → true)
 *   - ends with -keyword           ("cover-poster" → true)
 *   - ends with _keyword           ("cover_poster" → true)
 *   - ends with .keyword           ("e01.poster"   → true)
 *
 * Does NOT match mid-string occurrences  ("postermovie"     → false)
 */
fun hasArtworkKeyword(filename : String, vararg keywords: String): Boolean {
    val base = filename.lowercase().substringBeforeLast('.')
    return keywords.any { kw ->
        base == kw || base.endsWith("-$kw") || base.endsWith("_$kw") || base.endsWith(".$kw")
    }
}
