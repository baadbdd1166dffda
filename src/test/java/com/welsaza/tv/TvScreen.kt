package com.welsaza.tv

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.InputDevice
import android.view.KeyEvent
import android.view.View
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.test.platform.app.InstrumentationRegistry
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowViewRootImpl

/** The TV as tests drive it: the launcher starts MainActivity, keys go to the newest window, texts are read from every window. */
object TvScreen {
    private val launched = mutableListOf<ActivityController<MainActivity>>()

    fun launch(): ActivityController<MainActivity> {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER).setPackage("com.welsaza.tv")).setup().windowFocusChanged(true)
        // Frames every 16 ms, as on a display, so an endless animation (a loading skeleton) leaves the looper idle.
        ShadowChoreographer.setPostFrameCallbackDelay(16)
        settle(3_000)
        return controller.also { launched += it }
    }

    /**
     * The TV switched off after a test: its activities end and their last UI work runs. Compose's UI dispatcher
     * posts once for all its waiting work; that post left in the looper that the next test's reset empties would
     * leave the dispatcher waiting for good, and the next test's screen blank.
     */
    fun close() {
        launched.onEach { it.close() }.clear()
        settle(1_000)
    }

    @Suppress("UNCHECKED_CAST")
    private fun windows(): List<View> = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        .let { it.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(it) as List<View> }

    /** The TV's remote, a D-pad device: a text field passes its D-pad keys on to move the focus. */
    private val remote = InputDevice.Builder().setId(1).setName("remote").setSources(InputDevice.SOURCE_DPAD or InputDevice.SOURCE_KEYBOARD).build()

    /** A key of the remote as the system delivers it, to the newest window (a panel's popup once it opens). */
    fun press(code: Int) {
        val top = windows().last()
        val viewRoot = top.parent
        if (!top.hasWindowFocus()) Shadow.extract<ShadowViewRootImpl>(viewRoot).callWindowFocusChanged(true)
        val dispatch = viewRoot.javaClass.getMethod("dispatchInputEvent", android.view.InputEvent::class.java)
        val now = SystemClock.uptimeMillis()
        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
            dispatch.invoke(viewRoot, KeyEvent(now, now, action, code, 0, 0, remote.id, 0, 0, InputDevice.SOURCE_DPAD).also { shadowOf(it).setDevice(remote) })
        }
        settle(1_000)
    }

    /** App time in steps of 100 ms, for [ms] or until [done]; each lays the Compose views out, as a display's draw would (Robolectric draws nothing). */
    fun settle(ms: Long, done: () -> Boolean = { false }) = (0 until ms / 100).asSequence().takeWhile { !done() }.forEach { _ ->
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        windows().flatMap { roots(it) }.forEach { it.view.javaClass.getMethod("measureAndLayout", Boolean::class.javaPrimitiveType).invoke(it.view, true) }
        Thread.sleep(40)
    }

    /** The texts on screen, a text field's value among them; with [focusedOnly], those of the focused element. */
    fun texts(focusedOnly: Boolean = false): List<String> = windows().filterIsInstance<android.view.ViewGroup>().flatMap { roots(it) }.flatMap { root ->
        root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = focusedOnly)
            .filter { !focusedOnly || it.config.getOrNull(SemanticsProperties.Focused) == true }
            .flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text) }
    }

    private fun roots(view: View): List<ViewRootForTest> =
        (if (view is ViewRootForTest) listOf(view) else emptyList()) +
            (if (view is android.view.ViewGroup) (0 until view.childCount).flatMap { roots(view.getChildAt(it)) } else emptyList())
}
