/*
 * Turns a scanned media file name, optionally with its parent pack or folder name, into a
 * ParsedMedia record. That record holds the type (movie, episode or trailer), title, series title,
 * year, season, episode, episode title, two search strings, a preferred metadata language code and
 * part information. parse drives the work: it runs parseOne on the pack name and on the file leaf,
 * then merges the two results so the pack supplies the series title, season and year when the file
 * lacks them. The only shared state is the precompiled regexes and word sets, which every helper
 * reads; nothing changes between calls.
 */
package com.welsaza.tv.util

import com.welsaza.tv.data.db.MediaType

/**
 * Filename / folder heuristics for scan time — extracts title, year, season/episode, part markers
 * and search titles. See [ParsedMedia] and [parse].
 */
object FilenameParser {
    // Detects trailer files; matches are stripped before normal parsing runs.
    private val trailerTokenRegex = Regex("""\b(trailer|teaser)\b""", RegexOption.IGNORE_CASE)
    /**
     * Whole-word language names and short codes. parseOne and extractEpisodeTitleCandidate match
     * it against a single token to stop collecting title words, and parse uses replace to erase
     * those words from titles and search strings.
     */
    private val languageCleanupRegex = Regex(
        """\b(english|eng|italian|ita|french|fre|fra|spanish|spa|esp|german|ger|deu|portuguese|por|hindi|hin)\b""",
        RegexOption.IGNORE_CASE,
    )

    /**
     * Dub, sub and multi-audio tags, used in the same two ways as languageCleanupRegex.
     */
    private val subtitleAudioCleanupRegex = Regex(
        """\b(dub(bed)?|multi|multi(?:-|\s)?audio|dual(?:-|\s)?audio|sub(bed)?|subs|esub|vostfr)\b""",
        RegexOption.IGNORE_CASE,
    )

    /**
     * Pairs a detector regex with the ISO 639-1 code that detectPreferredMetadataLanguage returns
     * when it wins.
     */
    private data class LanguageToken(val regex: Regex, val iso6391: String)

    /**
     * The list order matters only on ties. The winner is the earliest character position, and the
     * stable sort keeps list order when two rules match at the same offset. "vostfr" is a subtitle
     * tag for cleanup but counts as French here.
     */
    private val highConfidenceLanguageTokens = listOf(
        LanguageToken(
            Regex("""\b(vostfr|truefrench|vff|vfq|vf)\b""", RegexOption.IGNORE_CASE),
            "fr",
        ),
        LanguageToken(Regex("""\b(french)\b""", RegexOption.IGNORE_CASE), "fr"),
        LanguageToken(Regex("""\b(ita|italian)\b""", RegexOption.IGNORE_CASE), "it"),
        LanguageToken(Regex("""\b(spa|spanish|castellano|latino)\b""", RegexOption.IGNORE_CASE), "es"),
        LanguageToken(Regex("""\b(ger|german|deutsch)\b""", RegexOption.IGNORE_CASE), "de"),
        LanguageToken(Regex("""\b(por|portuguese)\b""", RegexOption.IGNORE_CASE), "pt"),
        LanguageToken(Regex("""\b(hindi)\b""", RegexOption.IGNORE_CASE), "hi"),
        LanguageToken(Regex("""\b(tamil)\b""", RegexOption.IGNORE_CASE), "ta"),
        LanguageToken(Regex("""\b(telugu)\b""", RegexOption.IGNORE_CASE), "te"),
        LanguageToken(Regex("""\b(japanese)\b""", RegexOption.IGNORE_CASE), "ja"),
        LanguageToken(Regex("""\b(korean)\b""", RegexOption.IGNORE_CASE), "ko"),
        LanguageToken(Regex("""\b(russian)\b""", RegexOption.IGNORE_CASE), "ru"),
        LanguageToken(Regex("""\b(dutch)\b""", RegexOption.IGNORE_CASE), "nl"),
    )

    private val explicitEnglishTokenRegex = Regex("", RegexOption.IGNORE_CASE)

    /**
     * Any hit makes detectPreferredMetadataLanguage return null, so a multi-language release picks
     * no single language.
     */
    private val multiAudioSignalRegex = Regex(
        """\b(multi|multi(?:-|\s)?audio|dual(?:-|\s)?audio)\b""",
        RegexOption.IGNORE_CASE,
    )

