package com.welsaza.tv.source.smb

import android.app.Application
import android.net.Uri
import androidx.media3.common.PlaybackException
import androidx.media3.datasource.DataSourceException
import androidx.media3.datasource.DataSpec
import androidx.room.Room
import com.welsaza.tv.data.db.AppDatabase
import com.welsaza.tv.data.db.AppDatabaseMigrations
import com.welsaza.tv.data.db.entities.MediaFile
import com.welsaza.tv.data.db.entities.MediaItem
import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.data.db.entities.MediaSource
import com.welsaza.tv.data.db.entities.SourceInstance
import com.welsaza.tv.data.db.entities.SourceType
import com.welsaza.tv.data.db.entities.SyncedFolderV2
import com.welsaza.tv.data.db.entities.TrackSource
import com.welsaza.tv.data.repository.MediaSourceRepository
import com.welsaza.tv.data.repository.MediaTrackRepository
import com.welsaza.tv.data.repository.UserPreferencesRepository
import java.io.ByteArrayOutputStream
import java.io.File
import jcifs.smb.SmbAuthException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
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

/** SMB against Debian's samba on loopback (stubs/shares.sh): the share, its scan and playback. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SmbSourceTest {

    companion object {
        private val share = File("target/shares/smb")
        /**
         * The file is 37 bytes over 1 MiB, so it clears the size floor the scan applies, while
         * sample.mkv's 10 bytes fall below it.
         */
        private val movie = ByteArray(1024 * 1024 + 37) { (it * 31 % 251).toByte() }

        @BeforeClass @JvmStatic
        fun startSamba() {
            // check fails the whole class if the script exits with a non-zero code; inheritIO
            // sends the script's output to the test log.
            check(ProcessBuilder("stubs/shares.sh", "start").inheritIO().start().waitFor() == 0)
            share.resolve("Movies/Heat (1995)").mkdirs()
            share.resolve("Movies/Heat (1995)/Heat.1995.mkv").writeBytes(movie)
            // The .srt shares the video's base name, and the scan reports it as that video's
            // subtitle.
            share.resolve("Movies/Heat (1995)/Heat.1995.srt").writeText("1\n00:00:01,000 --> 00:00:02,000\nHi\n")
            // notes.txt has the same size as the movie, so only its extension keeps it out of the
            // scan.
            share.resolve("Movies/Heat (1995)/notes.txt").writeBytes(movie)
            share.resolve("Movies/sample.mkv").writeBytes(ByteArray(10))
            share.resolve("Shows/Lost/Season 1").mkdirs()
            share.resolve("Shows/Lost/Season 1/Lost.S01E01.mkv").writeBytes(movie)
        }

        @AfterClass @JvmStatic
        fun stopSamba() {
            ProcessBuilder("stubs/shares.sh", "stop").inheritIO().start().waitFor()
        }
    }

    private val context: Application = RuntimeEnvironment.getApplication()
    /**
     * JUnit creates a new instance for each test, so every test gets an empty database built from
     * these field initialisers.
     */
    private val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java)
        .addMigrations(*AppDatabaseMigrations.ALL).allowMainThreadQueries().build()
    private val sources = MediaSourceRepository(db.sourceInstanceDao(), db.syncedFolderV2Dao(), UserPreferencesRepository(context))
    private val credentials = CredentialsManager(context)

    /** Stores the share as the connect form does: the typed host, the credentials under a uuid. */
    private fun addShare(password: String): SourceInstance = runBlocking {
        // The credential uuid is built from the password, so the wrong and the right attempt in
        // one test are saved under different uuids.
        credentials.saveSmbCredentials("cred-$password", "welsaza", password)
        SourceInstance(id = "127.0.0.1", sourceType = SourceType.SMB, host = "127.0.0.1", credentialUuid = "cred-$password")
            .also { sources.addSourceInstance(it) }
    }

    private fun folder(path: String) = SyncedFolderV2(sourceInstanceId = "127.0.0.1", path = path, pathLower = path.lowercase())

    @Test
    fun aWrongPasswordIsRefusedAndTheRightOneListsTheShare() = runBlocking {
        val smb = SmbRepo(sources, credentials)
        // A wrong password surfaces as SmbAuthException from probeSource, which the nested
        // runBlocking lets assertThrows catch.
        assertThrows(SmbAuthException::class.java) { runBlocking { smb.probeSource(addShare("wrong")) } }

        smb.resetBaseContext()
        // Share names may carry a trailing slash, so it is trimmed before the membership check.
        assertTrue("media" in smb.probeSource(addShare("secret")).map { it.trimEnd('/') })
    }

    @Test
    fun theChosenFoldersListTheirMoviesAndEpisodesAndTheDataSourceReadsThem() = runBlocking {
        val smb = SmbRepo(sources, credentials)
        addShare("secret")
        val found = mutableListOf<Pair<String, List<String>>>()
        for (path in listOf("smb://127.0.0.1/media/Movies/", "smb://127.0.0.1/media/Shows/")) {
            // Every reported file must have the movie's full size, which confirms that the small
            // sample and the text file are not passed through.
            smb.scanSingleFolder(folder(path), "127.0.0.1", onFile = { _, filePath, _, _, size, _, subs, _ ->
                assertEquals(movie.size.toLong(), size)
                found += filePath to subs
            })
        }
        // Below 1 MiB (sample.mkv) or not a video (notes.txt): not media.
        assertEquals(
            listOf("smb://127.0.0.1/media/Movies/Heat%20(1995)/Heat.1995.mkv", "smb://127.0.0.1/media/Shows/Lost/Season%201/Lost.S01E01.mkv"),
            found.map { it.first },
        )
        assertEquals(listOf("smb://127.0.0.1/media/Movies/Heat%20(1995)/Heat.1995.srt"), found[0].second)

        // The DataSource opens the exact URL the scan reported, encoded spaces included.
        val source = smb.smbDataSourceFactory().createDataSource()
        source.open(DataSpec(Uri.parse(found[0].first)))
        val out = ByteArrayOutputStream()
        val buffer = ByteArray(64 * 1024)
        // Reads in 64 KiB chunks until read returns a negative value, media3's end-of-input
        // signal, and collects every byte for the comparison.
        while (true) {
            val n = source.read(buffer, 0, buffer.size)
            if (n < 0) break
            out.write(buffer, 0, n)
        }
        source.close()
        assertArrayEquals(movie, out.toByteArray())

        // A position past the end is an I/O error the player can classify, not a crash.
        val pastEnd = DataSpec.Builder().setUri(found[0].first).setPosition(movie.size + 1L).build()
        val error = assertThrows(DataSourceException::class.java) { source.open(pastEnd) }
        assertEquals(PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE, error.reason)
    }

    @Test
    fun aFileOnTheShareHasItsTracksProbedThroughTheSharesDataSource() = runBlocking {
        addShare("secret")
        // A WAV header (mono 8 kHz mu-law) with a second of silence, under a video name.
        val wav = java.nio.ByteBuffer.allocate(44 + 8_000).order(java.nio.ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + 8_000).put("WAVEfmt ".toByteArray()).putInt(16).putShort(7).putShort(1)
            .putInt(8_000).putInt(8_000).putShort(1).putShort(8).put("data".toByteArray()).putInt(8_000)
        // The file is written straight into the share directory after the server has started, and
        // the server serves it on the next open.
        share.resolve("clip.mkv").writeBytes(wav.array())
        val url = "smb://127.0.0.1/media/clip.mkv"
        val itemId = db.mediaItemDao().insert(MediaItem(type = MediaItemType.MOVIE))
        val fileId = db.mediaFileDao().insert(MediaFile(mediaItemId = itemId, sourceInstanceId = "127.0.0.1", path = url,
            pathLower = url, filename = "clip.mkv", source = MediaSource.SMB))
        // With SupervisorJob, a failing child does not cancel the scope. The scope is cancelled at
        // the end, so no IO work outlives the test.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        val tracks = MediaTrackRepository(context, db.mediaTrackV2Dao(), db.mediaFileDao(), scope, SmbRepo(sources, credentials), OkHttpClient())

        assertTrue(tracks.extractAndSaveTracks(fileId, url).isSuccess)
        // Exactly one INTERNAL track is expected, the WAV data's single audio stream.
        assertEquals(1, db.mediaTrackV2Dao().countTracksBySource(fileId, TrackSource.INTERNAL))
        scope.cancel()
    }
}
