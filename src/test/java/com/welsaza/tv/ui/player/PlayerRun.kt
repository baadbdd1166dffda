package com.welsaza.tv.ui.player

import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.navigation.NavHostController
import com.welsaza.tv.MainActivity
import com.welsaza.tv.data.db.AppDatabase
import com.welsaza.tv.data.db.entities.MediaFile
import com.welsaza.tv.data.db.entities.MediaItem
import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.data.db.entities.MediaMetadataV2
import com.welsaza.tv.data.db.entities.MediaSource
import com.welsaza.tv.data.db.entities.MediaTrackV2
import com.welsaza.tv.data.db.entities.SourceInstance
import com.welsaza.tv.data.db.entities.SourceType
import com.welsaza.tv.data.db.entities.TrackKind
import com.welsaza.tv.data.db.entities.TrackSource
import com.welsaza.tv.data.db.entities.User
import com.welsaza.tv.data.db.entities.UserSettings
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.network.ApiHostInterceptor
import dagger.hilt.internal.GeneratedComponentManagerHolder
import java.io.File
import java.time.Duration
import javax.inject.Provider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog

/**
 * The player as the app runs it: MainActivity with the real Hilt graph and database, the player
 * route opened as the details screen opens it, ExoPlayer playing a WAV file the test writes, and
 * the stand-in server for OpenSubtitles and IntroDB. Screens go to target/player-shots. One test
 * per class: the app's singletons (WorkManager, DataStore, the database) live as long as the JVM.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
abstract class PlayerRun {
    protected lateinit var stub: Process
    protected lateinit var activity: MainActivity
    protected lateinit var db: AppDatabase
    protected lateinit var prefs: UserPreferencesRepository
    // The app's database outlives a test here, so each test has its own user, source and files.
    protected val run = System.nanoTime().toString()
    protected val user = "admin-$run"
    protected val dir = File(RuntimeEnvironment.getApplication().filesDir, "media-$run").apply { mkdirs() }
    protected val shots = File("target/player-shots").apply { mkdirs() }

    @Before
    fun setUp() {
        // Activities get a display-bound context, as on a device (the stats overlay reads Activity.display).
        System.setProperty("robolectric.createActivityContexts", "true")
        ShadowLog.stream = java.io.PrintStream(File(shots, "app-$run.log"))
        stub = ProcessBuilder("python3", "stubs/server.py", "--port", "0").redirectErrorStream(true).start()
        System.setProperty(
            ApiHostInterceptor.API_HOST_PROPERTY,
            stub.inputStream.bufferedReader().readLine().substringAfter("listening on "),
        )
        val component = (RuntimeEnvironment.getApplication() as GeneratedComponentManagerHolder)
            .componentManager().generatedComponent()
        fun <T> provided(name: String): T = component.javaClass.getDeclaredField(name)
            .apply { isAccessible = true }.get(component).let { @Suppress("UNCHECKED_CAST") (it as Provider<T>).get() }
        db = provided("provideAppDatabaseProvider")
        prefs = provided("provideUserPreferencesRepositoryProvider")
        runBlocking {
            db.userDao().insert(User(id = user, displayName = "Admin", isAdmin = true))
            prefs.setActiveUserId(user)
            prefs.setAutoRefreshLibrary(false)
            db.sourceInstanceDao().insert(SourceInstance(id = "local-$run", sourceType = SourceType.LOCAL, rootPath = dir.path))
        }
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The library has a source (auto-refresh off, so no sync rescans the files the tests write), so the
        // app settles on the dashboard; the player opens over it.
        await("start", { nav.currentDestination?.route }) { it == "dashboard" }
        settle(3_000)
    }

    @After
    fun tearDown() {
        stub.destroy()
        System.clearProperty(ApiHostInterceptor.API_HOST_PROPERTY)
    }

    protected fun settle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        } while (System.currentTimeMillis() < end)
    }

    protected fun <T> await(what: String, read: () -> T, done: (T) -> Boolean): T {
        val end = System.currentTimeMillis() + 15_000
        var value = read()
        while (!done(value) && System.currentTimeMillis() < end) {
            settle(100)
            value = read()
        }
        if (!done(value)) shot("failed-$what-$run")
        assertTrue("$what: $value at ${nav.currentBackStackEntry?.destination?.route}", done(value))
        return value
    }

    protected fun shot(name: String) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File(shots, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * A mono 8 kHz mu-law WAV of [seconds] of silence. No decoder here takes mu-law, so the player
     * runs it on its own clock, which moves with the test's clock (PCM would be taken at once).
     */
    protected fun wav(name: String, seconds: Int): File {
        val samples = 8_000 * seconds
        val data = java.nio.ByteBuffer.allocate(44 + samples).order(java.nio.ByteOrder.LITTLE_ENDIAN)
        data.put("RIFF".toByteArray()).putInt(36 + samples).put("WAVEfmt ".toByteArray())
            .putInt(16).putShort(7).putShort(1).putInt(8_000).putInt(8_000).putShort(1).putShort(8)
            .put("data".toByteArray()).putInt(samples)
        repeat(samples) { data.put(0xFF.toByte()) }
        return File(dir, name).apply { writeBytes(data.array()) }
    }

    /** A library item with metadata and one local file; returns its id and the file's path. */
    protected fun item(item: MediaItem, meta: (Long) -> MediaMetadataV2, file: File): Pair<Long, String> = runBlocking {
        val id = db.mediaItemDao().insert(item)
        db.mediaMetadataV2Dao().insert(meta(id))
        db.mediaFileDao().insert(
            MediaFile(
                mediaItemId = id, sourceInstanceId = "local-$run", path = file.path, pathLower = file.path.lowercase(),
                filename = file.name, source = MediaSource.LOCAL,
            ),
        )
        id to file.path
    }

    protected val nav: NavHostController
        get() = MainActivity::class.java.getDeclaredField("navController")
            .apply { isAccessible = true }.get(activity) as NavHostController

    /** While true, the player opened by [play] is paused whenever playback starts. */
    protected var holdPlayback = true

    /** Opens the player route as the details screen does; waits until the screen starts the file and it is ready (P1). */
    protected fun play(id: Long, url: String): Pair<ExoPlayer, PlayerViewModel> {
        nav.navigate("player?mediaItemId=$id&url=${Uri.encode(url)}")
        var player: ExoPlayer? = null
        val end = System.currentTimeMillis() + 15_000
        while (player == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            player = findPlayer(activity.window.decorView)
        }
        assertNotNull("player view at ${nav.currentBackStackEntry?.destination?.route}", player)
        // Each time the screen starts playback the player is paused at once (while holdPlayback), so
        // the tests move it by hand.
        var started = player!!.playWhenReady
        player.pause()
        player.addListener(object : Player.Listener {
            override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
                if (playWhenReady && holdPlayback) player.pause().also { started = true }
            }
        })
        await("started", { started }) { it }
        await("ready", { player.playbackState }) { it == Player.STATE_READY }
        return player to ViewModelProvider(nav.currentBackStackEntry!!)[PlayerViewModel::class.java]
    }

    protected fun findPlayer(view: View): ExoPlayer? = when (view) {
        is PlayerView -> view.player as? ExoPlayer
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findPlayer(view.getChildAt(it)) }
        else -> null
    }

    /** The ids of the player's (selected) text tracks, without the "<source index>:" ExoPlayer puts before them. */
    protected fun ExoPlayer.textLabels(selectedOnly: Boolean) = currentTracks.groups
        .filter { it.type == C.TRACK_TYPE_TEXT && (!selectedOnly || it.isSelected) }
        .flatMap { g -> (0 until g.length).map { g.getTrackFormat(it).id.orEmpty().substringAfter(':') } }
}