    /**
     * A final dot plus 2–4 letters or digits, such as ".mkv" or ".mp4"; digits count, so any short
     * trailing dot-run is treated as an extension.
     */
    private val extRegex = Regex("""\.[A-Za-z0-9]{2,4}$""")
    /**
     * A 1–3 digit index followed by a dash (spaces optional) or a dot and space, such as "03 - "
     * or "12. ". A bare leading number with neither, such as "1999 Title", is kept.
     */
    private val leadingPackIndexRegex = Regex("""^\d{1,3}(?:\s*-\s*|\.\s+)""")
    /**
     * Four digits from 1900 to 2099 that are not part of a longer digit run; "12019" does not
     * match.
     */
    private val yearRegex = Regex("""(?<!\d)(?:19|20)\d{2}(?!\d)""")
    private val yearInParensRegex = Regex("""\(((?:19|20)\d{2})\)""")
    /**
     * Matches S01E02, s1.e3 and S01-E002. The lookbehind stops matches glued to a preceding letter
     * or digit.
     */
    private val sxxExxRegex = Regex("""(?i)(?<![a-z0-9])s(\d{1,2})[ ._-]?e(\d{1,3})""")
    /**
     * Matches "1x02" style markers. "1920x1080" does not match, because the season digits may not
     * follow a digit and the episode digits may not be followed by one.
     */
    private val xRegex = Regex("""(?<![a-z0-9])(\d{1,2})x(\d{2,3})(?!\d)""", RegexOption.IGNORE_CASE)
    /**
     * Matches E05, Ep 5 and Episode.12. parseOne and extractEpisodeTitleCandidate consult it only
     * when standalone markers are allowed and no SxxExx or NxNN marker was found.
     */
    val standaloneEpisodeRegex = Regex("""(?i)(?<![a-z0-9])(?:e|ep|episode)[ ._-]?(\d{1,3})(?!\d)""")
    /**
     * Used with matches() on a whole token, for example 1080p, 720p, 1080i or 4K.
     */
    private val resolutionTokenRegex = Regex("""(?i)\d{3,4}[pi]|4k|8k|uhd""")
    private val seasonWordRegex = Regex("""\bSeason\s+(\d{1,2})\b""", RegexOption.IGNORE_CASE)
    private val seasonShortRegex = Regex("""\bS(\d{1,2})\b""", RegexOption.IGNORE_CASE)
    /**
     * Matches season ranges such as "Seasons 1-3" or "S01-S03". parse uses it as a sign that the
     * pack is a show.
     */
    private val seasonsRangeRegex = Regex(
        """\b(?:seasons?\s*\d{1,2}\s*-\s*\d{1,2}|S\d{1,2}\s*-\s*S\d{1,2})\b""",
        RegexOption.IGNORE_CASE,
    )
    private val completeRegex = Regex("""\b(complete|complete\s+series)\b""", RegexOption.IGNORE_CASE)
    /**
     * Words that mark a pack of episodes with no season structure. In parse they enable standalone
     * episode markers and a default season of 1.
     */
    private val flatEpisodePackHintRegex = Regex(
        """\b(complete(?:\s+series)?|animated\s+series|all\s+episodes|full\s+series|every\s+episode|season\s+collection|collection)\b""",
        RegexOption.IGNORE_CASE,
    )
    /**
     * Anchored at the end and needs a separator before the edition word. stripTrailingPackEdition
     * applies it repeatedly, so stacked suffixes are all removed.
     */
    private val trailingPackEditionRegex = Regex(
        """[\s\-._]+(complete(?:\s+series)?|animated\s+series|all\s+episodes|full\s+series|every\s+episode|season\s+collection|collection)\s*$""",
        RegexOption.IGNORE_CASE,
    )
    /**
     * Finds a path segment that is exactly "S01", or "Season 1" in the next regex. Both are tested
     * against the full input path, not the leaf.
     */
    private val dirSeasonShortRegex = Regex("""(?:^|[\\/])S(\d{1,2})(?:[\\/]|$)""", RegexOption.IGNORE_CASE)
    private val dirSeasonWordRegex = Regex(
        """(?:^|[\\/])Season\s*(\d{1,2})(?:[\\/]|$)""",
        RegexOption.IGNORE_CASE,
    )
    /**
     * Finds an anime-style " - 07" followed by a space or the end. parseOne uses it as the episode
     * number when no other marker gave one.
     */
    private val dashNumberDashRegex = Regex("""\s-\s(\d{1,3})(?=\s|$)""")
    /**
     * The "Name - 03 - Title" form. The lazy first group keeps the collection name as short as
     * possible, so the first qualifying dash-number-dash splits.
     */
    private val collectionIndexTripleDashRegex = Regex("""^(.+?)\s+-\s+(\d{1,3})\s+-\s+(.+)$""")
    /**
     * The "Name 03 - Title" form, tried only after the triple-dash form fails.
     */
    private val collectionIndexSingleDashRegex = Regex("""^(.+?)\s+(\d{1,3})\s+-\s+(.+)$""")
    /**
     * Roman numerals after part/episode/chapter. Only numerals that romanToIntOrNull accepts are
     * later removed.
     */
    private val romanIndexPhraseRegex = Regex("""\b(?:part|episode|chapter)\s+([ivxlcdm]+)\b""", RegexOption.IGNORE_CASE)

    /**
     * Lower-case release tags. In parseOne the first token equal to one ends the title. In
     * buildCollectionIndexParse, any whitespace-separated word equal to one rejects the collection
     * split.
     */
    private val hardMarkers = setOf(
        "bluray", "blu-ray", "brrip", "bdrip",
        "webrip", "web-dl", "webdl", "web", "hdtv", "hdrip", "dvdrip", "dvdscr", "remux", "hdr", "hdr10", "dv", "uhd",
        "x264", "x265", "h264", "h265", "hevc", "avc", "xvid", "divx", "10bit", "8bit", "proper", "repack",
        "aac", "ac3", "eac3", "dts", "dts-hd", "truehd", "atmos", "flac", "mp3", "ddp", "dd", "opus",
        "2.0", "5.1", "7.1", "extended", "unrated", "remastered",
        "internal", "limited", "dubbed", "subbed", "imax", "amzn", "nf", "dsnp", "hmax", "atvp",
    )

    /**
     * Release-group or site tokens that are skipped only while no title token has been collected;
     * later in the name they are kept.
     */
    private val ignorableLeadingTags = setOf(
        "www", "rarbg", "yts", "yify",
        "rartv", "rmteam", "galaxyrg", "sparks", "etrg", "bone",
    )

    /**
     * Walks [highConfidenceLanguageTokens] over the filename/pack name and returns the language
     * code of the earliest match (by character offset).
     *
     * Explicit multi-audio signals short-circuit and return null; null is also returned when
     * nothing matches.
     */
    private fun detectPreferredMetadataLanguage(input: String?): String? {
        // Records which code matched and the offset of its first match, so the earliest mention
        // can win.
        data class LanguageMatch(val iso6391: String, val position: Int)

        // Null or blank input yields no language.
        val raw = input?.takeUnless { it.isBlank() } ?: return null
        // Strip dots / dashes / underscores so word-boundary anchors hit on release-style names.
        val text = raw
            .replace('\u00A0', ' ')
            .replace('_', ' ')
            .replace('.', ' ')
            .replace('-', ' ')
        // The multi-audio check runs on the normalised text, so "Multi.Audio" and "multi-audio"
        // are both seen as multi-audio.
        if (multiAudioSignalRegex.containsMatchIn(text)) return null

        val matches = buildList {
            for (rule in highConfidenceLanguageTokens) {
                // Only the first match of each rule is recorded; a rule with no match is skipped.
                val pos = rule.regex.find(text)?.range?.first ?: continue
                add(LanguageMatch(rule.iso6391, pos))
            }
        }
        if (matches.isEmpty()) return null
        // Worked example: "Film.ITA.FRENCH" becomes "Film ITA FRENCH". "ita" matches at offset 5
        // and "french" at offset 9, so "it" is returned. The seen filter keeps the earliest entry
        // per code and first() takes the earliest overall.
        val ordered = matches.sortedBy { it.position }
        val seen = HashSet<String>()
        return ordered.filter { seen.add(it.iso6391) }.first().iso6391
    }

