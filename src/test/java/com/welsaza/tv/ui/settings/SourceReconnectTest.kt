package com.welsaza.tv.ui.settings

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.test.platform.app.InstrumentationRegistry
import com.welsaza.tv.MainActivity
import com.welsaza.tv.data.db.AppDatabase
import com.welsaza.tv.data.db.entities.ConnectionStatus
import com.welsaza.tv.data.db.entities.SourceInstance
import com.welsaza.tv.data.db.entities.SourceType
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.source.DebridStandIn
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowViewRootImpl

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
            launch()
            // Up to the top bar, along to Settings; into the Sources pane, down to Real-Debrid; its panel's Reconnect.
            val keys = listOf(KeyEvent.KEYCODE_DPAD_UP) + List(6) { KeyEvent.KEYCODE_DPAD_RIGHT } +
                listOf(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT) +
                List(4) { KeyEvent.KEYCODE_DPAD_DOWN } + KeyEvent.KEYCODE_DPAD_CENTER +
                List(3) { KeyEvent.KEYCODE_DPAD_DOWN } + KeyEvent.KEYCODE_DPAD_CENTER
            keys.forEach(::press)
            assertTrue(texts().toString(), "Connect your Real-Debrid account" in texts())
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
            launch()
            // Settings; down into the rail to Library; into its pane, down to Hidden items, open it.
            val keys = listOf(KeyEvent.KEYCODE_DPAD_UP) + List(6) { KeyEvent.KEYCODE_DPAD_RIGHT } + KeyEvent.KEYCODE_DPAD_CENTER +
                List(2) { KeyEvent.KEYCODE_DPAD_DOWN } + KeyEvent.KEYCODE_DPAD_CENTER + KeyEvent.KEYCODE_DPAD_RIGHT +
                List(6) { KeyEvent.KEYCODE_DPAD_DOWN } + KeyEvent.KEYCODE_DPAD_CENTER
            keys.forEach(::press)
            assertTrue(texts().toString(), "No hidden items in this category." in texts())
            press(KeyEvent.KEYCODE_BACK)
            assertEquals(listOf("Hidden items", "0 items"), texts(focusedOnly = true))
        } finally {
            standIn.stop()
        }
    }

    private fun launch() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER).setPackage("com.welsaza.tv")).setup().windowFocusChanged(true)
        // Frames every 16 ms, as on a display, so an endless animation (a loading skeleton) leaves the looper idle.
        ShadowChoreographer.setPostFrameCallbackDelay(16)
        settle(3_000)
    }

    @Suppress("UNCHECKED_CAST")
    private fun windows(): List<View> = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        .let { it.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(it) as List<View> }

    /** A key as the system delivers it, to the newest window (the panel's popup once it opens). */
    private fun press(code: Int) {
        val top = windows().last()
        val viewRoot = top.parent
        if (!top.hasWindowFocus()) Shadow.extract<ShadowViewRootImpl>(viewRoot).callWindowFocusChanged(true)
        val dispatch = viewRoot.javaClass.getMethod("dispatchInputEvent", android.view.InputEvent::class.java)
        val now = SystemClock.uptimeMillis()
        dispatch.invoke(viewRoot, KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0))
        dispatch.invoke(viewRoot, KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0))
        settle(1_000)
    }

    /** App time in steps of 100 ms; each lays the Compose views out, as a display's draw would (Robolectric draws nothing). */
    private fun settle(ms: Long) = repeat((ms / 100).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        windows().flatMap { roots(it) }.forEach { it.view.javaClass.getMethod("measureAndLayout", Boolean::class.javaPrimitiveType).invoke(it.view, true) }
        Thread.sleep(40)
    }

    /** The texts on screen; with [focusedOnly], those of the focused element. */
    private fun texts(focusedOnly: Boolean = false): List<String> = windows().filterIsInstance<android.view.ViewGroup>().flatMap { roots(it) }.flatMap { root ->
        root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = focusedOnly)
            .filter { !focusedOnly || it.config.getOrNull(SemanticsProperties.Focused) == true }
            .flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
    }

    private fun roots(view: View): List<ViewRootForTest> =
        (if (view is ViewRootForTest) listOf(view) else emptyList()) +
            (if (view is android.view.ViewGroup) (0 until view.childCount).flatMap { roots(view.getChildAt(it)) } else emptyList())
}
