/*
 * Checks FilenameParser.parse on release names, a folder-supplied show and season, and trailer and
 * language tags, and SubtitleSidecarMatcher.isSidecarMatch on subtitle names; key() gathers the
 * compared fields so each case is one equality.
 */
package com.welsaza.tv.util

import com.welsaza.tv.data.db.MediaType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class FilenameParserTest {

    private fun ParsedMedia.key() = listOf(mediaType, title, showTitle, year, season, episode, searchTitlePrimary)

    @Test
    fun releaseNamesGiveTitleYearAndEpisodeNumbers() {
        // Quality, codec and group tags are dropped, and the year is split from the title.
        assertEquals(
            listOf(MediaType.movie, "The Matrix", null, 1999, null, null, "The Matrix"),
            FilenameParser.parse("The.Matrix.1999.1080p.BluRay.x264-GROUP.mkv").key(),
        )
        assertEquals(
            listOf(MediaType.movie, "Inception", null, 2010, null, null, "Inception"),
            FilenameParser.parse("Inception (2010) [1080p].mp4").key(),
        )
        assertEquals(
            listOf(MediaType.episode, "Breaking Bad", "Breaking Bad", null, 1, 2, "Breaking Bad"),
            FilenameParser.parse("Breaking.Bad.S01E02.720p.HDTV.x264.mkv").key(),
        )
        // Lowercase "2x03" gives season 2, episode 3 and a title-cased show.
        assertEquals(
            listOf(MediaType.episode, "The Office", "The Office", null, 2, 3, "The Office"),
            FilenameParser.parse("the office 2x03.avi").key(),
        )
    }

    @Test
    fun packFolderSuppliesTheShowAndSeason() {
        // The file gives only episode 5; the show and season 2 come from the folder name, the
        // second argument.
        val parsed = FilenameParser.parse("Episode 05.mkv", "Breaking Bad Season 2")
        assertEquals(listOf(MediaType.episode, "Breaking Bad", 2, 5), listOf(parsed.mediaType, parsed.showTitle, parsed.season, parsed.episode))
    }

    @Test
    fun trailersAndLanguageTagsAreRecognised() {
        assertEquals(MediaType.trailer, FilenameParser.parse("Inception.2010.Trailer.mkv").mediaType)
        // VOSTFR alone gives "fr"; with MULTI beside it, no language is chosen.
        assertEquals("fr", FilenameParser.parse("Amelie.2001.VOSTFR.1080p.mkv").preferredMetadataLanguage)
        assertEquals(null, FilenameParser.parse("Amelie.2001.MULTI.VOSTFR.mkv").preferredMetadataLanguage)
    }

    @Test
    fun subtitlesMatchTheirVideoByNameOrEpisode() {
        val episode = FilenameParser.parse("Show.S01E02.mkv")
        // Matches by the full base name or by the S01E02 tag alone; another episode or a "._"
        // prefix does not match.
        assertTrue(SubtitleSidecarMatcher.isSidecarMatch(episode, "Show.S01E02.mkv", "Show.S01E02.en.srt"))
        assertTrue(SubtitleSidecarMatcher.isSidecarMatch(episode, "Show.S01E02.mkv", "S01E02.English.srt"))
        assertFalse(SubtitleSidecarMatcher.isSidecarMatch(episode, "Show.S01E02.mkv", "Show.S01E03.en.srt"))
        assertFalse(SubtitleSidecarMatcher.isSidecarMatch(episode, "Show.S01E02.mkv", "._Show.S01E02.en.srt"))
    }
}