    /** Strips trailing "edition" junk from pack-derived titles (e.g. "X Y Complete Series" → "X Y"). */
    private fun stripTrailingPackEdition(title: String): String {
        // Strips one suffix per pass until nothing changes. Example: "Show Complete Collection"
        // becomes "Show Complete", then "Show".
        var cur = title.trim()
        while (true) {
            val next = trailingPackEditionRegex.replace(cur, "").trim()
            // If a removal would leave nothing, the last non-blank value is kept, and the original
            // title is returned if even that is blank.
            if (next == cur || next.isBlank()) return cur.ifBlank { title }
            cur = next
        }
    }

    // ---------------------------------------------------------------------
    // Collection-index filenames
    // ---------------------------------------------------------------------

    private data class CollectionIndexParse(
        val collectionName: String,
        val index: Int,
        val itemTitle: String,
    )

    /**
     * Returns a numeral only when it is short, built from valid letters, between 1 and 20, and in
     * canonical form. Anything else gives null, so ordinary words like "mix" are not read as
     * numbers.
     */
    private fun romanToIntOrNull(romanRaw: String): Int? {
        val roman = romanRaw.trim().uppercase()
        /**
         * More than six characters cannot be a canonical numeral up to 20, so such input is
         * rejected early.
         */
        if (roman.isBlank() || roman.length > 6) return null

        val map = mapOf(
            'I' to 1,
            'V' to 5,
            'X' to 10,
            'L' to 50,
            'C' to 100,
            'D' to 500,
            'M' to 1000,
        )

        var value = 0
        var prev = 0
        /**
         * Reads right to left and subtracts a letter smaller than the one after it. Example: "IX"
         * gives X=10, then I=1 < 10, so the value is 9.
         */
        for (ch in roman.reversed()) {
            val current = map[ch] ?: return null
            if (current < prev) value -= current else value += current
            prev = current
        }

        // Keep parsing intentionally conservative: only small numerals in canonical form.
        if (value !in 1..20) return null
        if (toRoman(value) != roman) return null
        return value
    }

    /**
     * Greedy conversion that only knows symbols up to X. This covers the 1..20 range that
     * romanToIntOrNull allows, where 20 becomes "XX".
     */
    private fun toRoman(value: Int): String {
        val pairs = listOf(
            10 to "X",
            9 to "IX",
            5 to "V",
            4 to "IV",
            1 to "I",
        )
        var n = value
        val sb = StringBuilder()
        for ((v, sym) in pairs) {
            while (n >= v) {
                sb.append(sym)
                n -= v
            }
        }
        return sb.toString()
    }

    /** Removes roman-numeral index phrases whose numeral parses via [romanToIntOrNull]. */
    private fun stripEpisodeOrPartRomanIndexIfReasonable(input: String): String {
        // Example: "Saga Part IV" loses "Part IV" and becomes "Saga". "Part Mix" is kept because
        // "MIX" fails the numeral checks.
        var out = input
        val int = romanIndexPhraseRegex.findAll(input)
        // Remove matches only if the roman numeral is parseable.
        outer@ for (match in int) {
            val romanToken = match.groupValues.getOrNull(1).orEmpty()
            if (romanToIntOrNull(romanToken) == null) continue@outer
            // replace swaps every occurrence of the matched text, not just this one. The gap is
            // filled with a space, which normaliseWhitespace then collapses.
            out = out.replace(match.value, " ")
        }
        return normaliseWhitespace(out)
    }

    // ---------------------------------------------------------------------
    // Preprocessing
    // ---------------------------------------------------------------------

    /** Marks dots that must survive tokenisation with '~'; see [unprotectDots]. */
    private fun protectDots(s: String): String {
        return s
            .replace(Regex("""\bwww\.[a-z0-9-]+\.[a-z]{2,4}\b""", RegexOption.IGNORE_CASE), "")
            .replace(Regex("""(\d)\.(\d)"""), "\$1~\$2")
            .replace(Regex("""\b(mr|mrs|ms|dr|st|jr|vol)\.""", RegexOption.IGNORE_CASE)) { "" + it.groupValues[1] }
    }

    /**
     * Turns every '~' back into a dot, including any tilde already present in the name.
     */
    private fun unprotectDots(s: String): String = s.replace('~', '.')

    // ---------------------------------------------------------------------
    // Shared low-level helpers
    // ---------------------------------------------------------------------

    private fun stripDirectories(s: String): String =
        s.replace('\\', '/').substringAfterLast('/')

    /**
     * Trims first so trailing spaces do not stop the end-anchored extension regex.
     */
    private fun stripExtension(s: String): String {
        val t = s.trim()
        return extRegex.replace(t, "")
    }

