/*
 * Checks that a stop by a non-admin profile reaches Trakt's watched history only after the
 * scrobble-all-users preference is turned on. TraktStandIn points the API host at a local server
 * while `use` runs. The scrobbler is built over an in-memory Room database, the shared DataStore
 * and a WorkManager, and the session is connected through the device-code flow. The test then
 * reads the watched movies through TraktRepository after each onStop. The same stop is sent twice,
 * so the final count of exactly one play also shows that the refused first stop added nothing.
 */
package com.welsaza.tv.source.trakt

import android.app.Application
import androidx.datastore.preferences.core.edit
import androidx.room.Room
import androidx.work.Configuration
import androidx.work.WorkManager
import com.google.gson.Gson
import com.welsaza.tv.data.db.AppDatabase
import com.welsaza.tv.data.db.entities.MediaItem
import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.data.db.entities.MediaMetadataV2
import com.welsaza.tv.data.db.entities.User
import com.welsaza.tv.data.db.models.LogicalMediaItem
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.data.repository.UserRepository
import com.welsaza.tv.data.repository.UserSessionRepository
import com.welsaza.tv.data.repository.dataStore
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TraktScrobblerTest {

    private val context: Application = RuntimeEnvironment.getApplication()

    /** T6: a profile that is not an admin scrobbles only once "Scrobble all profiles' activity" is on. */
    @Test
    fun otherProfilesScrobbleOnlyWhenAllProfilesAreOptedIn() = TraktStandIn().use { standIn ->
        runBlocking {
            // Clearing the shared DataStore first keeps values written by an earlier test in the
            // same process from deciding the outcome.
            context.dataStore.edit { it.clear() }
            val prefs = UserPreferencesRepository(context)
            val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).allowMainThreadQueries().build()
            // kid is stored with isAdmin = false and is then made the active user, so kid is the
            // profile whose stops are judged.
            db.userDao().insert(User(id = "kid", displayName = "Kid", isAdmin = false))
            prefs.setActiveUserId("kid")
            val session = UserSessionRepository(UserRepository(db.userDao(), db.userSettingsDao()), prefs, CoroutineScope(Dispatchers.IO))
            // The session loads the active user on Dispatchers.IO, so this waits for it; otherwise
            // the first onStop could run before the scrobbler can see who is watching.
            session.currentUser.first { it != null }
            // WorkManager can be initialized only once per process, so the guard lets later tests
            // in the same JVM reuse the first setup; the single-thread executor gives its work a
            // real thread.
            if (!WorkManager.isInitialized()) WorkManager.initialize(context, Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).build())
            val api = traktApi()
            val log = TraktEventLogger(context)
            val repository = TraktRepository(api, prefs, log)
            val scrobbler = TraktScrobbler(repository, prefs, session, db.traktScrobbleEventDao(), WorkManager.getInstance(context), Gson(), log)
            // tmdbId 27205 is the key that both assertions below use to find this movie in the
            // watched list.
            val inception = LogicalMediaItem(
                MediaItem(id = 7, type = MediaItemType.MOVIE),
                MediaMetadataV2(mediaItemId = 7, title = "Inception", tmdbId = 27205, releaseYear = 2010),
                null,
            )
            // A stored session is in place before either stop, so the first refusal can only come
            // from the profile rule, not from a missing connection.
            connectTrakt(standIn, api, prefs)

            // The preference is still off, so this stop by a non-admin must leave no entry for the
            // movie on the server.
            scrobbler.onStop(inception, 95f)
            assertNull(repository.getWatchedMovies()!!.firstOrNull { it.movie.ids.tmdb == 27205L })

            prefs.setTraktScrobbleAllUsers(true)
            scrobbler.onStop(inception, 95f)
            // single fails if the movie is listed twice, and plays = 1 shows that only this second
            // stop was recorded.
            assertEquals(1, repository.getWatchedMovies()!!.single { it.movie.ids.tmdb == 27205L }.plays)
            db.close()
        }
    }
}
