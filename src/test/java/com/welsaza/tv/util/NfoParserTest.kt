/*
 * Feeds NfoParser.parse raw NFO bytes and checks its records. These are a movie with ids,
 * certification, genres and ratings, an episode with only ids, and a Latin-1 title; non-XML or
 * empty input gives an empty list.
 */
package com.welsaza.tv.util

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class) // the parser needs Android's XmlPullParser, not the app
class NfoParserTest {

    @Test
    fun movieNfoGivesIdsTitleYearCertificationAndDefaultRating() {
        // Text before the root element is tolerated, the title is trimmed and premiered yields
        // only the year.
        val nfo = """
            scraped by hand
            <movie>
              <title> The Long Road </title>
              <premiered>2010-07-09</premiered>
              <uniqueid type="imdb">tt0111161</uniqueid>
              <uniqueid type="tmdb">278</uniqueid>
              <mpaa>USA:PG-13</mpaa>
              <genre>Drama</genre><genre>Crime</genre>
              <ratings>
                <rating name="imdb"><value>8.1</value><votes>10</votes></rating>
                <rating name="tmdb" default="true"><value>8.7</value><votes>2000</votes></rating>
              </ratings>
              <actor><name>Someone</name><title>ignored</title></actor>
            </movie>
        """.trimIndent()

        val movie = NfoParser.parse(nfo.toByteArray()).single()

        assertEquals(NfoParser.NfoKind.MOVIE, movie.kind)
        assertEquals("The Long Road", movie.title)
        assertEquals(2010, movie.year)
        assertEquals(278L, movie.tmdbId)
        assertEquals("tt0111161", movie.imdbId)
        // "USA:PG-13" splits into PG-13 and the country US.
        assertEquals("PG-13", movie.certification)
        assertEquals("US", movie.certificationCountry)
        assertEquals(listOf("Drama", "Crime"), movie.genres)
        // The rating marked default wins over the first one, imdb's 8.1 with 10 votes.
        assertEquals(8.7f, movie.voteAverage)
        assertEquals(2000, movie.voteCount)
    }

    @Test
    fun episodeNfoInWindows1252WithOnlyIdsIsAStub() {
        // Season, episode and an id with no title or other fields make a stub.
        val episode = NfoParser.parse("<episodedetails><season>2</season><episode>5</episode><id>tt99</id></episodedetails>".toByteArray())
            .single()
        assertEquals(NfoParser.NfoKind.EPISODE, episode.kind)
        assertEquals(2, episode.season)
        assertEquals(5, episode.episode)
        assertTrue(episode.isStub)

        // In ISO-8859-1, é is a single byte that is not valid UTF-8, yet the title still decodes
        // to Café.
        val latin = NfoParser.parse("<tvshow><title>Caf\u00e9</title></tvshow>".toByteArray(Charsets.ISO_8859_1)).single()
        assertEquals("Caf\u00e9", latin.title)
    }

    @Test
    fun unreadableNfoGivesNoRecords() {
        // Non-XML text and zero bytes both give an empty list rather than throwing.
        assertEquals(emptyList<NfoParser.ParsedNfo>(), NfoParser.parse("no xml here".toByteArray()))
        assertEquals(emptyList<NfoParser.ParsedNfo>(), NfoParser.parse(ByteArray(0)))
    }
}