    /**
     * Finds explicit part/disc markers, removes the one that starts last from the string and
     * returns it together with the remaining text (separators turned into spaces).
     */
    private fun extractExplicitPartInfo(input: String): Pair<String, PartInfo?> {
        // Each rule accepts numbers 1..99 only. The "N of M" rule also needs 1 ≤ N ≤ M with single
        // digits, and its label is "Part N/M".
        var bestPart: PartInfo? = null
        var bestRange: IntRange? = null

        val rules = listOf<Pair<Regex, (MatchResult) -> PartInfo?>>(
            Regex("""\b(part|pt)[\s._-]*(\d{1,2})\b""", RegexOption.IGNORE_CASE) to { m ->
                val n = m.groupValues[2].toIntOrNull()
                if (n != null && n in 1..99) PartInfo(n, "Part $n") else null
            },
            Regex("""\b(disc|disk)[\s._-]*(\d{1,2})\b""", RegexOption.IGNORE_CASE) to { m ->
                val n = m.groupValues[2].toIntOrNull()
                if (n != null && n in 1..99) PartInfo(n, "Disc $n") else null
            },
            Regex("""\bcd[\s._-]*(\d{1,2})\b""", RegexOption.IGNORE_CASE) to { m ->
                val num = m.groupValues[1].toIntOrNull()
                if (num != null && num in 1..99) PartInfo(num, "CD " + num) else null
            },
            Regex("""\bdvd[\s._-]*(\d{1,2})\b""", RegexOption.IGNORE_CASE) to { m ->
                val num = m.groupValues[1].toIntOrNull()
                if (num != null && num in 1..99) PartInfo(num, "DVD " + num) else null
            },
            Regex("""\b(\d)\s*of\s*(\d)\b""", RegexOption.IGNORE_CASE) to { m ->
                val cur = m.groupValues[1].toIntOrNull()
                val total = if (cur != null) m.groupValues[2].toIntOrNull() else null
                if (cur != null && total != null && cur >= 1 && cur <= total && total <= 9) {
                    PartInfo(cur, "Part $cur" + "/" + total)
                } else {
                    null
                }
            },
        )

        for ((rx, builder) in rules) {
            for (m in rx.findAll(input)) {
                val info = builder(m) ?: continue
                // Keep the match that starts latest; on equal starts the later rule wins.
                val current = bestRange
                // Example: in "Movie CD1 Part 2", "Part 2" starts later and wins. "CD1" stays in
                // the text, because only the winning range is removed.
                if (current != null && m.range.first < current.first) continue
                bestRange = m.range
                bestPart = info
            }
        }

        val range = bestRange
        val work = if (bestPart != null && range != null) input.removeRange(range) else input
        // Separators become spaces whether or not a part was found. Every later step in parseOne
        // therefore sees text without dots, dashes or underscores, which is why
        // dashNumberDashRegex is run on fullWork instead.
        val cleaned = normaliseWhitespace(
            work
                .replace('_', ' ')
                .replace('.', ' ')
                .replace('-', ' ')
        )
        return Pair(cleaned, bestPart)
    }

    /**
     * Collects the trimmed inner text of each match, skipping blank ones, and returns the text
     * with every match replaced by a space.
     */
    private fun pullBracketedChunks(text: String, outChunks: MutableList<String>, rx: Regex): String {
        rx.findAll(text).forEach { m ->
            val v = m.value.drop(1).dropLast(1).trim()
            if (v.isNotBlank()) outChunks += v
        }
        return rx.replace(text, " ")
    }

    private fun extractAndRemoveBracketedChunks(input: String): Pair<String, List<String>> {
        val chunks = mutableListOf<String>()
        var out = input
        // Square brackets are handled before curly braces. Parentheses are left alone for the year
        // logic.
        out = pullBracketedChunks(out, chunks, Regex("""\[[^\]]*\]"""))
        out = pullBracketedChunks(out, chunks, Regex("""\{[^}]*\}"""))
        return out to chunks
    }

    private fun normaliseWhitespace(s: String): String =
        s.replace(Regex("""\s+"""), " ").trim()

    /** Best-effort extraction of the episode title that follows the season/episode marker. */
    private fun extractEpisodeTitleCandidate(rawNoExt: String, allowStandaloneEpisodeMarker: Boolean = false): String? {
        // Prefers an SxxExx marker, then NxNN, then (only if allowed) a standalone marker. The
        // candidate title is the text after the first matching marker.
        val m = sxxExxRegex.find(rawNoExt) ?: xRegex.find(rawNoExt)
            ?: if (allowStandaloneEpisodeMarker) standaloneEpisodeRegex.find(rawNoExt) else null
        if (m == null) return null
        val tail = rawNoExt.substring(m.range.last + 1)
        if (tail.isBlank()) return null
        val toks = tokenizeForParsing(tail)
        val keep = mutableListOf<String>()

        for (t in toks) {
            val l = t.lowercase()
            // Stops at the first language, audio, year or hard-marker token. Example:
            // "Show.S01E02.The.Pilot.WEB-DL" leaves the tail tokens The, Pilot, WEB, DL; "web"
            // stops the loop, giving "The Pilot".
            if (languageCleanupRegex.matches(t) || subtitleAudioCleanupRegex.matches(t)) break
            if (yearRegex.matches(l) || hardMarkers.contains(l)) break
            keep += t
        }

        val title = toTitleCaseSmart(normaliseWhitespace(keep.joinToString(" ")))
        if (title.isBlank()) return null
        return title
    }

    /** Tokenizes after turning common separators into spaces; dots protected by [protectDots] survive. */
    private fun tokenizeForParsing(raw: String): List<String> {
        // Protected dots survive the separator pass as '~' and are restored per token. Empty
        // tokens from runs of separators are dropped.
        val t = normaliseWhitespace(
            protectDots(raw)
                .replace('_', ' ')
                .replace('/', ' ')
                .replace('\\', ' ')
                .replace('.', ' ')
                .replace('-', ' ')
        )
        return t.split(*charArrayOf(' '))
            .map { unprotectDots(it) }
            .filter { it.isNotBlank() }
    }

