package com.welsaza.tv.util

import android.util.Log
import android.util.Xml
import java.io.StringReader
import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException
import java.nio.charset.Charset
import java.nio.charset.CodingErrorAction
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

/**
 * Parses Kodi-style `.nfo` XML metadata files (`<movie>`, `<tvshow>`, `<episodedetails>`)
 * into [ParsedNfo] records.
 *
 * Only descriptive metadata is read — file info, actors, artwork, sets and play state are skipped.
 *
 * Any text before the first `<` is ignored. The XML encoding declaration is ignored as well:
 * the bytes are decoded as strict UTF-8 (after stripping a UTF-8 BOM), falling back to
 * Windows-1252.
 */
object NfoParser {

    private const val TAG = "NfoParser"

    enum class NfoKind { MOVIE, TVSHOW, EPISODE }

    /**
     * Result of parsing one NFO root element.
     *
     * `certification` holds the rating without its country prefix; the prefix goes to
     * `certificationCountry`. [isStub] is true when the NFO carries IDs but no title, plot or genres.
     */
    data class ParsedNfo(
        val kind: NfoKind,
        val tmdbId: Long? = null,
        val imdbId: String? = null,
        val tvdbId: Long? = null,
        val title: String? = null,
        val originalTitle: String? = null,
        val year: Int? = null,
        val plot: String? = null,
        val tagline: String? = null,
        val runtime: Int? = null,
        val genres: List<String> = emptyList(),
        val certification: String? = null,
        val certificationCountry: String? = null,  // uppercased country prefix of the certification ("USA" -> "US")
        val voteAverage: Float? = null,
        val voteCount: Int? = null,
        val premiered: String? = null,   // raw date text as found in the NFO
        val status: String? = null,
        val season: Int? = null,
        val episode: Int? = null,
        val aired: String? = null,
        val locked: Boolean = false,
        val nfoLanguage: String? = null,
    ) {
        /**
         * Only title, plot and genres count as content. An NFO with IDs plus just a year or rating
         * is still a stub.
         */
        val isStub: Boolean
            get() = (tmdbId != null || imdbId != null || tvdbId != null) &&
                    title == null && plot == null && genres.isEmpty()
    }

    /**
     * Main entry-point: from raw bytes → list of [ParsedNfo], one per recognized root element.
     *
     * Text decoding:
     *  1. A UTF-8 BOM (`EF BB BF`) is stripped.
     *  2. Strict UTF-8 decode (invalid bytes → error).
     *  3. Fallback to Windows-1252.
     *
     * Returns an empty list if the bytes are empty, cannot be decoded or fail to parse.
     */
    fun parse(bytes: ByteArray): List<ParsedNfo> {
        if (bytes.isEmpty()) return emptyList()
        val text = decode(bytes) ?: run {
            Log.w(TAG, "Could not decode NFO bytes (UTF-8 + Windows-1252 both failed)")
            return emptyList()
        }
        return try {
            parseInternal(text)
        } catch (e: XmlPullParserException) {
            // Don't fail the caller over a malformed NFO — just return empty.
            Log.w(TAG, "NFO parse failed: ${e.message}")
            emptyList()
        } catch (e: Exception) {
            // Catches runtime errors from the parser too, so a bad NFO always yields an empty
            // list, never an exception.
            Log.w(TAG, "NFO parse error: ${e.message}", e)
            emptyList()
        }
    }

