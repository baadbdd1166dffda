/*
 * A list of regular expressions, each matching one kind of token in release-style media names. The
 * tokens covered are bracketed segments, season markers, resolution, source, codec, audio,
 * edition, flag, platform, language and group tags. The list only defines the patterns and applies
 * none of them itself.
 */
package com.welsaza.tv.util

import kotlin.text.Regex
import kotlin.text.RegexOption

/**
 * Groups written (?-i:...) turn case-insensitivity off inside them, so "US", "KINGDOM" and "BONE"
 * match only in capitals. The lazy .*? stops each bracket pattern at the first closing bracket.
 * The last pattern matches only a hyphen-led token at the very end of the string.
 */
val noisePatterns = listOf(
    Regex("""\[.*?]"""),
    Regex("""\{.*?}"""),
    Regex("""\(.*?\)"""),
    Regex("""\b[Ss]\d{1,2}\b""", RegexOption.IGNORE_CASE),
    Regex("""\bSeason \d{1,2}\b""", RegexOption.IGNORE_CASE),

    // Resolution / quality
    Regex("""\b(480p|720p|1080p|2160p|4k|8k|UHD|HD)\b""", RegexOption.IGNORE_CASE),
    Regex("""\b(BluRay|Blu-Ray|BRRip|BDRip|DVD|AV1|DV|DVDRip|HDTV|WEB-DL|WEBRip|WEB|DL|Webdl)\b""", RegexOption.IGNORE_CASE),
    Regex("""\b(HDRip|HDR|HDR10|SDR)\b""", RegexOption.IGNORE_CASE),
    Regex("""\b(x264|x265|h265|HEVC|XviD|DivX)\b""", RegexOption.IGNORE_CASE),
    Regex("""\bH[\s.-]?264\b""", RegexOption.IGNORE_CASE),
    Regex("""\b(\d{1,2}bit|10-bit)\b""", RegexOption.IGNORE_CASE),

    // Audio codecs / channel layouts
    Regex("""\b(DDP[\s.]?2[\s.]?0|EAC3[\s.]?5[\s.]?1|DDP5[\s.]1|DD5[\s.]1|AAC5[\s.]1|DUAL-AUDIO|2CH|TrueHD|Atmos|EAC3|AC3|DDP|DTS|AAC|5[\s.]1|7[\s.]1|2[\s.]0)\b""", RegexOption.IGNORE_CASE),

    // Content qualifiers
    Regex("""\b(Extended|Uncut|Director's Cut|Final Cut|Remastered|Theatrical|IMAX)\b""", RegexOption.IGNORE_CASE),

    // Flags / markers
    Regex("""\b(PROPER|REPACK|LIMITED|INTERNAL|MULTi|ESUB|SUBBED|SUB|SUBS|MultiSubs|iNTERNAL|AKA|U\.S\.|(?-i:US)|U\.s)\b""", RegexOption.IGNORE_CASE),

    // Platform tags
    Regex("""\b(Amazn|Amzn|tmdb|Netflix|Ntflx)\b""", RegexOption.IGNORE_CASE),

    // Language tags
    Regex("""\b(ITA|ENG|FR|ES)\b""", RegexOption.IGNORE_CASE),

    // Specific / unwanted words
    Regex("""\b(YTS|RARBG|RGB|YIFI|HC|Opus|RMTeam|MIRCrew|GalaxyRG|Opus|SPARKS|ETRG|Yuri91|PHUN|PSYZ|BudgetBits|NEONOIR|(?-i:KINGDOM|BONE)|Fhc|Nf)\b""", RegexOption.IGNORE_CASE),

    // Trailing release-group tag after a final '-' (e.g. "Movie.Name-GROUP")
    Regex("""-\s?[A-Za-z0-9]+$""")
)