    /**
     * Title-cases each word, but leaves short all-letter words that are already upper case
     * (up to three letters, e.g. "NBA", "AI") as they are and uppercases single letters.
     */
    private fun toTitleCaseSmart(text: String): String {
        // Example: "the NBA finals" becomes "The NBA Finals". Longer words are lower-cased after
        // the first letter, so "McDonald" becomes "Mcdonald".
        return text.trim()
            .split(Regex("""\s+"""))
            .filter { it.isNotBlank() }
            .joinToString(" ") { rawToken ->
                val token = rawToken.trim()
                val isShortAcronym = token.length <= 3 && token.all { it.isLetter() } && token == token.uppercase()
                when {
                    isShortAcronym -> token
                    token.length == 1 -> token.uppercase()
                    else -> token.lowercase().replaceFirstChar { ch -> ch.uppercase() }
                }
            }
            .trim()
    }

    /** Drops a leading name that is repeated right after a small number (1..30). */
    private fun dedupeFranchisePrefix(title: String): String {
        // Needs at least five words. It tries prefix lengths from min(4, (n-1)/2) down to 1. The
        // word after the prefix must be a number from 1 to 30, and the same words must follow it
        // case-insensitively. Example: "Alpha Team 2 Alpha Team Returns" gives prefix length 2 and
        // "2", so the result is "Alpha Team Returns".
        val words = title.split(Regex("""\s+""")).filter { it.isNotBlank() }
        if (words.size < 5) return title
        for (splitAt in minOf(4, (words.size - 1) / 2) downTo 1) {
            if (splitAt >= words.size) continue
            val ordinal = words[splitAt].toIntOrNull() ?: continue
            if (ordinal !in 1..30) continue
            val secondStart = splitAt + 1
            val secondEnd = secondStart + splitAt
            if (secondEnd > words.size) continue
            val first = words.subList(0, splitAt).map { it.lowercase() }
            val second = words.subList(secondStart, secondEnd).map { it.lowercase() }
            if (first == second) {
                return words.subList(secondStart, words.size).joinToString(" ")
            }
        }
        return title
    }

    /** Splits collection-index names into collection name, index and item title. */
    private fun parseCollectionIndexTitle(rawNoExt: String): CollectionIndexParse? {
        // Bracket chunks and the first "(YYYY)" are removed, and dots and underscores become
        // spaces. Example: "Saga - 02 - The Return (1999)" becomes name "Saga", index 2 and item
        // "The Return".
        val noParens = extractAndRemoveBracketedChunks(rawNoExt.trim()).first
        val yearNormalized = yearInParensRegex.find(noParens)?.let { m ->
            noParens.replace(m.value, " ")
        } ?: noParens

        val normalized = normaliseWhitespace(yearNormalized.replace(Regex("""[._]+"""), " "))

        collectionIndexTripleDashRegex.find(normalized)?.let { return buildCollectionIndexParse(it) }
        collectionIndexSingleDashRegex.find(normalized)?.let { return buildCollectionIndexParse(it) }

        return null
    }

    /**
     * Rejects an index outside 1..200, a blank name or item, and any collection name containing a
     * hard-marker word. The marker check splits on whitespace only.
     */
    private fun buildCollectionIndexParse(match: MatchResult): CollectionIndexParse? {
        val collectionName = normaliseWhitespace(match.groupValues[1])
        val idx = match.groupValues[2].toIntOrNull() ?: return null
        if (idx !in 1..200) return null
        val itemTitle = normaliseWhitespace(match.groupValues[3])
        if (collectionName.isBlank() || itemTitle.isBlank()) return null
        // Be a little conservative: a collection name holding a hard marker is not a collection index.
        if (Regex("""\s+""").split(collectionName.lowercase()).any { hardMarkers.contains(it) }) return null
        return CollectionIndexParse(collectionName, idx, itemTitle)
    }

    /**
     * Matched case-sensitively against the last word only, so "Show Name UK" loses "UK" but "Show
     * Name uk" does not.
     */
    private val countryCodeSuffixes = setOf(
        "US", "UK", "AU", "CA", "NZ", "IE",
    )

    /**
     * A single-word title is never shortened, so a title that is just "UK" survives.
     */
    private fun stripTrailingCountryCode(title: String): String {
        val words = title.split(Regex("""\s+""")).filter { it.isNotBlank() }
        if (words.size < 2) return title
        val last = words.last()
        return if (last in countryCodeSuffixes) words.dropLast(1).joinToString(" ") else title
    }

    // ---------------------------------------------------------------------
    // Core parser (handles either a file name or a parent folder name)
    // ---------------------------------------------------------------------

