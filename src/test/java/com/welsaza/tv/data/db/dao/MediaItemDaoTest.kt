/*
 * Tests MediaItemDao queries against an in-memory Room AppDatabase under Robolectric. setUp seeds
 * the source_instance row "src" and the users "u1" and "u2" with raw SQL, and the helpers then
 * build each scenario. item writes a MediaItem and its MediaMetadataV2 row, file attaches a
 * MediaFile on "src", and state writes a media_user_state row directly. Each test then reads
 * listings, lookups or cleanup results back through the DAO, often taking the current value of a
 * Flow with first().
 */
package com.welsaza.tv.data.db.dao

import android.app.Application
import androidx.room.Room
import com.welsaza.tv.data.db.AppDatabase
import com.welsaza.tv.data.db.entities.MediaFile
import com.welsaza.tv.data.db.entities.MediaItem
import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.data.db.entities.MediaMetadataV2
import com.welsaza.tv.data.db.entities.MediaSource
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MediaItemDaoTest {
    /**
     * Rebuilt in setUp for every test, so no rows carry over from one test to the next.
     */
    private lateinit var db: AppDatabase
    private lateinit var dao: MediaItemDao

    @Before
    fun setUp() {
        // allowMainThreadQueries stops Room from rejecting the blocking queries that sql() and the
        // runBlocking tests make directly on the test thread.
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java)
            .allowMainThreadQueries()
            .build()
        dao = db.mediaItemDao()
        // Every column of the source row is given explicitly; file() points each MediaFile at this
        // "src" id.
        sql("INSERT INTO source_instance (id, sourceType, createdAt, updatedAt, lastConnectionStatus, isEnabled, trustSelfSignedCerts, includeSavedLinks) VALUES ('src', 'SMB', 0, 0, 'UNKNOWN', 1, 0, 0)")
        // Two users let tests check that one user's state does not leak into the other user's
        // listing.
        for (user in listOf("u1", "u2")) {
            // The same string is bound as both the id and the displayName.
            sql("INSERT INTO user (id, displayName, isAdmin, createdAt, updatedAt) VALUES (?, ?, 0, 0, 0)", user, user)
        }
    }

    @After
    fun tearDown() = db.close()

    /**
     * Goes straight to the writable SQLite database and bypasses the DAOs; the varargs are passed
     * on as the bind-argument array.
     */
    private fun sql(statement: String, vararg args: Any?) =
        db.openHelper.writableDatabase.execSQL(statement, args)

    /**
     * INSERT OR REPLACE lets a second call for the same user and item overwrite the first, which
     * the hidden-items test uses to clear the flag again. Booleans are written as 1 or 0, and the
     * play count, favourite and subtitle columns are always 0.
     */
    private fun state(user: String, itemId: Long, resumeMs: Long = 0, completed: Boolean = false, hidden: Boolean = false, playedAt: Long = 0) =
        sql(
            "INSERT OR REPLACE INTO media_user_state (userId, mediaItemId, updatedAt, resumePositionMs, lastPlayedAt, playCount, isCompleted, isFavourite, isHidden, hiddenFromContinueWatching, subtitlesEnabled, subtitleOffsetMs) VALUES (?, ?, 0, ?, ?, 0, ?, 0, ?, 0, 0, 0)",
            user, itemId, resumeMs, playedAt, if (completed) 1 else 0, if (hidden) 1 else 0,
        )

    /**
     * Inserts the item first so its generated id can key the metadata row, then returns that id.
     * The parent, season and episode arguments are only passed for episodes.
     */
    private suspend fun item(
        type: MediaItemType,
        title: String,
        parentId: Long? = null,
        season: Int? = null,
        episode: Int? = null,
        tmdbId: Long? = null,
        year: Int? = null,
        fetchAttemptAt: Long? = null,
    ): Long {
        val id = dao.insert(MediaItem(type = type, parentId = parentId, seasonNumber = season, episodeNumber = episode))
        db.mediaMetadataV2Dao().insert(
            MediaMetadataV2(mediaItemId = id, title = title, tmdbId = tmdbId, releaseYear = year, lastFetchAttemptAt = fetchAttemptAt),
        )
        return id
    }

    /**
     * path and pathLower both get "/m/<name>", and files are available unless the caller says
     * otherwise.
     */
    private suspend fun file(itemId: Long, name: String, available: Boolean = true, unavailableSince: Long? = null) {
        db.mediaFileDao().insert(
            MediaFile(
                mediaItemId = itemId, sourceInstanceId = "src", path = "/m/$name", pathLower = "/m/$name",
                filename = name, source = MediaSource.SMB, isAvailable = available, unavailableSince = unavailableSince,
            ),
        )
    }

    /**
     * The movie "Owned" has resume rows for both users (u1 at 60_000, u2 at 5_000), so u1's
     * listing must pick u1's row. "Offline" has only an unavailable file. The show has no file of
     * its own, and its one episode has an available file.
     */
    @Test
    fun libraryListingCarriesMetadataTheUsersStateAndAvailability() = runBlocking {
        val owned = item(MediaItemType.MOVIE, "Owned")
        file(owned, "owned.mkv")
        val offline = item(MediaItemType.MOVIE, "Offline")
        file(offline, "offline.mkv", available = false)
        val show = item(MediaItemType.SHOW, "The Show")
        val episode = item(MediaItemType.EPISODE, "Pilot", parentId = show, season = 1, episode = 1)
        file(episode, "s01e01.mkv")
        state("u1", owned, resumeMs = 60_000)
        state("u2", owned, resumeMs = 5_000)

        // Keyed by id so the assertions do not depend on the listing order.
        val library = dao.observeAllLogicalMediaItems("u1").first().associateBy { it.item.id }

        assertEquals("Owned", library.getValue(owned).metadata?.title)
        assertEquals("u1", library.getValue(owned).userState?.userId)
        assertEquals(60_000L, library.getValue(owned).userState?.resumePositionMs)
        assertTrue(library.getValue(owned).isAvailable)
        assertFalse(library.getValue(offline).isAvailable)
        assertNull(library.getValue(offline).userState)
        // The show is asserted available even though no file is attached to it directly.
        assertTrue(library.getValue(show).isAvailable)
        assertEquals("The Show", library.getValue(episode).parentMetadata?.title)

        // The movies were inserted as "Owned" then "Offline", so this order comes from the title
        // rather than from insertion.
        assertEquals(listOf("Offline", "Owned"), dao.observeAllMovies().first().map { it.metadata?.title })
        assertEquals(5_000L, dao.observeLogicalMediaItemById(owned, "u2").first()?.userState?.resumePositionMs)
        // With a null user no state row is joined, even though the item has two.
        assertNull(dao.observeLogicalMediaItemById(owned, null).first()?.userState)
    }

    /**
     * Only u1 hides the movie, yet observeAllMovies, which takes no user, drops it too. u2's
     * listing still has both movies.
     */
    @Test
    fun hiddenItemsLeaveTheListingsUntilTheStateIsClearedAgain() = runBlocking {
        val kept = item(MediaItemType.MOVIE, "Kept")
        val hidden = item(MediaItemType.MOVIE, "Hidden")
        state("u1", hidden, hidden = true)

        assertEquals(listOf(kept), dao.observeAllMovies().first().map { it.item.id })
        assertEquals(listOf(kept), dao.observeAllLogicalMediaItems("u1").first().map { it.item.id })
        // Compared as a set because this listing's order is not asserted.
        assertEquals(setOf(kept, hidden), dao.observeAllLogicalMediaItems("u2").first().map { it.item.id }.toSet())
        val listed = dao.observeHiddenItems().first().single()
        assertEquals(hidden, listed.item.id)
        assertEquals("u1", listed.userState?.userId)
        assertTrue(listed.userState!!.isHidden)

        // Replaces u1's row with isHidden = 0; the next assertions check that this alone brings
        // the movie back.
        state("u1", hidden, hidden = false)

        assertEquals(setOf(kept, hidden), dao.observeAllMovies().first().map { it.item.id }.toSet())
        assertTrue(dao.observeHiddenItems().first().isEmpty())
    }

    /**
     * "Gone" has two offline files, while "Partly" has one file offline and one online. "No Files"
     * has no files at all. Of the show, only the episode gets an offline file, so the expected
     * result is exactly "Gone" and the episode.
     */
    @Test
    fun unavailableItemsAreMoviesAndEpisodesWhoseFilesAreAllOffline() = runBlocking {
        val gone = item(MediaItemType.MOVIE, "Gone")
        file(gone, "gone-1.mkv", available = false, unavailableSince = 1_000)
        file(gone, "gone-2.mkv", available = false, unavailableSince = 3_000)
        val partly = item(MediaItemType.MOVIE, "Partly")
        file(partly, "partly-1.mkv", available = false, unavailableSince = 2_000)
        file(partly, "partly-2.mkv")
        item(MediaItemType.MOVIE, "No Files")
        val show = item(MediaItemType.SHOW, "The Show")
        val episode = item(MediaItemType.EPISODE, "Pilot", parentId = show, season = 1, episode = 1)
        file(episode, "s01e01.mkv", available = false, unavailableSince = 500)

        val unavailable = dao.observeUnavailableItems().first()

        assertEquals(listOf(gone, episode), unavailable.map { it.item.id })
        assertEquals(listOf("gone-1.mkv", "gone-2.mkv"), unavailable[0].files.map { it.filename })
        // 3_000 is the later of the two files' unavailableSince values 1_000 and 3_000, so the row
        // carries the newest timestamp, not the oldest.
        assertEquals(3_000L, unavailable[0].unavailableSince)
        assertEquals("The Show", unavailable[1].parentMetadata?.title)
        assertEquals("Pilot", unavailable[1].metadata?.title)
    }

    /**
     * Four movies cover the cases. "Unmatched" has a fetch attempt, no tmdbId and a file.
     * "Matched" has a tmdbId, and "Not Tried" was never attempted. "No Files" was attempted but
     * has no file. single() fails if any item other than "Unmatched" is listed.
     */
    @Test
    fun itemsWithoutMetadataAreFailedLookupsThatStillHaveFiles() = runBlocking {
        val unmatched = item(MediaItemType.MOVIE, "Unmatched", fetchAttemptAt = 1_000)
        file(unmatched, "unmatched.mkv")
        val matched = item(MediaItemType.MOVIE, "Matched", tmdbId = 42, fetchAttemptAt = 1_000)
        file(matched, "matched.mkv")
        val notTried = item(MediaItemType.MOVIE, "Not Tried")
        file(notTried, "not-tried.mkv")
        item(MediaItemType.MOVIE, "No Files", fetchAttemptAt = 1_000)

        val listed = dao.observeItemsWithoutMetadata().first().single()

        assertEquals(unmatched, listed.item.id)
        assertEquals("Unmatched", listed.metadata?.title)
        assertEquals(listOf("unmatched.mkv"), listed.files.map { it.filename })
    }

    /**
     * u1 has a movie at 60_000 ms and has finished E1. u2 has finished E2, which must not count
     * for u1. So u1's row is the movie, followed by E2 as the episode after E1. E3 is not listed.
     */
    @Test
    fun continueWatchingPutsTheUsersStartedItemsBeforeTheNextEpisodes() = runBlocking {
        val movie = item(MediaItemType.MOVIE, "Half Seen")
        val show = item(MediaItemType.SHOW, "The Show")
        val e1 = item(MediaItemType.EPISODE, "E1", parentId = show, season = 1, episode = 1)
        val e2 = item(MediaItemType.EPISODE, "E2", parentId = show, season = 1, episode = 2)
        item(MediaItemType.EPISODE, "E3", parentId = show, season = 1, episode = 3)
        state("u1", movie, resumeMs = 60_000, playedAt = 100)
        state("u1", e1, completed = true, playedAt = 200)
        state("u2", e2, completed = true, playedAt = 300)

        val rows = dao.getContinueWatchingWithNextEpisodes("u1", limit = 10, minResumeMs = 30_000)

        // The started movie comes before the next episode, as the test name states.
        assertEquals(listOf(movie, e2), rows.map { it.item.id })
        assertEquals("u1", rows[0].userState?.userId)
        assertEquals(listOf(movie), dao.getContinueWatching("u1", 10, 30_000).map { it.item.id })
        // 60_000 is below the 90_000 threshold, so the movie no longer counts as started.
        assertTrue(dao.getContinueWatching("u1", 10, 90_000).isEmpty())
        // u2's only row is a completed episode with no resume position, and even a zero threshold
        // lists nothing.
        assertTrue(dao.getContinueWatching("u2", 10, 0).isEmpty())
    }

    /**
     * A movie and a show share the title "Heat", so each lookup must filter by type to return the
     * right one.
     */
    @Test
    fun syncLookupsMatchOnMetadataTitleYearAndTmdbId() = runBlocking {
        val movie = item(MediaItemType.MOVIE, "Heat", tmdbId = 949, year = 1995)
        val show = item(MediaItemType.SHOW, "Heat", tmdbId = 7)

        assertEquals(movie, dao.findMovieByTitleAndYear("Heat", 1995)?.id)
        // A null year matches the movie whatever its year, while 1996 matches nothing.
        assertEquals(movie, dao.findMovieByTitleAndYear("Heat", null)?.id)
        assertNull(dao.findMovieByTitleAndYear("Heat", 1996))
        assertEquals(show, dao.findShowByTitle("Heat")?.id)
        // The lowercase "heat" still finds the show stored as "Heat".
        assertEquals(show, dao.findShowByNormalizedTitle("heat")?.id)
        assertEquals(show, dao.findShowIdByTmdbId(7))
        assertEquals(movie, dao.findMovieIdByTmdbId(949))
        // Only the show appears among the show titles, and only the movie with its tmdbId 949
        // among the enriched movies.
        assertEquals(listOf(ShowTitleRow(show, "Heat")), dao.getAllShowTitles())
        assertEquals(listOf(TmdbIdRow(movie, 949)), dao.getAllEnrichedMovies())
    }

    /**
     * "Kept" has an episode with a file, while "Emptied" has one episode without any file.
     */
    @Test
    fun orphanCleanupDropsEpisodesWithoutFilesAndThenEmptyShows() = runBlocking {
        val kept = item(MediaItemType.SHOW, "Kept")
        val keptEpisode = item(MediaItemType.EPISODE, "K1", parentId = kept, season = 1, episode = 1)
        file(keptEpisode, "k1.mkv")
        val emptied = item(MediaItemType.SHOW, "Emptied")
        item(MediaItemType.EPISODE, "E1", parentId = emptied, season = 1, episode = 1)

        // Episodes without files are deleted first, so "Emptied" is empty by the time the show
        // cleanup runs, which is the order the test name describes.
        dao.deleteOrphanedItems()
        dao.deleteOrphanedShows()

        assertEquals(setOf(kept, keptEpisode), dao.getAllOnce().map { it.id }.toSet())
    }
}
