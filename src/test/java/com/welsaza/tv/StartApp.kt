package com.welsaza.tv

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.Choreographer
import android.view.Gravity
import android.view.InputDevice
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewRootImpl
import android.view.WindowManager
import androidx.test.platform.app.InstrumentationRegistry
import com.welsaza.tv.network.ApiHostInterceptor
import java.io.File
import java.io.PrintStream
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowViewRootImpl
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The start: runs the app under Robolectric as a TV launcher would start it, then performs the
 * steps given in the system property welsaza.steps and writes a PNG of the screen after each one,
 * with the app's log, to the folder welsaza.out. Not a test: surefire runs it only when asked
 * (`mvn test -Dtest=StartApp`); see the README.
 *
 * Steps, separated by commas: a key name (DPAD_DOWN, DPAD_CENTER, BACK, ...), `text:<chars>` typed
 * into the focused field, `wait:<ms>`, `open:<host>/<path>` / `submit:<host>/<path>?<form>`,
 * `browser` or `view:<uri>` (see below).
 */
@Suppress("UNCHECKED_CAST")
@RunWith(HostRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class StartApp {

    @Test
    fun start() {
        val out = File(System.getProperty("welsaza.out") ?: "target/start").apply { mkdirs() }
        ShadowLog.stream = PrintStream(File(out, "app.log"))
        // welsaza.stubArgs: further stand-in options, e.g. "--trakt-code-expiry 20".
        val stubArgs = System.getProperty("welsaza.stubArgs").orEmpty().split(' ').filter { it.isNotEmpty() }
        val stub = ProcessBuilder(listOf("python3", "stubs/server.py", "--port", "0") + stubArgs)
            .redirectError(File(out, "stubs.log"))
            .start()
        try {
            val apiHost = stub.inputStream.bufferedReader().readLine().substringAfter("listening on ")
            System.setProperty(ApiHostInterceptor.API_HOST_PROPERTY, apiHost)
            val context = RuntimeEnvironment.getApplication()
            // The TV's network is up and validated, so work that waits for a connection runs.
            val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().apply {
                shadowOf(this).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                shadowOf(this).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            })
            // welsaza.storage: a folder that stands for the device's storage, all-files access granted.
            System.getProperty("welsaza.storage")?.let {
                ShadowEnvironment.setExternalStorageDirectory(File(it).absoluteFile.toPath())
                ShadowEnvironment.addExternalDir(File(it).absolutePath)
                shadowOf(context).grantPermissions(android.Manifest.permission.MANAGE_EXTERNAL_STORAGE)
            }
            val launch = Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
                .setPackage(context.packageName)
            val component = context.packageManager.resolveActivity(launch, 0)!!.activityInfo
            @Suppress("UNCHECKED_CAST")
            val activityClass = Class.forName(component.name) as Class<android.app.Activity>
            // Activities get a display-bound context, as on a device (the player's stats overlay reads Activity.display).
            System.setProperty("robolectric.createActivityContexts", "true")
            // A TV has no touch screen: it starts out of touch mode, so focus is shown and keys reach it.
            InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
            // A first step view:<uri> starts the app from that link instead of the launcher.
            val firstView = System.getProperty("welsaza.steps").orEmpty().substringBefore(',').trim().takeIf { it.startsWith("view:") }
            fun view(step: String) = Intent(Intent.ACTION_VIEW, android.net.Uri.parse(step.removePrefix("view:"))).setPackage(context.packageName)
            var controller = Robolectric.buildActivity(activityClass, firstView?.let(::view) ?: launch).setup().windowFocusChanged(true)
            var activity = controller.get()
            // Key steps come from a TV remote, a D-pad device, so a text field passes D-pad keys to focus.
            val remote = InputDevice.Builder().setId(1).setName("remote")
                .setSources(InputDevice.SOURCE_DPAD or InputDevice.SOURCE_KEYBOARD).build()
            // Frames come every 16 ms, as on a display, so an endless animation leaves the looper idle.
            ShadowChoreographer.setPostFrameCallbackDelay(16)

            var index = 0
            // The app's windows, bottom first: the activity's, then any dialog or popup above it.
            val windowManager = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
            fun <T> windowList(name: String) = windowManager.javaClass.getDeclaredField(name)
                .apply { isAccessible = true }.get(windowManager) as List<T>
            fun windows() = windowList<View>("mViews").zip(windowList<WindowManager.LayoutParams>("mParams"))
                .dropWhile { it.first != activity.window.decorView }
            // Keys enter through the focused window's ViewRootImpl, as the system delivers them, so a
            // key that no view handles moves focus the way it does on a device. The newest focusable
            // window (a dialog or popup) gets the window focus, as on a device.
            fun send(event: KeyEvent) {
                val top = windows().last { it.second.flags and WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE == 0 }.first
                val viewRoot = top.parent as ViewRootImpl
                if (!top.hasWindowFocus()) Shadow.extract<ShadowViewRootImpl>(viewRoot).callWindowFocusChanged(true)
                viewRoot.javaClass.getMethod("dispatchInputEvent", android.view.InputEvent::class.java).invoke(viewRoot, event)
                shadowOf(Looper.getMainLooper()).idle()
            }
            // A display draws each frame, and Compose lays out what changed as it draws; Robolectric
            // draws nothing, so each frame lays the windows' Compose views out as that draw would.
            fun layOut(view: View) {
                if (view.javaClass.name == "androidx.compose.ui.platform.AndroidComposeView") {
                    view.javaClass.getMethod("measureAndLayout", Boolean::class.javaPrimitiveType).invoke(view, true)
                }
                if (view is ViewGroup) (0 until view.childCount).forEach { layOut(view.getChildAt(it)) }
            }
            Choreographer.getInstance().postFrameCallback(object : Choreographer.FrameCallback {
                override fun doFrame(frameTimeNanos: Long) {
                    windows().forEach { layOut(it.first) }
                    Choreographer.getInstance().postFrameCallback(this)
                }
            })
            // App time runs in steps of 100 ms, each given real time for the app's own threads.
            fun settle(ms: Long) = repeat((ms / 100).toInt()) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(40)
            }
            fun snapshot(name: String) {
                val view = activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                for ((window, params) in windows()) {
                    // Placed as the window manager places it: by its gravity and offsets in the screen.
                    val frame = Rect()
                    Gravity.apply(params.gravity, window.width, window.height, Rect(0, 0, view.width, view.height), params.x, params.y, frame)
                    canvas.save()
                    canvas.translate(frame.left.toFloat(), frame.top.toFloat())
                    window.draw(canvas)
                    canvas.restore()
                }
                File(out, "%02d-%s.png".format(index++, name.replace(Regex("[^A-Za-z0-9_]"), "_")))
                    .outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }

            settle(300)
            snapshot("splash")
            settle(2_500)
            snapshot("start")
            val steps = System.getProperty("welsaza.steps").orEmpty()
            // The open screen closes (unless Home stopped it) and a new one starts from the intent.
            fun start(intent: Intent) {
                if ((activity as androidx.lifecycle.LifecycleOwner).lifecycle.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED)) controller.pause().stop()
                controller.destroy()
                controller = Robolectric.buildActivity(activityClass, intent).setup()
                settle(100)
                controller.windowFocusChanged(true)
                activity = controller.get()
                settle(2_500)
            }
            for ((n, step) in steps.split(',').map { it.trim() }.filter { it.isNotEmpty() }.withIndex()) {
                when {
                    step.startsWith("wait:") -> settle(step.removePrefix("wait:").toLong())
                    // The TV's Home key: the system sends the app to the background (its screen stops).
                    step == "HOME" -> {
                        controller.pause().stop()
                        settle(1_000)
                    }
                    // The launcher opens the app again: the open screen closes (unless Home stopped it) and a new one starts.
                    step == "launch" -> start(launch)
                    // The phone's side of a QR pairing: opens (GET) or submits (POST) the page a QR
                    // code names on the stand-in; {session} is the last session id the app polled with,
                    // or the last code shown to enter.
                    step.startsWith("open:") || step.startsWith("submit:") -> {
                        val session = Regex("(?:session_id|user_code)=([A-Za-z0-9_-]+)").findAll(File(out, "stubs.log").readText())
                            .lastOrNull()?.groupValues?.get(1).orEmpty()
                        val page = step.substringAfter(':').replace("{session}", session)
                        val connection = URL("$apiHost/${page.substringAfter('/')}").openConnection() as HttpURLConnection
                        connection.setRequestProperty("X-Original-Host", page.substringBefore('/'))
                        if (step.startsWith("submit:")) {
                            connection.doOutput = true
                            connection.outputStream.use { it.write(page.substringAfter('?').toByteArray()) }
                        }
                        connection.responseCode
                        settle(1_500)
                    }
                    // The browser the app opened (an ACTION_VIEW of a web page): the user allows the app
                    // on the stand-in's page, and its redirect comes back to the app as a new intent.
                    step == "browser" -> {
                        val page = generateSequence { shadowOf(context).nextStartedActivity }
                            .last { it.action == Intent.ACTION_VIEW && it.data?.scheme == "https" }.data!!
                        val connection = URL("$apiHost${page.encodedPath}?${page.encodedQuery}").openConnection() as HttpURLConnection
                        connection.setRequestProperty("X-Original-Host", page.host)
                        connection.instanceFollowRedirects = false
                        val redirect = connection.getHeaderField("Location")
                        controller.newIntent(Intent(Intent.ACTION_VIEW, android.net.Uri.parse(redirect)))
                        settle(1_500)
                    }
                    // A link opened from outside (a home-screen channel's program): an ACTION_VIEW of
                    // the URI, a new intent to the running app; a cold start of the app once it was left
                    // (BACK closed its screen), and the launch intent on a first step.
                    step.startsWith("view:") -> when {
                        n == 0 -> settle(1_500)
                        activity.isFinishing -> start(view(step))
                        else -> controller.newIntent(view(step)).also { settle(1_500) }
                    }
                    step.startsWith("text:") -> {
                        KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD)
                            .getEvents(step.removePrefix("text:").toCharArray())
                            .forEach(::send)
                        settle(500)
                    }
                    else -> {
                        val code = KeyEvent.keyCodeFromString("KEYCODE_$step")
                        require(code != KeyEvent.KEYCODE_UNKNOWN) { "Unknown step: $step" }
                        val now = SystemClock.uptimeMillis()
                        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
                            send(KeyEvent(now, now, action, code, 0, 0, remote.id, 0, 0, InputDevice.SOURCE_DPAD).also { shadowOf(it).setDevice(remote) })
                        }
                        settle(700)
                    }
                }
                snapshot(step)
            }
            // The programs the app put on the home screen's channel: each one's title and link, for a view:<link> step.
            File(out, "channel.txt").writeText(shadowOf(context.contentResolver).insertStatements
                .filter { it.uri == android.media.tv.TvContract.PreviewPrograms.CONTENT_URI }
                .map { it.contentValues.getAsString("title") + "\t" + it.contentValues.getAsString("intent_uri") + "\n" }
                .distinct().joinToString(""))
        } finally {
            stub.destroy()
            System.clearProperty(ApiHostInterceptor.API_HOST_PROPERTY)
        }
    }
}