    private fun decode(bytes: ByteArray): String? {
        // The BOM is stripped before both decodes. Otherwise the Windows-1252 fallback would turn
        // EF BB BF into "ï»¿" at the start of the text.
        val stripped = if (bytes.size >= 3 &&
            bytes[0] == 0xEF.toByte() && bytes[1] == 0xBB.toByte() && bytes[2] == 0xBF.toByte()
        ) bytes.copyOfRange(3, bytes.size) else bytes
        return try {
            // REPORT makes invalid UTF-8 throw and trigger the fallback, rather than being
            // replaced with U+FFFD.
            Charsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT)
                .decode(ByteBuffer.wrap(stripped))
                .toString()
        } catch (_: CharacterCodingException) {
            try {
                // Charset.decode replaces undecodable bytes instead of throwing. This catch
                // therefore covers mainly a missing charset.
                Charset.forName("windows-1252")
                    .decode(ByteBuffer.wrap(stripped)).toString()
            } catch (_: Exception) { null }
        }
    }

    private fun parseInternal(text: String): List<ParsedNfo> {
        // Skip any leading junk before the first '<'.
        val start = text.indexOf('<')
        if (start < 0) return emptyList()
        // For example, "junk\n<movie>…" is parsed from "<movie>". Text with no '<' at all yields
        // no records.
        val xml = if (start > 0) text.substring(start) else text

        val parser = Xml.newPullParser().apply {
            // Disable namespaces to keep tag names simple.
            setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", false)
            setInput(StringReader(xml))
        }

        val results = mutableListOf<ParsedNfo>()

        var event = parser.eventType
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                // Lowercased, so <Movie> and <MOVIE> match as well.
                val tag = parser.name?.lowercase()
                val kind = when (tag) {
                    "movie" -> NfoKind.MOVIE
                    "tvshow" -> NfoKind.TVSHOW
                    "episodedetails" -> NfoKind.EPISODE
                    else -> null
                }
                if (kind != null) {
                    // parseRoot leaves the parser on the root's end tag, so scanning resumes after
                    // it. Each recognized root becomes one record, in document order.
                    parseRoot(parser, kind)?.let { results += it }
                }
            }
            event = parser.next()
        }

        return results
    }

    /**
     * Consumes the body of a root and returns a populated [ParsedNfo].
     * @return null if the current element has no name.
     */
    private fun parseRoot(parser: XmlPullParser, kind: NfoKind): ParsedNfo? {
        val rootName = parser.name?.lowercase() ?: return null

        val b = Builder(kind = kind)
        // Moves past the root's own start tag before reading its children.
        var eventType = parser.next()
        while (eventType != XmlPullParser.END_DOCUMENT) {
            when (eventType) {
                XmlPullParser.START_TAG -> {
                    // A nameless tag becomes "" and falls through to skipElement.
                    val t = parser.name?.lowercase() ?: ""
                    // A branch that doesn't read its element, such as <outline> once plot is set,
                    // is still harmless. The loop ignores the leftover text, and the leftover end
                    // tag doesn't match rootName.
                    when (t) {
                        "title" -> b.title = readText(parser)
                        "originaltitle" -> b.originalTitle = readText(parser)
                        "year" -> readText(parser)?.toIntOrNull()?.let { b.year = it }
                        "premiered" -> b.premiered = readText(parser)
                        "aired" -> b.aired = readText(parser)
                        "plot" -> b.plot = readText(parser)
                        "outline" -> if (b.plot == null) b.plot = readText(parser)
                        "tagline" -> b.tagline = readText(parser)
                        "runtime" -> b.runtime = readText(parser)?.toIntOrNull()
                        "mpaa" -> b.certification = readText(parser)
                        "certification" -> if (b.certification == null) b.certification = readText(parser)
                        "genre" -> readText(parser)?.let { b.genres += it }
                        "rating" -> readRating(parser, b)
                        // Not skipped: the nested <rating> children are handled by the "rating" branch.
                        "ratings" -> {}
                        "status" -> b.status = readText(parser)
                        "releasedate" -> if (b.premiered == null) b.premiered = readText(parser)
                        "tmdbid" -> if (b.tmdbId == null) b.tmdbId = readText(parser)?.toLongOrNull()
                        "imdbid" -> if (b.imdbId == null) b.imdbId = readText(parser)
                        "tvdbid" -> if (b.tvdbId == null) b.tvdbId = readText(parser)?.toLongOrNull()
                        // <id>: an IMDb id if "tt"-prefixed, otherwise a numeric TMDB id.
                        "id" -> readText(parser)?.let { rawId ->
                            when {
                                // A "tt" id seen after imdbId is set drops to the next branch.
                                // There toLongOrNull("tt0111161") is null, so tmdbId is left
                                // alone.
                                rawId.startsWith("tt") && b.imdbId == null -> b.imdbId = rawId
                                b.tmdbId == null -> rawId.toLongOrNull()?.let { b.tmdbId = it }
                            }
                        }
                        // <uniqueid type="tmdb|imdb|tvdb">: fills the matching ID if not set yet.
                        "uniqueid" -> {
                            // Attributes are only readable on the start tag, so the type must be
                            // read before readText moves past it.
                            val type = parser.getAttributeValue(null, "type")?.lowercase()
                            // Read even when the ID is already set, so the element is consumed
                            // either way.
                            val value = readText(parser)
                            when {
                                type == "tmdb" && b.tmdbId == null -> b.tmdbId = value?.toLongOrNull()
                                type == "imdb" && b.imdbId == null -> b.imdbId = value
                                type == "tvdb" && b.tvdbId == null -> b.tvdbId = value?.toLongOrNull()
                            }
                        }
                        "language" -> b.nfoLanguage = readText(parser)
                        "lockdata" -> b.locked = readText(parser)?.equals("true", ignoreCase = true) == true
                        "season" -> b.season = readText(parser)?.toIntOrNull()
                        "episode" -> b.episode = readText(parser)?.toIntOrNull()
                        "thumb", "fanart", "trailer", "displayseason",
                        "displayepisode", "fileinfo", "actor", "set",
                        "playcount", "lastplayed", "namedseason" -> skipElement(parser)
                        // Unknown/extension element — skip the entire branch.
                        else -> skipElement(parser)
                    }
                }
                XmlPullParser.END_TAG -> {
                    val et = parser.name?.lowercase()
                    // Only the root's own end tag ends the record. Nested elements of any name are
                    // consumed by readText or skipElement, so their end tags rarely reach this
                    // branch.
                    if (et == rootName) return b.build()
                }
            }
            eventType = parser.next()
        }
        // If the document ends before the root closes, the fields gathered so far are still
        // returned.
        return b.build()
    }

    /**
     * Reads a `<rating>` element, either with `<value>`/`<votes>` children or with a bare
     * numeric text body.
     *
     * Values are applied only if the rating has `default="true"` or no vote average has been
     * set yet; otherwise the element is consumed without changes.
     */
    private fun readRating(parser: XmlPullParser, b: Builder) {
        val hasDefault = parser.getAttributeValue(null, "default")?.equals("true", ignoreCase = true) == true
        // Decided once, when the <rating> opens. With no default rating, the first rating that
        // yields a value wins. A default="true" rating overwrites whatever came before it, and
        // non-default ratings after it change nothing.
        val primary = hasDefault || b.voteAverage == null
        // Starts at 1 because the <rating> start tag is already consumed. Child elements don't
        // raise the depth because readText and skipElement consume them through their own end
        // tags.
        var depth = 1
        while (depth > 0) {
            // A parser error here ends the rating read quietly instead of failing the whole NFO.
            val ev = try { parser.next() } catch (_: Exception) { return }
            when (ev) {
                XmlPullParser.END_DOCUMENT -> break
                XmlPullParser.END_TAG -> depth--
                XmlPullParser.START_TAG -> {
                    when (parser.name?.lowercase()) {
                        "value" -> readText(parser)?.toFloatOrNull()?.let { if (primary) b.voteAverage = it }
                        "votes" -> readText(parser)?.toIntOrNull()?.let { if (primary) b.voteCount = it }
                        else -> skipElement(parser)
                    }
                }
                // Whitespace between <value> and <votes> arrives here too. It trims to "", which
                // is not a float, so it changes nothing.
                XmlPullParser.TEXT -> {
                    // Direct numeric text inside <rating> (no <value> child).
                    val valueText = parser.text?.trim()?.toFloatOrNull()
                    if (primary && valueText != null) b.voteAverage = valueText
                }
            }
        }
    }

    /** Skips an entire XML branch descending until the matching END_TAG (handles nesting). */
    private fun skipElement(parser: XmlPullParser) {
        // Expects the parser on a start tag. END_DOCUMENT stops the loop on truncated input
        // instead of spinning.
        var depth = 1
        while (depth > 0) {
            when (parser.next()) {
                XmlPullParser.START_TAG -> depth++
                XmlPullParser.END_TAG -> depth--
                XmlPullParser.END_DOCUMENT -> break
            }
        }
    }

    /**
     * Reads element text and trims it. Returns null if missing/empty/parse error — the caller
     * skips any bad field without failing the whole scan.
     */
    private fun readText(parser: XmlPullParser): String? {
        return try {
            // nextText returns "" for <title/> and throws when the element has child elements.
            // Both cases end up as null.
            val raw: String? = parser.nextText()
            val v: String? = raw?.trim()
            // Whitespace-only text becomes null. A field assigned directly from readText is reset
            // to null by a later empty tag of the same name.
            if (v.isNullOrBlank()) null else v
        } catch (_: Exception) {
            null
        }
    }

    private class Builder(val kind: NfoKind) {
        var tmdbId: Long? = null
        var imdbId: String? = null
        var tvdbId: Long? = null
        var title: String? = null
        var originalTitle: String? = null
        var year: Int? = null
        var plot: String? = null
        var tagline: String? = null
        var runtime: Int? = null
        val genres: MutableList<String> = mutableListOf()
        var certification: String? = null
        var nfoLanguage: String? = null
        var certificationCountry: String? = null
        var voteAverage: Float? = null
        var voteCount: Int? = null
        var premiered: String? = null
        var status: String? = null
        var season: Int? = null
        var episode: Int? = null
        var aired: String? = null
        var locked: Boolean = false

        /**
         * The year falls back to premiered only, never aired. <releasedate> reaches premiered only
         * when <premiered> is absent.
         */
        fun build(): ParsedNfo {
            // Year from the <year> tag, else from premiered ("2010-07-09" → 2010).
            val effectiveYear = year ?: premiered?.take(4)?.toIntOrNull()
            // Parse "US:PG-13" → certification="PG-13", country="US".
            val (cert, certCountry) = splitCertification(certification)
            // genres is copied, so the record does not share the builder's mutable list.
            return ParsedNfo(
                kind = kind,
                tmdbId = tmdbId,
                imdbId = imdbId,
                tvdbId = tvdbId,
                title = title,
                originalTitle = originalTitle,
                year = effectiveYear,
                plot = plot,
                tagline = tagline,
                runtime = runtime,
                genres = genres.toList(),
                certification = cert,
                certificationCountry = certCountry,
                voteAverage = voteAverage,
                voteCount = voteCount,
                premiered = premiered,
                status = status,
                season = season,
                episode = episode,
                aired = aired,
                locked = locked,
                nfoLanguage = nfoLanguage,
            )
        }

        /**
         * Splits `<mpaa>`/`<certification>` values of the form "COUNTRY:CERT" into
         * (cert, country). If no ":" is present, returns the raw certification without country.
         */
        private fun splitCertification(raw: String?): Pair<String?, String?> {
            if (raw.isNullOrBlank()) return Pair(null, null)
            // With limit 2, only the first colon splits: "US:TV-14:x" gives country "US" and cert
            // "TV-14:x".
            val parts = raw.split(":", limit = 2)
            if (parts.size == 2) {
                val rawCountry = parts[0].trim()
                val country = when {
                    // "USA" → "US".
                    rawCountry.equals("USA", ignoreCase = true) -> "US"
                    rawCountry.length == 2 -> rawCountry.uppercase()
                    // Any other prefix is kept, uppercased.
                    else -> rawCountry.uppercase()
                }
                val cert = parts[1].trim()
                return Pair(cert, country)
            }
            // No country prefix: keep the raw certification.
            return Pair(raw.trim(), null)
        }
    }
}
