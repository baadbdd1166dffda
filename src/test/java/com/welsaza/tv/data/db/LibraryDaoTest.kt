/*
 * Exercises the app's Room DAOs against a fresh in-memory AppDatabase per test, each test
 * inserting rows through the DAOs and asserting what the queries return. The movie helper writes a
 * MediaItem and its MediaMetadataV2 under the returned id, and tests that need users or sources
 * insert those first so rows that point at them have something to reference. Together the tests
 * pin down ordering, filtering by enabled, hidden or parent status, replace-on-upsert, and rows
 * that disappear with the row they belong to.
 */
package com.welsaza.tv.data.db

import android.app.Application
import androidx.room.Room
import org.robolectric.RuntimeEnvironment
import com.welsaza.tv.data.db.entities.CollectionSource
import com.welsaza.tv.data.db.entities.LibraryLayout
import com.welsaza.tv.data.db.entities.ConnectionStatus
import com.welsaza.tv.data.db.entities.MediaCollectionItemV2
import com.welsaza.tv.data.db.entities.MediaCollectionV2
import com.welsaza.tv.data.db.entities.MediaItem
import com.welsaza.tv.data.db.entities.MediaItemCredit
import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.data.db.entities.MediaMetadataV2
import com.welsaza.tv.data.db.entities.MediaUserState
import com.welsaza.tv.data.db.entities.Person
import com.welsaza.tv.data.db.entities.SourceInstance
import com.welsaza.tv.data.db.entities.SourceType
import com.welsaza.tv.data.db.entities.SyncedFolderV2
import com.welsaza.tv.data.db.entities.TraktScrobbleEvent
import com.welsaza.tv.data.db.entities.User
import com.welsaza.tv.data.db.entities.UserSettings
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LibraryDaoTest {
    private lateinit var db: AppDatabase

    @Before
    fun open() {
        // Built with every migration registered, and in memory, so each test starts empty and the
        // close in @After discards it.
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java)
            .addMigrations(*AppDatabaseMigrations.ALL)
            .build()
    }

    @After
    fun close() = db.close()

    /**
     * Inserts the item first because the metadata row is keyed by the id that insert returns; a
     * parentId makes the movie a child of another item, as the trailer below is.
     */
    private suspend fun movie(title: String, year: Int, parentId: Long? = null): Long {
        val id = db.mediaItemDao().insert(MediaItem(type = MediaItemType.MOVIE, parentId = parentId))
        db.mediaMetadataV2Dao().insert(MediaMetadataV2(mediaItemId = id, title = title, releaseYear = year))
        return id
    }

    @Test
    fun sourcesListOnlyEnabledOnesAndKeepTheirConnectionStatus() = runBlocking {
        val dao = db.sourceInstanceDao()
        dao.insert(SourceInstance(id = "b", sourceType = SourceType.WEBDAV, displayName = "B"))
        dao.insert(SourceInstance(id = "a", sourceType = SourceType.SMB, displayName = "A"))
        dao.insert(SourceInstance(id = "off", sourceType = SourceType.SMB))

        dao.updateIsEnabled("off", false)
        dao.updateConnectionStatus("a", ConnectionStatus.FAILED, 42L, "refused")

        // Expects "a" before "b" although "b" was inserted first, so the order comes from the
        // query, not from insertion; "off" is left out once disabled.
        assertEquals(listOf("a", "b"), dao.getEnabledSources().first().map { it.id })
        val a = dao.getSourceById("a")!!
        // The one status update with time 42 and message "refused" lands in three columns of the
        // same row.
        assertEquals(ConnectionStatus.FAILED, a.lastConnectionStatus)
        assertEquals(42L, a.lastConnectionCheckAt)
        assertEquals("refused", a.lastErrorMessage)
    }

    @Test
    fun deletingASourceDeletesItsSyncedFolders() = runBlocking {
        db.sourceInstanceDao().insert(SourceInstance(id = "s", sourceType = SourceType.SMB))
        db.syncedFolderV2Dao().insert(SyncedFolderV2(id = 7, sourceInstanceId = "s", path = "/Movies", pathLower = "/movies"))

        // Only the source is deleted; the folder pointing at it through sourceInstanceId is
        // expected to go with it.
        db.sourceInstanceDao().delete("s")

        assertNull(db.syncedFolderV2Dao().getById(7))
    }

    @Test
    fun ensureAdminExistsCreatesOneAdminAndSoleUserNeedsExactlyOne() = runBlocking {
        val dao = db.userDao()
        val adminId = dao.ensureAdminExists()

        // A second call returns the existing admin's id instead of adding another user, so the
        // count stays at one.
        assertEquals(adminId, dao.ensureAdminExists())
        assertEquals(1, dao.getCount())
        assertTrue(dao.getUserById(adminId)!!.isAdmin)
        assertEquals(adminId, dao.getSoleUser()?.id)

        dao.insert(User(id = "kid", displayName = "Kid"))
        // With two users getSoleUser yields null, so it answers only when exactly one user exists.
        assertNull(dao.getSoleUser())
        assertEquals(listOf("Admin", "Kid"), dao.getAllUsers().first().map { it.displayName })
    }

    @Test
    fun userSettingsAreReadBackPerUserAndGoWithTheirUser() = runBlocking {
        val adminId = db.userDao().ensureAdminExists()
        db.userDao().insert(User(id = "kid", displayName = "Kid"))
        val dao = db.userSettingsDao()
        dao.insert(UserSettings(userId = adminId, defaultLibraryLayout = LibraryLayout.GRID, autoPlayNext = true))
        dao.insert(UserSettings(userId = "kid", preferredAudioLanguage = "de"))

        assertEquals("de", dao.getSettingsForUser("kid").first()?.preferredAudioLanguage)
        // With both the admin and the kid stored, the current settings read back are the admin's
        // GRID layout and auto-play.
        val current = dao.getCurrentSettings().first()!!
        assertEquals(LibraryLayout.GRID, current.defaultLibraryLayout)
        assertTrue(current.autoPlayNext)

        // Deleting the user row is expected to take that user's settings row with it.
        db.userDao().delete(db.userDao().getUserById("kid")!!)
        assertNull(dao.getSettingsForUserOnce("kid"))
    }

    @Test
    fun userStateIsStoredPerUserAndItem() = runBlocking {
        db.userDao().insert(User(id = "u", displayName = "U"))
        val id = movie("Heat", 1995)
        val dao = db.mediaUserStateDao()

        dao.insert(MediaUserState(userId = "u", mediaItemId = id, resumePositionMs = 60_000L))
        // Upsert on the same user and item replaces the earlier row: the 60000 ms position becomes
        // 90000 ms and the favourite flag is set.
        dao.upsert(MediaUserState(userId = "u", mediaItemId = id, resumePositionMs = 90_000L, isFavourite = true))

        val state = dao.getByUserAndItem("u", id)!!
        assertEquals(90_000L, state.resumePositionMs)
        assertTrue(state.isFavourite)
        assertNull(dao.getByUserAndItem("other", id))
    }

    @Test
    fun collectionListsItsVisibleTopLevelItemsNewestFirstWithMetadata() = runBlocking {
        db.userDao().insert(User(id = "u", displayName = "U"))
        val first = movie("Alien", 1979)
        val second = movie("Aliens", 1986)
        val hidden = movie("Alien 3", 1992)
        val trailer = movie("Aliens - Trailer", 1986, parentId = second)
        // "Alien 3" is hidden through user u's state and the trailer has a parent, so neither
        // should appear in the collection's list.
        db.mediaUserStateDao().insert(MediaUserState(userId = "u", mediaItemId = hidden, isHidden = true))
        val dao = db.mediaCollectionV2Dao()
        val collectionId = dao.insertCollection(
            MediaCollectionV2(collectionSource = CollectionSource.TMDB, tmdbCollectionId = 8091, name = "Alien")
        )
        listOf(first, second, hidden, trailer).forEach { dao.insertCollectionItem(MediaCollectionItemV2(collectionId, it)) }

        val items = dao.observeItemsInCollection(collectionId).first()

        // Newest first by release year: 1986 before 1979.
        assertEquals(listOf("Aliens", "Alien"), items.map { it.metadata?.title })
        assertEquals(collectionId, dao.getCollectionByTmdbId(8091)?.id)
        // Removing "Aliens" from the collection leaves only "Alien" listed.
        dao.removeCollectionItem(collectionId, second)
        assertEquals(listOf(first), dao.observeItemsInCollection(collectionId).first().map { it.item.id })
    }

    @Test
    fun scrobbleQueueIsReadInArrivalOrderAndDrained() = runBlocking {
        val dao = db.traktScrobbleEventDao()
        // Inserted out of time order: the stop event at 200 goes in before the start event at 100.
        val late = dao.insert(TraktScrobbleEvent(action = "stop", payloadJson = "{\"p\":2}", enqueuedAt = 200))
        val early = dao.insert(TraktScrobbleEvent(action = "start", payloadJson = "{\"p\":1}", enqueuedAt = 100))

        dao.incrementAttempt(early)
        dao.deleteById(late)

        val queue = dao.getAll()
        assertEquals(listOf("start"), queue.map { it.action })
        // The single incrementAttempt call leaves the remaining start event with an attemptCount
        // of 1; the stop event was deleted by id.
        assertEquals(1, queue.single().attemptCount)
    }

    @Test
    fun creditsAreReplacedAndListedCastBeforeCrewWithPersonNames() = runBlocking {
        val id = movie("Heat", 1995)
        db.personDao().upsert(listOf(Person(1, "Al Pacino", "/al.jpg", 0), Person(2, "Michael Mann", null, 0)))
        val dao = db.mediaItemCreditDao()
        dao.replaceForItem(id, listOf(MediaItemCredit(mediaItemId = id, personId = 1, character = "Old", job = null, billingOrder = 0)))

        // This second replaceForItem drops the earlier "Old" credit entirely rather than adding to
        // it.
        dao.replaceForItem(id, listOf(
            MediaItemCredit(mediaItemId = id, personId = 2, character = null, job = "Director", billingOrder = 0),
            MediaItemCredit(mediaItemId = id, personId = 1, character = "Hanna", job = null, billingOrder = 0),
        ))

        val credits = dao.observeCreditsForItem(id).first()
        // Both credits have billingOrder 0, so cast before crew decides the order; the names come
        // from the person rows upserted above.
        assertEquals(listOf("Al Pacino" to "Hanna", "Michael Mann" to null), credits.map { it.personName to it.character })
        // Looking up by person id 2 returns only the director's credit.
        assertEquals(listOf(2), dao.getCreditsForPersons(listOf(2)).map { it.personId })
    }
}
