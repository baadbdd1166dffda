package com.welsaza.tv.data.sync

import java.util.Locale

private const val TAG = "SyncManager"

/**
 * 30_000 ms is 30 seconds.
 */
private const val PROBE_TIMEOUT_MS = 30_000L

/**
 * 600_000 ms is 10 minutes.
 */
private const val SCAN_TIMEOUT_MS = 600_000L

private const val METADATA_CONCURRENCY = 16

// Every two-letter ISO-639 language code known to Locale, captured once at load.
private val ISO_LANGUAGES_2: Set<String> = Locale.getISOLanguages().toSet()

// ISO-639-2 (three-letter) codes, mapped back to the two-letter ISO-639-1 code.
private val ISO3_TO_ISO2: Map<String, String> = Locale.getISOLanguages()
    .mapNotNull { l ->
        try {
            // isO3Language throws for languages with no three-letter code. Those codes and blank
            // results are left out of the map.
            val iso3 = Locale(l).isO3Language
            if (iso3.isNullOrBlank()) null else iso3 to l
        } catch (_: Exception) { null }
    }
    .toMap()

// ISO-639-2/B (bibliographic) codes, which differ from the ISO-639-2/T (terminologic) codes
// that Locale.isO3Language returns (e.g. "fre" vs "fra", "ger" vs "deu"), mapped to two-letter codes.
private val BIBLIOGRAPHIC_LANG_ALIASES: Map<String, String> = mapOf(
    "fre" to "fr", "ger" to "de", "dut" to "nl", "chi" to "zh", "cze" to "cs",
    "gre" to "el", "ice" to "is", "mac" to "mk", "may" to "ms", "rum" to "ro",
    "slo" to "sk", "per" to "fa", "tib" to "bo", "wel" to "cy", "arm" to "hy",
    "baq" to "eu", "bur" to "my", "geo" to "ka", "alb" to "sq",
)

// Tokens in sidecar filenames that are not language codes or names — e.g. ".forced.srt", ".sdh.eng.srt".
private val SIDECAR_NON_LANG_TOKENS: Set<String> = setOf(
    "forced", "sdh", "hi", "cc", "sub", "subs", "sd", "hd",
    "hearing", "impaired", "default", "full", "foreign",
)

// Lower-cased English display names ("english", "french", etc.) mapped to two-letter codes.
private val LANGUAGE_NAME_TO_ISO2: Map<String, String> = Locale.getISOLanguages()
    .mapNotNull { l ->
        try {
            val name = Locale(l).getDisplayLanguage(Locale.ENGLISH).lowercase()
            // When Locale has no English name, it returns the code itself, so such self-mappings
            // are skipped. If two codes share a name, toMap keeps the last.
            if (name.isBlank() || name == l) null else name to l
        } catch (_: Exception) { null }
    }
    .toMap()