    private fun parseOne(
        input: String,
        packHint: String? = null,
        allowAnimeNumberFallback: Boolean = false,
        allowStandaloneEpisodeMarker: Boolean = false,
    ): ParsedParts {
        // Works on the last path segment without its extension; the full input is still used later
        // for directory season markers.
        var raw = stripExtension(stripDirectories(input))
        // Inserts a space when a "(YYYY)" is glued to the preceding word. "Title(2001)" becomes
        // "Title (2001)"; a name that already has the space does not match.
        Regex("""^([^(]*\S)(?=\((?:19|20)\d{2}\))""").find(raw)?.let { m ->
            raw = m.groupValues[1] + " " + raw.substring(m.value.length)
        }
        // Drop a leading pack index before the title.
        leadingPackIndexRegex.find(raw)?.let { m ->
            raw = raw.substring(m.value.length)
        }

        // Trailer tokens are removed; the result is then typed as a trailer.
        val trailerDetected = trailerTokenRegex.containsMatchIn(raw)
        // The trailer word is removed so the rest parses like a normal name; the type is switched
        // to trailer at the end.
        val normalizedRaw = if (trailerDetected) {
            trailerTokenRegex.replace(raw, " ").trim()
        } else {
            raw
        }

        // First year found in the name, with dots and dashes read as spaces.
        val yearFromName = yearRegex.find(normalizedRaw.replace('.', ' ').replace('-', ' '))?.value?.toIntOrNull()

        // Everything after a ".-." separator is ignored.
        val fullWork = normalizedRaw
        // Only a ".-." after the first character counts. The text after it is dropped, along with
        // trailing dots, dashes and spaces before it.
        val markerIdx = fullWork.indexOf(".-.")
        val workBase = if (markerIdx > 0) {
            fullWork.substring(0, markerIdx).trimEnd(*charArrayOf('.', '-', ' '))
        } else {
            fullWork
        }

        // Part markers are removed before anything else, so "Part 2" or "CD1" never reaches the
        // title tokens.
        val partExtract = extractExplicitPartInfo(workBase)
        val partStripped = partExtract.first
        val explicitPart = partExtract.second

        val (noBrackets, bracketedChunks) = extractAndRemoveBracketedChunks(partStripped)

        // Year inside a bracketed chunk.
        var yearFromBrackets: Int? = bracketedChunks.firstNotNullOfOrNull { chunk ->
            yearRegex.find(chunk)?.value?.toIntOrNull()
        }

        // A parenthesised year wins; its number stays in the text as a plain token.
        val yearParensMatch = yearInParensRegex.find(noBrackets)
        // A year in parentheses overrides a year found in square or curly brackets.
        val yearInParens = yearParensMatch?.groupValues?.get(1)?.toIntOrNull()
        if (yearInParens != null) yearFromBrackets = yearInParens

        // The parentheses are dropped but the number is kept as its own token, so it can end the
        // title and be picked up as the year token.
        val noBracketsForMatching = if (yearParensMatch != null) {
            noBrackets.replace(yearParensMatch.value, " " + yearParensMatch.groupValues[1] + " ")
        } else {
            noBrackets
        }

        val noParensSafe = Regex("""[()]""").replace(noBracketsForMatching, " ")

        // Prefer sxxExxRegex, then xRegex; the standalone marker only when allowed and nothing else matched.
        val se1 = sxxExxRegex.find(noParensSafe)
        // Each later marker form is tried only when the earlier forms found nothing.
        val se2 = if (se1 == null) xRegex.find(noParensSafe) else null
        val se3 = if (se1 == null && se2 == null && allowStandaloneEpisodeMarker) {
            standaloneEpisodeRegex.find(noParensSafe)
        } else {
            null
        }

        // A standalone marker yields only an episode; the season then has to come from the pack,
        // the directories or a "Season N" phrase.
        var season = se1?.groupValues?.get(1)?.toIntOrNull()
            ?: se2?.groupValues?.get(1)?.toIntOrNull()
        val episode = se1?.groupValues?.get(2)?.toIntOrNull()
            ?: se2?.groupValues?.get(2)?.toIntOrNull()
            ?: se3?.groupValues?.get(1)?.toIntOrNull()

        // The title ends at the first hard marker. The chosen year token is the last year-like
        // token before that cut. Year precedence is bracketed or parenthesised year, then that
        // token, then any year token, then the first year in the name.
        val tokens = tokenizeForParsing(noParensSafe)

        // Find hard cut marker.
        val cutIdx = tokens.indexOfFirst { hardMarkers.contains(it.lowercase()) }.let { if (it == -1) tokens.size else it }

        // Last year-looking token before the cut marker.
        val yearTokenIdx = (0 until cutIdx).lastOrNull { yearRegex.matches(tokens[it]) }

        // Bracketed year first, then the year token, then any year token, then the name-wide year.
        var year: Int? = yearFromBrackets
            ?: yearTokenIdx?.let { tokens[it].toIntOrNull() }
            ?: tokens.firstOrNull { yearRegex.matches(it) }?.toIntOrNull()
            ?: yearFromName

        // Handle folder-level Season markers if the file didn't include S/E markers.
        if (season == null && packHint != null) {
            // The pack name is checked for a "Season N" phrase first, then for a bare "S N" word.
            val packBase = stripExtension(stripDirectories(packHint))
            season = seasonWordRegex.find(packBase)?.groupValues?.get(1)?.toIntOrNull()
            if (season == null) {
                season = seasonShortRegex.find(packBase)?.groupValues?.get(1)?.toIntOrNull()
            }
            if (season == null) {
                // Season ranges leave the season unknown.
                seasonsRangeRegex.containsMatchIn(packBase)
            }
        }
        // Directory segments of the full input come next, then a "Season N" phrase in the file
        // name itself.
        if (season == null) {
            season = dirSeasonShortRegex.find(input)?.groupValues?.get(1)?.toIntOrNull()
        }
        if (season == null) {
            season = dirSeasonWordRegex.find(input)?.groupValues?.get(1)?.toIntOrNull()
        }
        if (season == null) {
            season = seasonWordRegex.find(noParensSafe)?.groupValues?.get(1)?.toIntOrNull()
        }

        // Any season or episode evidence makes the item an episode, even a season with no episode
        // number; otherwise it is a movie.
        val type = if (season != null && episode != null) MediaType.episode
            else if (se1 != null || se2 != null || se3 != null || season != null) MediaType.episode
            else MediaType.movie

        // dashNumberDashRegex may stand in for a missing episode number.
        val inferredEpFromDash = if (allowAnimeNumberFallback && type == MediaType.episode && episode == null) {
            // Example: "Show - 07 [1080p]" yields 7. This fallback is only used when the caller
            // allows it and no episode was found.
            dashNumberDashRegex.find(fullWork)?.groupValues?.get(1)?.toIntOrNull()
        } else null

        // Title tokens run until the first season word, language/audio tag, marker or year.
        val titleTokens = mutableListOf<String>()
        for ((idx, tok) in tokens.withIndex()) {
            val low = tok.lowercase()
            // Leading group tags are skipped only before the first kept token.
            if (titleTokens.isEmpty() && ignorableLeadingTags.contains(low)) continue
            if (low == "season" || low == "seasons") break
            if (languageCleanupRegex.matches(tok) || subtitleAudioCleanupRegex.matches(tok)) break
            // Stops at season-episode tokens, NxNN tokens, resolutions, a bare "S01" and, when
            // allowed, "e05" or "ep5". The lower-cased token makes the case-sensitive standalone
            // regex safe to use here.
            if (Regex("""s\d{1,2}e\d{1,3}.*""", RegexOption.IGNORE_CASE).matches(low) ||
                Regex("""\d{1,2}x\d{2,3}""", RegexOption.IGNORE_CASE).matches(low) ||
                (allowStandaloneEpisodeMarker && Regex("""(?:e|ep)\d{1,3}""").matches(low)) ||
                resolutionTokenRegex.matches(tok) ||
                Regex("""s\d{1,2}""", RegexOption.IGNORE_CASE).matches(low)
            ) {
                break
            }
            // Example: "Space Race 2049 2017 1080p BluRay". The cut is at "BluRay" and the last
            // year token before it is "2017". "2049" is kept as a title word, and the title stops
            // at "2017", giving "Space Race 2049" with year 2017.
            if (yearTokenIdx != null) {
                if (idx == yearTokenIdx) {
                    // A leading year is skipped when more tokens follow before the cut.
                    if (idx == 0 && cutIdx > 1) continue
                    break
                }
            } else if (yearRegex.matches(low)) {
                break
            }
            // The number taken from a " - NN " pattern also ends the title, so the episode number
            // is not left in the series name.
            if (hardMarkers.contains(low) || (inferredEpFromDash != null && tok.toIntOrNull() == inferredEpFromDash)) break
            titleTokens += tok
        }

        val joinedTitle = normaliseWhitespace(titleTokens.joinToString(" "))
        // The dash-inferred number is used only when no marker supplied an episode.
        val episodeOut = if (allowAnimeNumberFallback && type == MediaType.episode && episode == null &&
            inferredEpFromDash != null
        ) inferredEpFromDash else episode
        var title = toTitleCaseSmart(Regex("""[\[\]{}()_]+""").replace(joinedTitle, " ").trim())
        // A name that is just a year becomes the title.
        if (title.isBlank() && yearTokenIdx != null && yearTokenIdx == 0 && cutIdx == 1 && year != null) {
            title = year.toString()
            year = null
        }
        // As a last resort, the whole input minus extension, with separators as spaces, becomes
        // the title.
        if (title.isBlank()) {
            val fallback = stripExtension(input)
                .replace('.', ' ')
                .replace('_', ' ')
                .replace('-', ' ')
            title = toTitleCaseSmart(normaliseWhitespace(fallback))
        }

        // The trailer type replaces whatever type the markers gave, even episode.
        val finalType = if (trailerDetected) MediaType.trailer else type
        return ParsedParts(
            finalType,
            title,
            year,
            season,
            episodeOut,
            explicitPart?.number,
            explicitPart?.label,
        )
    }

