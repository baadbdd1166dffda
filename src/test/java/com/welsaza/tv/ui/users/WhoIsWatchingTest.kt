package com.welsaza.tv.ui.users

import android.view.Choreographer
import android.view.KeyEvent
import android.view.ViewGroup
import com.welsaza.tv.TvScreen
import com.welsaza.tv.data.db.AppDatabase
import com.welsaza.tv.data.db.entities.SourceInstance
import com.welsaza.tv.data.db.entities.SourceType
import com.welsaza.tv.data.db.entities.User
import com.welsaza.tv.data.repository.UserPreferencesRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Job U3 from the top bar: its profile pill opens "Who's watching?"; picking the other profile makes it the active one. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class WhoIsWatchingTest {

    @Test
    fun theTopBarOpensWhoIsWatchingAndThePickedProfileBecomesActive() {
        val app = RuntimeEnvironment.getApplication()
        val prefs = UserPreferencesRepository(app)
        runBlocking {
            val db = AppDatabase.getInstance(app)
            db.sourceInstanceDao().insert(SourceInstance(id = "local", sourceType = SourceType.LOCAL, displayName = "USB"))
            db.userDao().insert(User(id = "ada", displayName = "Ada", isAdmin = true))
            db.userDao().insert(User(id = "sam", displayName = "Sam"))
            prefs.setActiveUserId("ada")
            // A sync a minute ago: the start keeps Ada and opens the dashboard.
            prefs.setLastSyncRefresh(System.currentTimeMillis() - 60_000)
        }
        val activity = TvScreen.launch().get()
        // As a display draws each frame, the screen is laid out every frame, whether or not it has recomposed yet.
        val compose = (activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).getChildAt(0)
        Choreographer.getInstance().postFrameCallback(object : Choreographer.FrameCallback {
            override fun doFrame(frameTimeNanos: Long) {
                compose.javaClass.getMethod("measureAndLayout", Boolean::class.javaPrimitiveType).invoke(compose, true)
                Choreographer.getInstance().postFrameCallback(this)
            }
        })
        // Up to the top bar, along Movies, TV Shows, Sync and Search to Ada's pill.
        (listOf(KeyEvent.KEYCODE_DPAD_UP) + List(5) { KeyEvent.KEYCODE_DPAD_RIGHT }).forEach(TvScreen::press)
        assertTrue(TvScreen.texts(focusedOnly = true).toString(), "Ada" in TvScreen.texts(focusedOnly = true))
        TvScreen.press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(TvScreen.texts().toString(), "Who's watching?" in TvScreen.texts())

        listOf(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER).forEach(TvScreen::press)
        assertEquals("sam", runBlocking { prefs.getActiveUserId.first() })
        // Back on the dashboard, the top bar's pill shows Sam's initial (its name shows when focused).
        assertTrue(TvScreen.texts().toString(), "S" in TvScreen.texts() && "A" !in TvScreen.texts())
    }
}
