package com.welsaza.tv.ui.settings

import android.app.Application
import android.os.Looper
import androidx.datastore.preferences.core.edit
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.data.repository.dataStore
import com.welsaza.tv.source.trakt.TraktEventLogger
import com.welsaza.tv.source.trakt.TraktRepository
import com.welsaza.tv.source.trakt.TraktStandIn
import com.welsaza.tv.source.trakt.traktApi
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConnectTraktViewModelTest {

    private val context: Application = RuntimeEnvironment.getApplication()
    private lateinit var prefs: UserPreferencesRepository

    @Before
    fun setUp() = runBlocking {
        context.dataStore.edit { it.clear() }
        prefs = UserPreferencesRepository(context)
    }

    private fun viewModel(): ConnectTraktViewModel {
        val api = traktApi()
        return ConnectTraktViewModel(api, TraktRepository(api, prefs, TraktEventLogger(context)), prefs)
    }

    /** Runs the main looper (where viewModelScope's delays and replies land) a second at a time. */
    private fun ConnectTraktViewModel.runFor(seconds: Long) {
        repeat(seconds.toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            Thread.sleep(20)
        }
    }

    private fun ConnectTraktViewModel.awaitState(done: (ConnectTraktUiState) -> Boolean): ConnectTraktUiState {
        val deadline = System.currentTimeMillis() + 15_000
        while (!done(uiState.value)) {
            check(System.currentTimeMillis() < deadline) { "state stayed ${uiState.value}" }
            runFor(1)
        }
        return uiState.value
    }

    @Test
    fun unapprovedCodeKeepsPollingAndTheApprovedCodeConnects() = TraktStandIn().use { standIn ->
        val vm = viewModel()
        val shown = vm.awaitState { it !is ConnectTraktUiState.Loading } as ConnectTraktUiState.ShowQrCode
        assertEquals("https://trakt.tv/activate", shown.verificationUrl)

        // Six polls at the 5 s interval, each answered "pending".
        vm.runFor(30)
        assertEquals(shown, vm.uiState.value)
        assertFalse(runBlocking { prefs.isTraktConnected.first() })

        assertEquals(200, standIn.approve(shown.userCode))
        assertEquals(ConnectTraktUiState.Success("sample-viewer"), vm.awaitState { it !is ConnectTraktUiState.ShowQrCode })
        runBlocking {
            assertTrue(prefs.isTraktConnected.first())
            assertEquals("sample-viewer", prefs.getTraktUsername.first())
            assertTrue(prefs.getTraktTokenExpiresAt.first()!! > System.currentTimeMillis() / 1000)
        }
    }

    @Test
    fun codeThatExpiresUnapprovedSaysSo() = TraktStandIn("--trakt-code-expiry", "1").use {
        val vm = viewModel()
        vm.awaitState { it is ConnectTraktUiState.ShowQrCode }
        Thread.sleep(1_100)

        assertEquals(ConnectTraktUiState.Expired, vm.awaitState { it !is ConnectTraktUiState.ShowQrCode })
        assertFalse(runBlocking { prefs.isTraktConnected.first() })
    }
}
