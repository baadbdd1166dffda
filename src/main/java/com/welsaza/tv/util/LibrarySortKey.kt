package com.welsaza.tv.util

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString

/**
 * Title normalization for alphabetical sorting, applied at sort time:
 *  - Own script first: if the title leads with a non-Latin letter but the
 *    original title leads with a Latin one, sort by the original.
 *  - Leading article stripped, using the article set of [language] and, when
 *    it differs, of [fallbackLanguage].
 *
 * Alphabetical sorts use [librarySortKey]; [librarySortLetter] derives the
 * grouping letter from the same rules.
 */

/**
 * Leading articles per language, keyed by two-letter code; languages without
 * a set use the English one. The first matching entry wins.
 */
private val ARTICLES_BY_LANG: Map<String, List<String>> = mapOf(
    "en" to listOf("the ", "an ", "a "),
    "fr" to listOf("les ", "le ", "la ", "l'", "une ", "un ", "des "),
    "es" to listOf("los ", "las ", "el ", "la ", "unos ", "unas ", "una ", "un "),
    "pt" to listOf("os ", "as ", "o ", "a ", "uns ", "umas ", "uma ", "um "),
    "de" to listOf("der ", "die ", "das ", "eine ", "ein "),
    "it" to listOf("gli ", "lo ", "la ", "le ", "il ", "i ", "l'", "uno ", "una ", "un'", "un "),
    "nl" to listOf("het ", "de ", "een ")
)

private fun articlesFor(language: String?): List<String> {
    // Region-tagged codes such as "fr-CA" reduce to "fr"; a null language and unknown codes both
    // use the English set.
    val lang = language?.lowercase()?.take(2) ?: "en"
    return ARTICLES_BY_LANG[lang] ?: ARTICLES_BY_LANG.getValue("en")
}

// Returns the leading article of `lower` from `language`'s set, otherwise from
// `fallbackLanguage`'s set when that is a different language.
private fun matchArticle(lower: String, language: String?, fallbackLanguage: String?): String? {
    // Every article ends in a space or apostrophe, so only a whole leading word matches: "theory"
    // does not match "the ".
    articlesFor(language).firstOrNull { lower.startsWith(it) }?.let { return it }
    val fallback = fallbackLanguage ?: return null
    val langPrefix = language?.lowercase()?.take(2) ?: "en"
    // Only apply the fallback set when it's a different language – otherwise it
    // would double-match what we just checked above.
    if (fallback.lowercase().take(2) == langPrefix) return null
    return articlesFor(fallback).firstOrNull { lower.startsWith(it) }
}

/**
 * @param title the displayed title; when it leads with non-Latin chars,
 *   [originalTitle] is used for the sort instead.
 * @param fallbackLanguage language whose article set is also checked when it
 *   differs from [language].
 */
fun librarySortKey(
    title: String,
    originalTitle: String? = null,
    language: String? = null,
    fallbackLanguage: String? = null
): String {
    if (title.isEmpty()) return ""
    // Tier 1: non-Latin own titles sort by their Latin original.
    var base = title
    // 0x024F is the end of Latin Extended-B, so any letter above it counts as non-Latin; a leading
    // digit or symbol never triggers the swap.
    if (base[0].isLetter() && base[0].code > 0x024F) {
        val original = originalTitle?.trim()?.takeIf { it.isNotBlank() }
        // The original replaces the title only when it also starts with a Latin letter; otherwise
        // the displayed title is kept.
        if (original != null && original[0].isLetter() && original[0].code <= 0x024F) {
            base = original
        }
    }
    // Skip any leading punctuation/symbols ('[REC]', '.hack//') so the key
    // starts with a letter or digit and the article check sees the first word.
    val firstAlnum = base.indexOfFirst { it.isLetterOrDigit() }
    val stripped = if (firstAlnum >= 0) base.substring(firstAlnum) else ""
    val lower = stripped.lowercase()
    matchArticle(lower, language, fallbackLanguage)?.let { article ->
        val afterArticle = lower.removePrefix(article)
        // When the title is only an article, the article stays in the key so the key is not left
        // blank.
        if (afterArticle.isNotBlank()) return afterArticle
    }
    // Punctuation-only titles would otherwise get an empty key; fall back to
    // the whole lowercased title.
    return lower.ifBlank { base.lowercase() }
}

/** The sort-key's leading letter, uppercased. Null when it isn't a letter. */
fun librarySortLetter(
    title: String,
    originalTitle: String? = null,
    language: String? = null,
    fallbackLanguage: String? = null
): Char? {
    val first = librarySortKey(title, originalTitle, language, fallbackLanguage).firstOrNull() ?: return null
    // Digits and symbols give null, as does an empty key.
    return if (first.isLetter()) first.uppercaseChar() else null
}

/**
 * Renders [title] with its leading article dimmed to 50% of [baseColor]'s
 * alpha, using the same language/fallback resolution as [librarySortKey].
 * Plain, unstyled AnnotatedString when there's no matching leading article.
 */
fun titleWithDimmedArticle(
    title: String,
    baseColor: Color,
    language: String? = null,
    fallbackLanguage: String? = null
): AnnotatedString {
    if (title.isEmpty()) return AnnotatedString(title)
    val lower = title.lowercase()
    // Unlike librarySortKey, no leading punctuation is skipped and originalTitle is not consulted,
    // so only an article at index 0 is dimmed.
    val article = matchArticle(lower, language, fallbackLanguage) ?: return AnnotatedString(title)
    // matchArticle works on `lower`; the written article's length is the
    // same as in `title` since lowercase() here is assumed length-stable
    // for the Latin scripts we match.
    val articleLen = article.length
    // Half of the base alpha: 0.8 becomes 0.4.
    val dimmedColor = baseColor.copy(alpha = baseColor.alpha * 0.5f)
    return buildAnnotatedString {
        pushStyle(SpanStyle(color = dimmedColor))
        // The article includes its trailing space or apostrophe, so that separator is dimmed too.
        append(title.substring(0, articleLen))
        pop()
        append(title.substring(articleLen))
    }
}
