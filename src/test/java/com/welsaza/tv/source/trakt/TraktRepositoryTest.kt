/*
 * Drives TraktRepository through traktApi() against a TraktStandIn that is opened before each test
 * and closed after it. The tests cover scrobbles, token refresh, a revoked refresh token, the
 * health check and the debug log. connectTrakt stores a session in prefs, which the repository
 * reads on each call. TraktEventLogger records each event, and the assertions read them back
 * through entries. setUp clears the shared DataStore first, so a session left by another test
 * cannot make a call look connected.
 */
package com.welsaza.tv.source.trakt

import android.app.Application
import android.os.Looper
import androidx.datastore.preferences.core.edit
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.data.repository.dataStore
import com.welsaza.tv.network.TraktIds
import com.welsaza.tv.network.TraktScrobbleMovie
import com.welsaza.tv.network.TraktScrobbleRequest
import com.welsaza.tv.ui.debug.PasteUploadState
import com.welsaza.tv.ui.debug.TraktDebugLogViewModel
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.HttpException

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TraktRepositoryTest {

    private val context: Application = RuntimeEnvironment.getApplication()
    private lateinit var standIn: TraktStandIn
    private lateinit var prefs: UserPreferencesRepository
    private lateinit var log: TraktEventLogger
    /**
     * api is created by the field initialiser, before setUp constructs that test's TraktStandIn,
     * and it is only called after setUp.
     */
    private val api = traktApi()
    private lateinit var repository: TraktRepository

    @Before
    fun setUp() = runBlocking {
        standIn = TraktStandIn()
        context.dataStore.edit { it.clear() }
        prefs = UserPreferencesRepository(context)
        log = TraktEventLogger(context)
        repository = TraktRepository(api, prefs, log)
    }

    @After
    fun tearDown() = standIn.close()

    /**
     * The tests pass progress 2 for an early START and 93 for a STOP late enough to count as a
     * play.
     */
    private fun inception(progress: Float) = TraktScrobbleRequest(
        movie = TraktScrobbleMovie(title = "Inception", year = 2010, ids = TraktIds(tmdb = 27205)),
        progress = progress,
        appVersion = "1.6.3",
    )

    private fun messages() = log.entries.value.map { it.message }

    @Test
    fun scrobbleStartAndStopReachTraktAndTheStopIsWatched() = runBlocking {
        // With no stored session the call returns NotConnected; connectTrakt comes only after this
        // check.
        assertEquals(TraktCallResult.NotConnected, repository.scrobble(TraktScrobbleAction.START, inception(2f)))
        connectTrakt(standIn, api, prefs)

        assertEquals(TraktCallResult.Success, repository.scrobble(TraktScrobbleAction.START, inception(2f)))
        assertEquals(TraktCallResult.Success, repository.scrobble(TraktScrobbleAction.STOP, inception(93f)))

        // The single STOP at 93 must leave exactly one play on the movie with this tmdb id.
        val watched = repository.getWatchedMovies()!!.single { it.movie.ids.tmdb == 27205L }
        assertEquals(1, watched.plays)
    }

    @Test
    fun tokenCloseToExpiryIsRefreshedAndTheOldOneStopsWorking() = runBlocking {
        connectTrakt(standIn, api, prefs)
        val oldToken = prefs.getTraktAccessToken.first()!!
        val nowSecs = System.currentTimeMillis() / 1000
        // The expiry is set 600 s from now, and the next call is expected to refresh the token
        // first.
        prefs.updateTraktTokens(oldToken, prefs.getTraktRefreshToken.first()!!, nowSecs + 600)

        // Movies and shows together number 2 for this account, so both calls succeed after the
        // refresh.
        assertEquals(2, repository.getWatchedMovies()!!.size + repository.getWatchedShows()!!.size)

        val newToken = prefs.getTraktAccessToken.first()!!
        assertNotEquals(oldToken, newToken)
        // The new expiry must lie more than six hours (21_600 s) ahead.
        assertTrue(prefs.getTraktTokenExpiresAt.first()!! > nowSecs + 21_600)
        // runCatching captures the HttpException thrown by Retrofit; a 401 shows the old token no
        // longer works.
        assertEquals(401, runCatching { api.getUserSettings("Bearer $oldToken") }.exceptionOrNull().let { (it as HttpException).code() })
        assertTrue(messages().any { it.startsWith("Token refresh SUCCESS") })
    }

    @Test
    fun revokedRefreshClearsTheSession() = runBlocking {
        // The session uses a refresh token named revoked-refresh and an expiry 600 s ahead, so the
        // first call tries a refresh and is refused.
        prefs.saveTraktSession("stale-access", "revoked-refresh", System.currentTimeMillis() / 1000 + 600, "sample-viewer", null)

        assertEquals(TraktCallResult.NotConnected, repository.scrobble(TraktScrobbleAction.START, inception(2f)))

        assertFalse(prefs.isTraktConnected.first())
        assertNull(prefs.getTraktRefreshToken.first())
        assertTrue(messages().any { it.startsWith("SESSION CLEARED: trigger=bearer_refresh_revoked") })
    }

    @Test
    fun healthCheckConfirmsTheSessionAndStaysQuietWhileFresh() = runBlocking {
        assertEquals(TraktHealthResult.NotConnected, repository.checkHealth())
        connectTrakt(standIn, api, prefs)

        // The first call probes the server. The second, made while the result is still fresh,
        // returns Healthy with no new probe line, which the unchanged count checks.
        assertEquals(TraktHealthResult.Healthy, repository.checkHealthIfStale())
        val probes = messages().count { it == "Health check: probing /users/settings" }
        assertEquals(TraktHealthResult.Healthy, repository.checkHealthIfStale())
        assertEquals(probes, messages().count { it == "Health check: probing /users/settings" })
    }

    @Test
    fun activityLogListsTheEventsAndUploadsThem() {
        runBlocking {
            connectTrakt(standIn, api, prefs)
            repository.checkHealth()
            // An expiry of 0 forces the next call to refresh with the revoked token, which clears
            // the session.
            prefs.updateTraktTokens("stale-access", "revoked-refresh", 0)
            repository.getWatchedMovies()
        }
        // The view model is built on the same logger, so it lists the events recorded above.
        val model = TraktDebugLogViewModel(log)
        assertEquals(
            listOf(
                "Health check: probing /users/settings",
                "Health check: HEALTHY (user=@sample-viewer)",
                "Token refresh rejected as revoked (HTTP 401)",
                "SESSION CLEARED: trigger=bearer_refresh_revoked httpCode=-1",
            ),
            model.entries.value.map { it.message.substringBefore(" secsToExpiry") },
        )

        // The file is written off the caller's thread; wait for the last line.
        val deadline = System.currentTimeMillis() + 5_000
        while (!model.readFormattedLog().contains("SESSION CLEARED") && System.currentTimeMillis() < deadline) Thread.sleep(20)
        model.uploadToPaste()
        // The upload loop gets the log deadline plus five more seconds, and it idles the main
        // looper so the upload state can change.
        while (model.uploadState.value !is PasteUploadState.Success && System.currentTimeMillis() < deadline + 5_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        val url = (model.uploadState.value as PasteUploadState.Success).url
        assertTrue(url, url.startsWith("https://dpaste.org/"))
        // standIn.paste fetches the uploaded text, so the test checks that the log content,
        // including the error line, arrived.
        val pasted = standIn.paste(url)
        assertTrue(pasted, pasted.contains("ERROR TraktRepository") && pasted.contains("SESSION CLEARED"))
    }
}
