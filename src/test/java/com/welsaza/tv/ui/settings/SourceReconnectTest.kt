package com.welsaza.tv.ui.settings

import android.view.KeyEvent
import com.welsaza.tv.TvScreen
import com.welsaza.tv.data.db.AppDatabase
import com.welsaza.tv.data.db.entities.ConnectionStatus
import com.welsaza.tv.data.db.entities.SourceInstance
import com.welsaza.tv.data.db.entities.SourceType
import com.welsaza.tv.data.db.entities.SyncedFolderV2
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.source.CloudStandIn
import com.welsaza.tv.source.DebridStandIn
import com.welsaza.tv.source.smb.CredentialsManager
import com.welsaza.tv.source.smb.SmbSourceTest
import com.welsaza.tv.source.webdav.WebDavSourceTest
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Settings from the start. Job SRC10: Settings › Sources › an expired Real-Debrid source's panel › Reconnect opens its connect screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class SourceReconnectTest {
    @After
    fun switchOff() = TvScreen.close()

    @get:Rule val drive = TemporaryFolder()
    private val db by lazy { AppDatabase.getInstance(RuntimeEnvironment.getApplication()) }
    private val up = KeyEvent.KEYCODE_DPAD_UP
    private val down = KeyEvent.KEYCODE_DPAD_DOWN
    private val left = KeyEvent.KEYCODE_DPAD_LEFT
    private val right = KeyEvent.KEYCODE_DPAD_RIGHT
    private val center = KeyEvent.KEYCODE_DPAD_CENTER

    /** The database outlives a test in this JVM: each starts from an empty library. */
    @Before
    fun emptyLibrary() = runBlocking(Dispatchers.IO) { db.clearAllTables() }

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

    /** From the start: Settings › Sources, the source on [row] of the pane, its panel's [action]th row below the first. */
    private fun openSourceAction(row: Int, action: Int) {
        // Synced a moment ago, so the start syncs nothing and the dashboard stays as the keys expect.
        runBlocking { UserPreferencesRepository(RuntimeEnvironment.getApplication()).setLastSyncRefresh(System.currentTimeMillis()) }
        TvScreen.launch()
        (listOf(up) + List(6) { right } + listOf(center, down, right) + List(row) { down } + center + List(action) { down } + center)
            .forEach(TvScreen::press)
        TvScreen.settle(3_000)
    }

    /** [source] on one of stubs/shares.sh's servers ([start], [stop]), its login (welsaza, secret) saved under its credentials. */
    private fun withShare(start: () -> Unit, stop: () -> Unit, source: SourceInstance, test: () -> Unit) {
        start()
        val standIn = DebridStandIn()
        try {
            runBlocking {
                CredentialsManager(RuntimeEnvironment.getApplication()).saveSmbCredentials(source.credentialUuid!!, "welsaza", "secret")
                db.sourceInstanceDao().insert(source)
            }
            test()
        } finally {
            standIn.stop()
            stop()
        }
    }

    /** Samba's share (Movies and Shows, stubs/shares.sh) as the SMB source "NAS" with its Movies chosen. */
    private fun withNas(test: () -> Unit) = withShare({ SmbSourceTest.startSamba() }, { SmbSourceTest.stopSamba() },
        SourceInstance(id = "127.0.0.1", sourceType = SourceType.SMB, displayName = "NAS", host = "127.0.0.1", credentialUuid = "cred-nas")) {
        runBlocking {
            db.syncedFolderV2Dao().insert(SyncedFolderV2(sourceInstanceId = "127.0.0.1", path = "smb://127.0.0.1/media/Movies/",
                pathLower = "smb://127.0.0.1/media/movies/"))
        }
        test()
    }

    private fun shows() = runBlocking { db.mediaItemDao().getAllShows() }.map { it.metadata?.title }

    /** Job SRC7: the SMB source's "Edit connection details" shows its saved details; a changed name saves to the same source. */
    @Test
    fun anSmbSourcesDetailsReopenFilledAndSaveToTheSameSource() = withNas {
        openSourceAction(row = 0, action = 2)
        assertTrue(TvScreen.texts().toString(), TvScreen.texts().containsAll(listOf("NAS", "127.0.0.1", "welsaza")))
        // A 2 typed into the name, down to Connect; in the share's folders, along to Save.
        (listOf(KeyEvent.KEYCODE_2) + List(4) { down } + center).forEach(TvScreen::press)
        TvScreen.settle(3_000)
        (listOf(down) + List(3) { right } + center).forEach(TvScreen::press)
        TvScreen.settle(10_000) // the sync Save starts, done before the share stops
        val smb = runBlocking { db.sourceInstanceDao().getAllOnce() }.filter { it.sourceType == SourceType.SMB }
        assertEquals(listOf("127.0.0.1" to "2NAS"), smb.map { it.id to it.displayName })
        assertEquals(listOf("smb://127.0.0.1/media/Movies/"),
            runBlocking { db.syncedFolderV2Dao().getEnabledFoldersForSource("127.0.0.1").first() }.map { it.path })
    }

    /** Job SRC7 (WebDAV): "Edit connection details" keeps the saved password, so Connect alone reaches the server's folders. */
    @Test
    fun aWebDavSourcesDetailsReopenAndConnectWithTheSavedPassword() = withShare({ WebDavSourceTest.startNginx() }, { WebDavSourceTest.stopNginx() },
        SourceInstance(id = "127.0.0.1:8089", sourceType = SourceType.WEBDAV, displayName = "DAV",
            rootPath = "http://127.0.0.1:8089/dav", credentialUuid = "cred-dav")) {
        openSourceAction(row = 0, action = 2)
        assertTrue(TvScreen.texts().toString(), TvScreen.texts().containsAll(listOf("DAV", "welsaza")))
        repeat(6) { if (TvScreen.texts(focusedOnly = true) != listOf("Connect")) TvScreen.press(down) }
        TvScreen.press(center)
        TvScreen.settle(3_000)
        assertTrue(TvScreen.texts().toString(), "Movies" in TvScreen.texts())
    }

    /** Job F4 (SMB): "Edit folders" reopens the share with Movies ticked; Shows ticked too is scanned after Save. */
    @Test
    fun anSmbSourcesFoldersReopenTickedAndOneMoreIsScanned() = withNas {
        openSourceAction(row = 0, action = 3)
        listOf(down, right, center).forEach(TvScreen::press)
        assertTrue(TvScreen.texts().toString(), "Save (1 selected)" in TvScreen.texts())
        listOf(down, left, center).forEach(TvScreen::press)
        (listOf(up, up) + List(5) { right } + center).forEach(TvScreen::press)
        TvScreen.settle(60_000) { "Lost" in shows() }
        assertTrue(shows().toString(), "Lost" in shows())
    }

    /** Jobs SRC9, F4 (local): "Edit folders" on a local source reopens its folders with Movies ticked; Shows ticked too is scanned. */
    @Test
    fun aLocalSourcesFoldersReopenTickedAndOneMoreIsScanned() {
        val root = drive.root.path
        File(root, "Movies").mkdirs()
        File(root, "Shows/Dark/Season 1").mkdirs()
        File(root, "Shows/Dark/Season 1/Dark.S01E01.mkv").writeBytes(ByteArray(1024 * 1024 + 5))
        val standIn = DebridStandIn()
        try {
            runBlocking {
                db.sourceInstanceDao().insert(SourceInstance(id = "local:$root", sourceType = SourceType.LOCAL,
                    displayName = "Internal Storage", rootPath = root))
                db.syncedFolderV2Dao().insert(SyncedFolderV2(sourceInstanceId = "local:$root", path = "$root/Movies/",
                    pathLower = "$root/movies/".lowercase()))
            }
            openSourceAction(row = 1, action = 2)
            assertTrue(TvScreen.texts().toString(), "Save (1 selected)" in TvScreen.texts())
            (listOf(down, down, center, up, up) + List(4) { right } + center).forEach(TvScreen::press)
            TvScreen.settle(60_000) { "Dark" in shows() }
            assertTrue(shows().toString(), "Dark" in shows())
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
