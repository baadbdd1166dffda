package com.welsaza.tv

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.test.platform.app.InstrumentationRegistry
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.welsaza.tv.data.db.AppDatabase
import com.welsaza.tv.data.db.entities.MediaItem
import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.data.db.entities.MediaMetadataV2
import com.welsaza.tv.data.db.entities.SourceInstance
import com.welsaza.tv.data.db.entities.User
import com.welsaza.tv.data.db.entities.SourceType
import com.welsaza.tv.data.repository.UserPreferencesRepository
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** Jobs U1, U2, B1, D11: the app as the launcher starts it, through WelsazaApp, MainActivity and AppNav. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class MainActivityStartTest {

    private val db get() = AppDatabase.getInstance(RuntimeEnvironment.getApplication())

    // One flow, as a user meets it: AppDatabase keeps its instance for the whole test class.
    @Test
    fun firstStartThenALinkToATitleTheTopBarAndTwoProfiles() {
        val first = launch()
        assertTrue(screenTexts(first).toString(), "Your media. Your sources.\nOne cinematic library." in screenTexts(first))
        assertEquals(1, runBlocking { db.userDao().getCount() })
        press(first, KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(screenTexts(first).toString(), screenTexts(first).containsAll(listOf("Dropbox", "Real-Debrid")))
        press(first, KeyEvent.KEYCODE_DPAD_DOWN)
        press(first, KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(screenTexts(first).toString(), "Connect your Real-Debrid account" in screenTexts(first))

        val id = runBlocking {
            db.sourceInstanceDao().insert(SourceInstance(id = "local", sourceType = SourceType.LOCAL, displayName = "USB"))
            db.mediaItemDao().insert(MediaItem(type = MediaItemType.MOVIE)).also {
                db.mediaMetadataV2Dao().insert(MediaMetadataV2(mediaItemId = it, title = "Linked Movie", releaseYear = 2001))
            }
        }
        val linked = launch(Intent(Intent.ACTION_VIEW, Uri.parse("welsaza://details/$id")))
        assertTrue(screenTexts(linked).toString(), "Linked Movie" in screenTexts(linked))
        // D1: the page opens on its play button.
        assertEquals(listOf("Watch Now"), focusedTexts(linked))

        // B1: a start with a source lands on the dashboard under the top bar; the D-pad moves up
        // to the bar and along its pills.
        val home = launch()
        assertTrue(screenTexts(home).toString(), screenTexts(home).containsAll(listOf("Home", "Movies", "TV Shows")))
        press(home, KeyEvent.KEYCODE_DPAD_UP)
        assertEquals(listOf("Home"), focusedTexts(home))
        press(home, KeyEvent.KEYCODE_DPAD_RIGHT)
        assertEquals(listOf("Movies"), focusedTexts(home))

        // With two profiles, a start more than an hour after the last sync asks who is watching.
        val prefs = UserPreferencesRepository(RuntimeEnvironment.getApplication())
        repeat(30) { if (runBlocking { prefs.getLastSyncRefresh.first() } == null) settle(100) }
        runBlocking {
            db.userDao().insert(User(id = "second", displayName = "Sam"))
            prefs.setLastSyncRefresh(0)
        }
        val second = launch()
        assertTrue(screenTexts(second).toString(), "Who's watching?" in screenTexts(second))
    }

    private var running: ActivityController<MainActivity>? = null

    /** Starts the activity as the launcher does, after closing the one a previous launch left running. */
    private fun launch(intent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)): Activity {
        running?.pause()?.stop()?.destroy()
        // A TV has no touch screen: it starts out of touch mode, so focus is shown and keys reach it.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        running = Robolectric.buildActivity(MainActivity::class.java, intent.setPackage("com.welsaza.tv")).setup().windowFocusChanged(true)
        settle(3_000)
        return running!!.get()
    }

    /** A key as the system delivers it, through the window's ViewRootImpl. */
    private fun press(activity: Activity, code: Int) {
        val viewRoot = activity.window.decorView.parent
        val dispatch = viewRoot.javaClass.getMethod("dispatchInputEvent", android.view.InputEvent::class.java)
        val now = SystemClock.uptimeMillis()
        dispatch.invoke(viewRoot, KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0))
        dispatch.invoke(viewRoot, KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0))
        settle(1_000)
    }

    /** Runs the main looper through [ms] of app time, giving Room's threads real time to answer. */
    private fun settle(ms: Long) = repeat((ms / 100).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(40)
    }

    private fun roots(view: View): List<ViewRootForTest> =
        (if (view is ViewRootForTest) listOf(view) else emptyList()) +
            (if (view is ViewGroup) (0 until view.childCount).flatMap { roots(view.getChildAt(it)) } else emptyList())

    private fun screenTexts(activity: Activity): List<String> {
        return roots(activity.window.decorView).flatMap { root ->
            root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false)
                .flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
        }
    }

    private fun focusedTexts(activity: Activity): List<String> = roots(activity.window.decorView).flatMap { root ->
        root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
            .filter { it.config.getOrNull(SemanticsProperties.Focused) == true }
            .flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
    }
}
