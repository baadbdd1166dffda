/*
 * Checks LocalStorageRepo against a temporary folder tree. listFolders builds the folder rows, and
 * scanSingleFolder reports media file URLs and poster paths for each chosen folder. The first
 * reported URL is then read back and compared with the bytes written. Every path sits under
 * TemporaryFolder's root, so each run starts from an empty tree.
 */
package com.welsaza.tv.source.local

import android.app.Application
import com.welsaza.tv.data.db.entities.SyncedFolderV2
import java.io.File
import java.net.URI
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Local storage over a folder on disk: folder rows, the scan of the chosen folders, the file. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LocalStorageSourceTest {

    @get:Rule val drive = TemporaryFolder()
    private val repo = LocalStorageRepo(RuntimeEnvironment.getApplication())
    /**
     * The file is five bytes over 1 MiB and has a repeating byte pattern, so the byte-for-byte
     * read-back catches a shifted or truncated read.
     */
    private val movie = ByteArray(1024 * 1024 + 5) { (it % 199).toByte() }

    @Test
    fun theChosenFoldersListTheirMoviesAndEpisodesAndTheFileReadsBack() = runBlocking {
        val root = drive.root
        File(root, "Movies/Heat (1995)").mkdirs()
        File(root, "Movies/Heat (1995)/Heat.1995.mkv").writeBytes(movie)
        File(root, "Movies/Heat (1995)/poster.jpg").writeBytes(ByteArray(3))
        // clip.mp4 has only 10 bytes and poster.jpg is not a video, so neither shows up in found.
        File(root, "Movies/clip.mp4").writeBytes(ByteArray(10))
        File(root, "Shows/Lost/Season 1").mkdirs()
        File(root, "Shows/Lost/Season 1/Lost.S01E01.mkv").writeBytes(movie)
        File(root, ".hidden").mkdirs()

        // Folder rows: hidden ones left out; a selection below a folder marks it.
        val rows = repo.listFolders(root.path, setOf("${root.path}/Shows/Lost"))
        assertEquals(listOf("Movies" to false, "Shows" to true), rows.map { it.name to it.hasSelectedDescendant })

        val found = mutableListOf<String>()
        val posters = mutableListOf<String?>()
        for (name in listOf("Movies", "Shows")) {
            val path = "${root.path}/$name/"
            repo.scanSingleFolder(SyncedFolderV2(sourceInstanceId = "local:${root.path}", path = path, pathLower = path.lowercase()),
                "local:${root.path}", onFile = { _, filePath, _, _, _, _, _, assets ->
                    found += filePath
                    posters += assets.poster
                })
        }
        assertEquals(listOf("file://${root.path}/Movies/Heat (1995)/Heat.1995.mkv", "file://${root.path}/Shows/Lost/Season 1/Lost.S01E01.mkv"), found)
        assertEquals(listOf("${root.path}/Movies/Heat (1995)/poster.jpg", null), posters)
        // The multi-argument URI constructor encodes the space, so File(URI) resolves to the same
        // path the repo reported.
        assertArrayEquals(movie, File(URI("file", null, found[0].removePrefix("file://"), null)).readBytes())
    }
}