    /**
     * Language detection prefers the file's own name and falls back to the pack name.
     */
    fun parse(input: String, packName: String? = null): ParsedMedia {
        val leaf = input.substringAfterLast('/').substringAfterLast('\\')
        val preferredLanguage = detectPreferredMetadataLanguage(leaf) ?: detectPreferredMetadataLanguage(packName)

        // Parse the pack/folder name with the same rules as file names.
        val packParsed = if (packName != null) parseOne(packName, packName, false) else null
        // The pack looks like a show when it mentions a season word, a season range or "complete".
        val packLooksLikeShow = packName != null && (
            seasonWordRegex.containsMatchIn(packName) ||
                seasonsRangeRegex.containsMatchIn(packName) ||
                completeRegex.containsMatchIn(packName)
            )
        val packIsFlatEpisodePack = packName != null && flatEpisodePackHintRegex.containsMatchIn(packName)
        val packIsEpisode = packParsed?.type == MediaType.episode
        // Anime-style dash numbers are allowed when the pack parses as an episode or looks like a
        // show. Standalone E/Ep markers are also allowed for flat episode packs.
        val parsed = parseOne(
            leaf,
            packName,
            packIsEpisode || packLooksLikeShow,
            packIsEpisode || packLooksLikeShow || packIsFlatEpisodePack,
        )

        val effectiveType = if (parsed.type == MediaType.trailer) MediaType.trailer else parsed.type
        // An episode numbered 0, as in "S01E00", forces season 0 and triggers episode-title
        // extraction.
        val shouldUpgradeSeasonPackToEpisode =
            parsed.type == MediaType.episode && parsed.episode == 0
        val packHasSeasonWord = packName != null &&
            (seasonWordRegex.containsMatchIn(packName) || seasonsRangeRegex.containsMatchIn(packName))
        val packHasSeason = packParsed?.season != null || packHasSeasonWord
        // Episodes in a flat pack without any season information default to season 1.
        val flatPackEpisode = parsed.type == MediaType.episode && parsed.season == null &&
            !packHasSeason && packIsFlatEpisodePack
        // Season precedence is the forced 0, then the file's season, then the pack's season, then
        // 1 for flat packs. Example: "E05" inside "Show Complete Series" has no season anywhere,
        // so it gets season 1.
        val resolvedSeason = when {
            shouldUpgradeSeasonPackToEpisode -> 0
            parsed.season != null -> parsed.season
            packParsed?.season != null -> packParsed.season
            flatPackEpisode -> 1
            else -> null
        }
        val episodeOut = parsed.episode

        // An episode title is extracted only for season-0 episodes and flat-pack episodes. The
        // standalone marker is allowed for the latter.
        val extractedEpisodeTitle = if (!shouldUpgradeSeasonPackToEpisode && !flatPackEpisode) {
            null
        } else {
            val noBrackets = extractAndRemoveBracketedChunks(stripExtension(stripDirectories(leaf))).first
            val m = yearInParensRegex.find(noBrackets)
            val withYear = if (m != null) {
                noBrackets.replace(m.value, " " + m.groupValues[1] + " ")
            } else {
                noBrackets
            }
            extractEpisodeTitleCandidate(Regex("""[()]""").replace(withYear, " "), flatPackEpisode)
        }

        // The pack title is dropped when isSeasonFolder accepts the pack's last segment. Otherwise
        // trailing edition words such as "Complete Series" are removed from it.
        val packIsSeasonFolder = packName != null && isSeasonFolder(stripDirectories(packName))
        val packTitle = packParsed?.title
            ?.takeUnless { it.isBlank() }
            ?.takeUnless { packIsSeasonFolder }
            ?.let { stripTrailingPackEdition(it) }

        // Use pack title if found, otherwise the file's own title.
        val seriesTitle = if (effectiveType == MediaType.episode) {
            // For episodes, the pack title wins over the file's own title, and a blank file title
            // gives no series title.
            packTitle ?: parsed.title.takeUnless { it.isBlank() }
        } else {
            null
        }
        val title = if (effectiveType == MediaType.movie || seriesTitle == null) parsed.title else seriesTitle
        // The file's year wins over the pack's year.
        val yearOut = parsed.year ?: packParsed?.year

        // The raw leaf with separators as spaces; it is the search base when neither a pack title
        // nor a collection split applies.
        val leafForSearch = stripExtension(leaf).trim()
        val fallbackSearchTitle = Regex("""\s+""").replace(
            leafForSearch
                .replace('.', ' ')
                .replace('_', ' ')
                .replace('-', ' '),
            " ",
        ).trim()
        val collectionParse = parseCollectionIndexTitle(leafForSearch)
        val isMovieLike = effectiveType == MediaType.movie || effectiveType == MediaType.trailer

        // Language and audio words are erased anywhere in the title, not just at the end.
        var cleanTitle = Regex("""\s+""").replace(
            subtitleAudioCleanupRegex.replace(languageCleanupRegex.replace(title, ""), ""),
            " ",
        ).trim()
        // For movies and trailers, roman index phrases are removed first and franchise prefixes
        // are deduplicated next. A collection split, if found, then replaces the whole clean title
        // with its cleaned item title.
        if (isMovieLike) {
            cleanTitle = stripEpisodeOrPartRomanIndexIfReasonable(cleanTitle)
        }
        if (isMovieLike) {
            cleanTitle = dedupeFranchisePrefix(cleanTitle)
        }
        if (isMovieLike && collectionParse != null) {
            cleanTitle = Regex("""\s+""").replace(
                subtitleAudioCleanupRegex.replace(languageCleanupRegex.replace(collectionParse.itemTitle, ""), ""),
                " ",
            ).trim()
        }
        val titleNoCountry = stripTrailingCountryCode(cleanTitle)

        // A pack title is the search base even for movies. Otherwise movie-like collection splits
        // give "name item", and everything else falls back to the raw leaf.
        val searchBase = packTitle ?: if (!isMovieLike || collectionParse == null) {
            fallbackSearchTitle
        } else {
            collectionParse.collectionName + " " + collectionParse.itemTitle
        }
        var fullSearch = Regex("""\s+""").replace(
            subtitleAudioCleanupRegex.replace(languageCleanupRegex.replace(searchBase, ""), ""),
            " ",
        ).trim()
        if (isMovieLike) {
            fullSearch = stripEpisodeOrPartRomanIndexIfReasonable(fullSearch)
        }
        // Country suffixes are stripped from the full search string for all types; franchise
        // dedupe applies only to movie-like items.
        val fullSearchClean = stripTrailingCountryCode(if (isMovieLike) dedupeFranchisePrefix(fullSearch) else fullSearch)

        val languageStopWords = setOf(
            "", "english", "", "italian", "french", "", "", "spanish",
            "", "german", "", "", "portuguese", "", "", "dubbed", "sub", "subs", "esub", "vostfr",
            "multi", "dual", "audio",
        )
        // Splits on single spaces and drops words whose lower-case form is in languageStopWords.
        val titleWithoutLanguage = titleNoCountry.split(" ")
            .filter { it.lowercase() !in languageStopWords }
            .joinToString(" ")
            .trim()

        // If cleanup empties a movie-like title that has a collection split, the title-cased item
        // title is searched instead.
        val searchTitle = stripMarkersForSearch(
            if (isMovieLike && titleWithoutLanguage.isBlank() && collectionParse != null) {
                toTitleCaseSmart(collectionParse.itemTitle)
            } else {
                titleWithoutLanguage
            }
        )
        val fullSearchTitle = stripMarkersForSearch(fullSearchClean)

        // Arguments are positional, so their order must follow ParsedMedia's constructor.
        return ParsedMedia(
            title,
            seriesTitle,
            yearOut,
            resolvedSeason,
            episodeOut,
            effectiveType,
            extractedEpisodeTitle,
            searchTitle,
            fullSearchTitle,
            preferredLanguage,
            parsed.partNumber,
            parsed.partLabel,
        )
    }

    /** Drops words carrying language or subtitle/audio tags. */
    private fun stripMarkersForSearch(s: String): String {
        // Blank input is returned unchanged. Each word is tested with containsMatchIn, so a word
        // such as "Eng-Sub" is dropped because a boundary-delimited tag appears inside it.
        if (s.isBlank()) return s
        val kept = Regex("""\s+""").split(s)
            .filter { it.isNotBlank() }
            .filter { word ->
                val low = word.lowercase()
                !languageCleanupRegex.containsMatchIn(low) && !subtitleAudioCleanupRegex.containsMatchIn(low)
            }
        return normaliseWhitespace(kept.joinToString(" "))
    }

    /**
     * The result of one parseOne run; parse combines two of these when a pack name is given.
     */
    private data class ParsedParts(
        val type: MediaType,
        val title: String,
        val year: Int?,
        val season: Int?,
        val episode: Int?,
        val partNumber: Int?,
        val partLabel: String?,
    )

    /**
     * A part or disc number with its display label, such as 2 and "Disc 2".
     */
    private data class PartInfo(val number: Int, val label: String)
}
