package com.welsaza.tv.ui.settings

import android.view.KeyEvent
import com.welsaza.tv.TvScreen
import com.welsaza.tv.data.db.AppDatabase
import com.welsaza.tv.data.db.entities.ConnectionStatus
import com.welsaza.tv.data.db.entities.SourceInstance
import com.welsaza.tv.data.db.entities.SourceType
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.source.CloudStandIn
import com.welsaza.tv.source.DebridStandIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Settings from the start. Job SRC10: Settings › Sources › an expired Real-Debrid source's panel › Reconnect opens its connect screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class SourceReconnectTest {

    @Test
    fun anExpiredSourceReconnectsFromItsPanel() {
        val standIn = DebridStandIn()
        try {
            val app = RuntimeEnvironment.getApplication()
            runBlocking {
                // A key the service no longer takes: the source's last check failed.
                UserPreferencesRepository(app).saveRealDebridApiKey("REVOKEDKEY")
                AppDatabase.getInstance(app).sourceInstanceDao().insert(SourceInstance(id = "realdebrid",
                    sourceType = SourceType.REALDEBRID, displayName = "Real-Debrid", lastConnectionStatus = ConnectionStatus.FAILED))
            }
            TvScreen.launch()
            // Up to the top bar, along to Settings; into the Sources pane, down to Real-Debrid; its panel's Reconnect.
            val keys = listOf(KeyEvent.KEYCODE_DPAD_UP) + List(6) { KeyEvent.KEYCODE_DPAD_RIGHT } +
                listOf(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT) +
                List(4) { KeyEvent.KEYCODE_DPAD_DOWN } + KeyEvent.KEYCODE_DPAD_CENTER +
                List(3) { KeyEvent.KEYCODE_DPAD_DOWN } + KeyEvent.KEYCODE_DPAD_CENTER
            keys.forEach(TvScreen::press)
            assertTrue(TvScreen.texts().toString(), "Connect your Real-Debrid account" in TvScreen.texts())
        } finally {
            standIn.stop()
        }
    }

    /** Job ST7: Back from a Library items page (hidden items) gives the focus back to its row in the Library pane. */
    @Test
    fun backFromAnItemsPageReturnsToItsRowInTheLibraryPane() {
        val standIn = DebridStandIn()
        try {
            runBlocking {
                AppDatabase.getInstance(RuntimeEnvironment.getApplication()).sourceInstanceDao().insert(
                    SourceInstance(id = "realdebrid", sourceType = SourceType.REALDEBRID, displayName = "Real-Debrid"))
            }
            TvScreen.launch()
            // Settings; down into the rail to Library; into its pane, down to Hidden items, open it.
            val keys = listOf(KeyEvent.KEYCODE_DPAD_UP) + List(6) { KeyEvent.KEYCODE_DPAD_RIGHT } + KeyEvent.KEYCODE_DPAD_CENTER +
                List(2) { KeyEvent.KEYCODE_DPAD_DOWN } + KeyEvent.KEYCODE_DPAD_CENTER + KeyEvent.KEYCODE_DPAD_RIGHT +
                List(6) { KeyEvent.KEYCODE_DPAD_DOWN } + KeyEvent.KEYCODE_DPAD_CENTER
            keys.forEach(TvScreen::press)
            assertTrue(TvScreen.texts().toString(), "No hidden items in this category." in TvScreen.texts())
            TvScreen.press(KeyEvent.KEYCODE_BACK)
            assertEquals(listOf("Hidden items", "0 items"), TvScreen.texts(focusedOnly = true))
        } finally {
            standIn.stop()
        }
    }

    /** Job SRC6: Google Drive's pairing expires unsubmitted; Center alone on its view starts a new one. */
    @Test
    fun anExpiredGoogleDrivePairingIsRetriedWithCenter() = CloudStandIn("--pairing-expiry", "1").use {
        runBlocking {
            AppDatabase.getInstance(RuntimeEnvironment.getApplication()).sourceInstanceDao().insert(
                SourceInstance(id = "realdebrid", sourceType = SourceType.REALDEBRID, displayName = "Real-Debrid"))
        }
        TvScreen.launch()
        // Settings; into the Sources pane, down to Google Drive, open it; its first poll after the session's life.
        val keys = listOf(KeyEvent.KEYCODE_DPAD_UP) + List(6) { KeyEvent.KEYCODE_DPAD_RIGHT } +
            listOf(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT) +
            List(3) { KeyEvent.KEYCODE_DPAD_DOWN } + KeyEvent.KEYCODE_DPAD_CENTER
        keys.forEach(TvScreen::press)
        TvScreen.settle(6_000)
        assertTrue(TvScreen.texts().toString(), "Session expired. Please try again." in TvScreen.texts())
        TvScreen.press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(TvScreen.texts().toString(), "tvapp.example/pair/google-drive" in TvScreen.texts())
    }
}
