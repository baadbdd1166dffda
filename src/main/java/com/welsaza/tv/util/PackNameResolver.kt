package com.welsaza.tv.util

import kotlin.text.Regex
import kotlin.text.RegexOption

/**
 * Matches "Season 2", "s3" and "S01 Extras"; "S01E02" does not match because the digits must be
 * followed by a word boundary.
 */
private val SEASON_FOLDER_REGEX = Regex("""^(season|series|s)\s*\d+(\b.*)?$""", RegexOption.IGNORE_CASE)

fun isSeasonFolder(name: String): Boolean = SEASON_FOLDER_REGEX.matches(name.trim())

/**
 * Maps the folders containing a file to a pack name: the immediate parent,
 * or the grandparent when the parent is a season/series folder. Never looks
 * further up. `null` when the folder to use is missing or blank.
 */
fun resolvePackName(immediateParent: String?, grandparent: String? = null): String? {
    val parent = immediateParent?.trim()?.takeIf { it.isNotBlank() } ?: return null
    if (!isSeasonFolder(parent)) return parent
    return grandparent?.trim()?.takeIf { it.isNotBlank() }
}

/**
 * Convenience for callers that only have a `"/"`-joined relative file path
 * instead of an already-split [immediateParent]/[grandparent] pair. Returns
 * [fallback] when the path yields no pack name.
 */
fun resolvePackNameFromPath(internalPath: String, fallback: String?): String? {
    // Backslashes are normalised, outer slashes trimmed and the file name dropped: "Show/Season
    // 1/ep.mkv" becomes "Show/Season 1". A bare file name leaves "" and returns fallback.
    val dir = internalPath.replace('\\', '/').trim('/').substringBeforeLast('/', "")
    if (dir.isBlank()) return fallback
    val immediate = dir.substringAfterLast('/').trim().takeIf { it.isNotBlank() }
    // With a single folder level grand is null, so "Season 1/ep.mkv" resolves to nothing and
    // returns fallback.
    val grand = dir.substringBeforeLast('/', "").substringAfterLast('/').trim().takeIf { it.isNotBlank() }
    return resolvePackName(immediate, grand) ?: fallback
}
