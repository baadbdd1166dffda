/*
 * Exercises WebDavRepo and WebDavAuthInterceptor against a loopback WebDAV server on port 8089,
 * which stubs/shares.sh starts once for the whole class. A share directory is seeded on disk
 * before any test runs. One test lists the root's subfolders with a wrong password and then the
 * right one. The other stores a source and its credentials, scans two chosen folders for media and
 * NFO files, and then streams a found file through an OkHttp client that carries only the
 * interceptor. Both tests rely on the files written in startNginx.
 */
package com.welsaza.tv.source.webdav

import android.app.Application
import androidx.room.Room
import com.welsaza.tv.data.db.AppDatabase
import com.welsaza.tv.data.db.AppDatabaseMigrations
import com.welsaza.tv.data.db.entities.SourceInstance
import com.welsaza.tv.data.db.entities.SourceType
import com.welsaza.tv.data.db.entities.SyncedFolderV2
import com.welsaza.tv.data.repository.MediaSourceRepository
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.source.smb.CredentialsManager
import java.io.File
import java.io.IOException
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** WebDAV against nginx's dav module on loopback with Basic auth (stubs/shares.sh). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WebDavSourceTest {

    companion object {
        /**
         * The source's id below is this URL's host:port, which is how the interceptor matches a
         * streamed request to its stored credentials.
         */
        private const val ROOT = "http://127.0.0.1:8089/dav"
        /**
         * This is the directory behind ROOT, relative to the working directory; files written here
         * appear in the server's listings.
         */
        private val share = File("target/shares/dav")
        /**
         * The buffer is 1,048,617 bytes of a repeating pattern. Every reported file must have
         * exactly this size, and the streamed bytes must match it byte for byte.
         */
        private val movie = ByteArray(1024 * 1024 + 41) { (it * 17 % 253).toByte() }

        @BeforeClass @JvmStatic
        fun startNginx() {
            // check aborts the class setup if the script exits non-zero, so no test runs against a
            // server that failed to start.
            check(ProcessBuilder("stubs/shares.sh", "start").inheritIO().start().waitFor() == 0)
            share.resolve("Movies/Heat (1995)").mkdirs()
            share.resolve("Movies/Heat (1995)/Heat.1995.mkv").writeBytes(movie)
            share.resolve("Movies/Heat (1995)/Heat.1995.nfo").writeText("<movie><title>Heat</title></movie>")
            // This 10-byte file lies directly in Movies and must never be reported: it is absent
            // from the expected list, and the size assertion in onFile would fail on it.
            share.resolve("Movies/sample.mkv").writeBytes(ByteArray(10))
            share.resolve("Shows/Lost/Season 1").mkdirs()
            // The episode sits two folders deep, so the scan must descend through Lost and Season
            // 1 to find it.
            share.resolve("Shows/Lost/Season 1/Lost.S01E01.mkv").writeBytes(movie)
        }

        @AfterClass @JvmStatic
        fun stopNginx() {
            // The exit status is ignored here, so a failed stop does not change the tests'
            // results.
            ProcessBuilder("stubs/shares.sh", "stop").inheritIO().start().waitFor()
        }
    }

    private val context: Application = RuntimeEnvironment.getApplication()
    private val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java)
        .addMigrations(*AppDatabaseMigrations.ALL).allowMainThreadQueries().build()
    private val sources = MediaSourceRepository(db.sourceInstanceDao(), db.syncedFolderV2Dao(), UserPreferencesRepository(context))
    private val credentials = CredentialsManager(context)
    private val repo = WebDavRepo(sources, credentials)

    /** Stores the server as the connect form does: root URL, credentials under a uuid. */
    private fun addServer() = runBlocking {
        // The pair is stored through the SMB method under the uuid dav-cred, and the source
        // instance below refers to it by that uuid.
        credentials.saveSmbCredentials("dav-cred", "welsaza", "secret")
        sources.addSourceInstance(
            SourceInstance(id = "127.0.0.1:8089", sourceType = SourceType.WEBDAV, rootPath = ROOT, credentialUuid = "dav-cred")
        )
    }

    @Test
    fun aWrongPasswordIsRefusedAndTheRightOneListsTheFolders() = runBlocking {
        // The nested runBlocking is needed because assertThrows takes a plain lambda, not a
        // suspend one; the rejected credentials must surface as an IOException whose message is
        // HTTP 401.
        val refused = assertThrows(IOException::class.java) { runBlocking { repo.listSubfolders(ROOT, "welsaza", "wrong") } }
        assertEquals("HTTP 401", refused.message)

        // The collection's own entry (…/dav/ for …/dav) is not one of its children.
        val folders = repo.listSubfolders(ROOT, "welsaza", "secret")
        // Only the two top-level folders come back, in the order Movies then Shows.
        assertEquals(listOf("Movies", "Shows"), folders.map { it.name })
        // The href is absolute and keeps a collection's trailing slash, even though ROOT has none.
        assertEquals("$ROOT/Movies/", folders[0].href)
        // A zero here would mean the listing's modification date was not read.
        assertTrue(folders[0].lastModified > 0)
    }

    @Test
    fun theChosenFoldersListTheirMoviesEpisodesAndNfosAndTheAuthInterceptorStreamsThem() = runBlocking {
        // The scan and the interceptor look the server up by source id, so the instance and its
        // credentials must be stored first.
        addServer()
        val files = mutableListOf<String>()
        val nfos = mutableListOf<String>()
        for (path in listOf("$ROOT/Movies/", "$ROOT/Shows/")) {
            val folder = SyncedFolderV2(sourceInstanceId = "127.0.0.1:8089", path = path, pathLower = path.lowercase())
            // Only the href, size and modified arguments are checked. The size check also
            // guarantees that sample.mkv is never passed to onFile.
            val complete = repo.scanSingleFolder(folder, "127.0.0.1:8089", onFile = { _, href, _, _, size, modified, _, _ ->
                assertEquals(movie.size.toLong(), size)
                assertTrue(modified > 0)
                files += href
            }, onNfo = { nfos += it.path })
            // Each folder's scan must report true before the collected lists are compared.
            assertTrue(complete)
        }
        // The hrefs come back percent-encoded, so spaces appear as %20 while the parentheses stay
        // as they are.
        assertEquals(listOf("$ROOT/Movies/Heat%20(1995)/Heat.1995.mkv", "$ROOT/Shows/Lost/Season%201/Lost.S01E01.mkv"), files)
        assertEquals(listOf("$ROOT/Movies/Heat%20(1995)/Heat.1995.nfo"), nfos)

        // Playback: the streaming client carries the interceptor, which finds the source by host:port.
        val client = OkHttpClient.Builder().addInterceptor(WebDavAuthInterceptor(sources, credentials)).build()
        // The request carries no credentials of its own, so the interceptor must add them; without
        // them the server would refuse the request and the bytes would not match.
        val bytes = client.newCall(Request.Builder().url(files[0]).build()).execute().use { it.body!!.bytes() }
        assertArrayEquals(movie, bytes)
    }
}
