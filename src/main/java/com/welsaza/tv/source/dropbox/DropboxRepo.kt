/*
 * Works with the Dropbox API through a client from the auth manager and turns Dropbox folders into
 * media-library callbacks. Connectivity probes, folder browsing, temporary links and small file
 * downloads are single calls on the IO dispatcher, and most of them turn failures into null or an
 * empty list. A full scan first takes the latest recursive cursor. It then walks the tree page by
 * page, emitting NFO events and one callback per video with its matched subtitles, artwork and
 * pack name. Only after the walk finishes does it store the cursor for later delta syncs.
 * Single-folder scans are handed to DropboxScanSingleFolder, which receives this repo.
 */
package com.welsaza.tv.source.dropbox

import com.welsaza.tv.data.db.dao.MediaFileDao
import com.welsaza.tv.data.db.dao.SourceInstanceDao
import com.welsaza.tv.data.db.dao.SyncedFolderV2Dao
import com.welsaza.tv.data.db.entities.SourceInstance
import com.welsaza.tv.data.db.entities.SyncedFolderV2
import com.welsaza.tv.data.sync.NfoEvent
import com.welsaza.tv.data.sync.NfoResolver
import com.welsaza.tv.source.smb.LocalAssets
import com.welsaza.tv.util.FilenameParser
import com.welsaza.tv.util.SubtitleSidecarMatcher
import com.welsaza.tv.util.hasArtworkKeyword
import com.welsaza.tv.util.isSystemJunkFile
import com.welsaza.tv.util.resolvePackName
import com.dropbox.core.v2.files.FileMetadata
import com.dropbox.core.v2.files.FolderMetadata
import java.io.ByteArrayOutputStream
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

private const val TAG = "DropboxRepo"

/**
 * One shared instance. The auth manager and two DAOs are internal, so other code in this module
 * can use them through the repo.
 */
@Singleton
class DropboxRepo @Inject constructor(
    internal val authManager: DropboxAuthManager,
    private val sourceInstanceDao: SourceInstanceDao,
    internal val syncedFolderV2Dao: SyncedFolderV2Dao,
    internal val mediaFileDao: MediaFileDao,
    val okHttpClient: OkHttpClient
) {

    /**
     * Probes the connectivity of the Dropbox source.
     */
    suspend fun probeSource(source: SourceInstance): Unit = withContext(Dispatchers.IO) {
        Log.d(TAG, "probeSource: Probing connectivity for ${source.id}")
        // Nothing is caught here: a failure from getClient or the listing propagates to the
        // caller, and that exception is how a failed probe shows up.
        val client = authManager.getClient()
        // Try to list the root to check connectivity
        client.files().listFolderBuilder("").withLimit(1L).start()
        Log.d(TAG, "probeSource: Connectivity check successful for ${source.id}")
    }

    /**
     * Generates a temporary direct-download link for a Dropbox path.
     */
    suspend fun getTemporaryLink(path: String): String? = withContext(Dispatchers.IO) {
        try {
            Log.d(TAG, "getTemporaryLink: Fetching link for $path")
            val client = authManager.getClient()
            // Ensure path starts with a slash
            val cleanPath = if (path.startsWith("/")) path else "/$path"
            // For example, "Movies/a.jpg" is requested as "/Movies/a.jpg".
            val result = client.files().getTemporaryLink(cleanPath)
            Log.d(TAG, "getTemporaryLink: Successfully retrieved link.")
            result.link
        } catch (e: Exception) {
            // Any exception, including one from getClient, is logged and mapped to null, so the
            // image fetcher just sees a missing link.
            Log.e(TAG, "getTemporaryLink: Failed for $path: ${e.message}")
            null
        }
    }

    /**
     * Lists folders at a given path in the Dropbox account.
     */
    suspend fun listFolders(path: String = ""): List<FolderMetadata> = withContext(Dispatchers.IO) {
        try {
            Log.d(TAG, "listFolders: Listing folders at '$path'")
            val client = authManager.getClient()
            val folders = mutableListOf<FolderMetadata>()
            // An empty path lists the account root. Each page is filtered to folders, and
            // listFolderContinue with that page's cursor fetches the next page until hasMore is
            // false.
            var result = client.files().listFolder(path)

            while (true) {
                folders += result.entries.filterIsInstance<FolderMetadata>()
                if (!result.hasMore) break
                result = client.files().listFolderContinue(result.cursor)
            }

            Log.d(TAG, "listFolders: Found ${folders.size} folders at '$path'.")
            // The sort is case-insensitive, so "anime" comes before "Movies".
            folders.sortedBy { it.name.lowercase() }
        } catch (e: Exception) {
            Log.e(TAG, "listFolders: Failed at '$path': ${e.message}")
            // A failure on any page discards the folders already gathered and returns an empty
            // list.
            emptyList()
        }
    }

    /**
     * Scans a single SyncedFolderV2 for media files.
     */
    suspend fun scanSingleFolder(
        folder: SyncedFolderV2,
        sourceId: String,
        forceFullScan: Boolean = false,
        onFile: suspend (sourceId: String, pathLower: String, name: String, packName: String?, sizeBytes: Long, serverModified: Long, sidecars: List<String>, localAssets: LocalAssets) -> Unit,
        onNfo: suspend (NfoEvent) -> Unit = {}
    ): Boolean = withContext(Dispatchers.IO) {
        // Runs the delegate's scan on the IO dispatcher, passing this repo to it, and returns its
        // Boolean result unchanged.
        DropboxScanSingleFolder(folder, forceFullScan, this@DropboxRepo, sourceId, onFile, onNfo).scan()
    }

    /**
     * Targeted scan of a single directory for NFO files only.
     */
    suspend fun scanFolderForNfos(
        directoryPath: String,
        sourceId: String,
        onNfoDiscovered: suspend (NfoEvent) -> Unit
    ) = withContext(Dispatchers.IO) {
        try {
            val client = authManager.getClient()
            // Not recursive: only the direct entries of directoryPath are examined, across all
            // pages.
            var result = client.files().listFolder(directoryPath)
            while (true) {
                result.entries.filterIsInstance<FileMetadata>()
                    .filter { NfoResolver.isNfo(it.name) }
                    .forEach { nfo ->
                        val path = nfo.pathLower ?: return@forEach
                        // When the content hash is missing, an empty string is passed to the
                        // fingerprint instead.
                        val fp = NfoResolver.dropboxFingerprint(nfo.contentHash ?: "")
                        // The lowercased path fills both path fields of the event. NFOs without a
                        // pathLower were skipped on the line above.
                        onNfoDiscovered(NfoEvent.Found(sourceId, path, path, nfo.name, fp))
                    }
                if (result.hasMore) result = client.files().listFolderContinue(result.cursor)
                else break
            }
        } catch (e: Exception) {
            // Cancellation is rethrown so the coroutine still stops. Any other failure is only
            // logged, so the caller gets no error and no further events.
            if (e is CancellationException) throw e
            android.util.Log.w("DropboxRepo", "scanFolderForNfos: failed for '$directoryPath': ${e.message}")
        }
    }

    /**
     * Unlike the public wrappers, this does not switch dispatchers, and it rethrows every failure
     * after logging it. The walk starts from a default LocalAssets as the inherited artwork.
     */
    internal suspend fun doFullScan(
        folder: SyncedFolderV2,
        sourceId: String,
        onFileDiscovered: suspend (sourceId: String, pathLower: String, name: String, packName: String?, sizeBytes: Long, serverModified: Long, sidecars: List<String>, localAssets: LocalAssets) -> Unit,
        onNfoDiscovered: suspend (NfoEvent) -> Unit
    ) {
        try {
            android.util.Log.i("DropboxRepo", "doFullScan: Starting full recursive scan for ${folder.path}")
            
            // 1. Cursor Extraction, before the traversal, so a change made while it runs comes in
            // the next delta sync
            val client = authManager.getClient()
            // The cursor covers the folder recursively and includes deleted entries. It is only
            // fetched here and not used to list anything.
            val result = client.files().listFolderGetLatestCursorBuilder(folder.path)
                .withRecursive(true)
                .withIncludeDeleted(true)
                .start()

            // 2. Recursive Traversal
            scanDirectoryRecursive(folder.path, sourceId, onFileDiscovered, onNfoDiscovered, LocalAssets())
            // If the traversal throws, this line is skipped and the stored cursor is left
            // unchanged.
            syncedFolderV2Dao.updateCursor(folder.id, result.cursor)
            android.util.Log.i("DropboxRepo", "doFullScan: Full scan complete for ${folder.path}. Cursor saved for future delta syncs.")
        } catch (e: Exception) {
            android.util.Log.e("DropboxRepo", "doFullScan: Error scanning ${folder.path}: ${e.message}")
            throw e
        }
    }

    /**
     * Depth-first walk. Each page of a directory is fully handled before the next page is
     * requested, including recursion into that page's subfolders. Artwork found in a directory is
     * passed down to its subfolders.
     */
    private suspend fun scanDirectoryRecursive(
        directoryPath: String,
        sourceId: String,
        onFileDiscovered: suspend (sourceId: String, pathLower: String, name: String, packName: String?, sizeBytes: Long, serverModified: Long, sidecars: List<String>, localAssets: LocalAssets) -> Unit,
        onNfoDiscovered: suspend (NfoEvent) -> Unit,
        inheritedAssets: LocalAssets
    ) {
        android.util.Log.d("DropboxRepo", "scanDirectoryRecursive: Entering '$directoryPath'")
        val client = authManager.getClient()
        // No failure is caught in the walk, so one failing listing aborts the whole scan up to
        // doFullScan.
        var result = client.files().listFolder(directoryPath)
        
        do {
            val entries = result.entries
            android.util.Log.d("DropboxRepo", "scanDirectoryRecursive: Processing ${entries.size} entries in '$directoryPath'")
            
            // Entries are sorted into lists per page. Subtitles, images and NFOs that sit on
            // another page of the same directory are never matched to videos on this page.
            val mediaFiles = entries.filterIsInstance<FileMetadata>().filter { isVideo(it.name) }
            val subtitles = entries.filterIsInstance<FileMetadata>().filter { SubtitleSidecarMatcher.isSubtitleFile(it.name) }
            // System junk files are removed first, so they can never be picked as artwork or as a
            // per-video thumbnail.
            val images = entries.filterIsInstance<FileMetadata>().filter { !isSystemJunkFile(it.name) && isImageFile(it.name) }
            val nfos = entries.filterIsInstance<FileMetadata>().filter { NfoResolver.isNfo(it.name) }
            val subfolders = entries.filterIsInstance<FolderMetadata>()

            nfos.forEach { nfo ->
                val path = nfo.pathLower ?: return@forEach
                // Each NFO is reported on its own. If the callback fails for one, the failure is
                // logged and the rest are still sent, while cancellation propagates.
                try {
                    val fp = NfoResolver.dropboxFingerprint(nfo.contentHash ?: "")
                    onNfoDiscovered(NfoEvent.Found(sourceId, path, path, nfo.name, fp))
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                    android.util.Log.w("DropboxRepo", "Failed to emit NFO ${nfo.pathLower}: ${e.message}")
                }
            }

            android.util.Log.d("DropboxRepo", "scanDirectoryRecursive: Found ${mediaFiles.size} media files, ${subtitles.size} subtitles, ${subfolders.size} subfolders.")

            // Artwork resolvers
            val poster = images.firstOrNull { hasArtworkKeyword(it.name, "poster", "folder") }?.pathLower
            // Each artwork kind takes the first image on this page whose name has one of its
            // keywords, following the order the API returned the entries in.
            val backdrop = images.firstOrNull { hasArtworkKeyword(it.name, "backdrop", "fanart", "background") }?.pathLower
            val logo = images.firstOrNull { hasArtworkKeyword(it.name, "logo", "clearlogo") }?.pathLower
            val thumb = images.firstOrNull { hasArtworkKeyword(it.name, "thumb", "landscape") }?.pathLower
            // Each kind missing here is then filled from the parent's set. For example, a season
            // folder holding only poster.jpg, inside a show folder with fanart.jpg, keeps its own
            // poster and takes the show's backdrop.
            val localAssets = LocalAssets(poster, backdrop, logo, thumb)

            // Inherit missing assets from parent folder
            val combinedAssets = LocalAssets(
                poster = localAssets.poster ?: inheritedAssets.poster,
                backdrop = localAssets.backdrop ?: inheritedAssets.backdrop,
                logo = localAssets.logo ?: inheritedAssets.logo,
                thumb = localAssets.thumb ?: inheritedAssets.thumb
            )

            // Logic for pack naming
            val folderName = directoryPath.trimEnd('/').substringAfterLast('/')
            // For "/tv/show/season 1", folderName is "season 1" and parentName is "show". For
            // "/tv", parentName is empty.
            val parentName = directoryPath.trimEnd('/').substringBeforeLast('/').substringAfterLast('/')
            // One pack name is shared by every video on this page.
            val packName = resolvePackName(folderName, parentName)

            // 3. Media File Discovery and Asset Scope Binding
            mediaFiles.forEach { file ->
                val mediaFile = FilenameParser.parse(file.name)
                // Subtitles are matched against the parsed video name. Only their lowercased paths
                // are passed on, and a subtitle without one is dropped.
                val externalSubSidecars = subtitles
                    .filter { SubtitleSidecarMatcher.isSidecarMatch(mediaFile, file.name, it.name) }
                    .mapNotNull { it.pathLower }

                // Only the last extension is removed, so "Film.2020.mkv" gives "Film.2020".
                val baseNameNoExt = file.name.substringBeforeLast('.')
                // A per-video thumbnail is the first image whose lowercased name starts with the
                // video's base name, for example "film.2020-thumb.jpg" for "Film.2020.mkv". When
                // found, it overrides the folder-level thumb for that video only.
                val thumbMatch = images.firstOrNull { img ->
                    val imgBase = img.name.lowercase()
                    val baseNameLower = baseNameNoExt.lowercase()
                    imgBase.startsWith(baseNameLower) && imgBase != file.name.lowercase()
                }

                // Scoped local assets: combinedAssets fallback + hyper-local similarly named thumbnail
                val highScopeAssets = combinedAssets.copy(thumb = thumbMatch?.pathLower ?: combinedAssets.thumb)

                android.util.Log.v("DropboxRepo", "scanDirectoryRecursive: Discovered file: ${file.name} (Size: ${file.size})")
                // A video without a pathLower is skipped by the return inside the argument list.
                // serverModified is passed as epoch milliseconds.
                onFileDiscovered(
                    sourceId,
                    file.pathLower ?: return@forEach,
                    file.name,
                    packName,
                    file.size,
                    file.serverModified.time,
                    externalSubSidecars,
                    highScopeAssets
                )
            }

            // Recursively scan subfolders with inherited artwork
            for (subfolder in subfolders) {
                // A subfolder without a pathLower is skipped. Each child inherits this page's
                // combined artwork, not any per-video thumbnail.
                scanDirectoryRecursive(
                    directoryPath = subfolder.pathLower ?: continue,
                    sourceId = sourceId,
                    onFileDiscovered = onFileDiscovered,
                    onNfoDiscovered = onNfoDiscovered,
                    inheritedAssets = combinedAssets
                )
            }

            // Paging continues with the cursor only after this page's videos and subfolders are
            // finished.
            if (result.hasMore) {
                android.util.Log.d("DropboxRepo", "scanDirectoryRecursive: Fetching next page for '$directoryPath'")
                result = client.files().listFolderContinue(result.cursor)
            } else {
                break
            }
        } while (true)
        android.util.Log.d("DropboxRepo", "scanDirectoryRecursive: Finished '$directoryPath'")
    }

    /**
     * Matches the text after the last dot, ignoring case. For example, "clip.MKV" passes, while
     * "README" has no dot, gives an empty extension and fails. It is internal, so other code in
     * this module can reuse it.
     */
    internal fun isVideo(filename: String): Boolean {
        val ext = filename.substringAfterLast(".", "").lowercase()
        val extensions = setOf("mp4", "mkv", "avi", "mov", "m4v", "wmv")
        return extensions.contains(ext)
    }

    /**
     * Uses the same extension set as DropboxImageFetcher's factory. Since pathLower values start
     * with a slash, any artwork path chosen here is accepted by that fetcher.
     */
    private fun isImageFile(filename: String): Boolean {
        val ext = filename.substringAfterLast(".", "").lowercase()
        val imageExtensions = setOf("jpg", "jpeg", "png", "webp", "svg")
        return imageExtensions.contains(ext)
    }

    /**
     * Downloads the whole file into an in-memory buffer and returns its bytes. Any failure,
     * including one from getClient, is logged and gives null.
     */
    suspend fun fetchSidecarBytes(pathLower: String): ByteArray? = withContext(Dispatchers.IO) {
        try {
            val client = authManager.getClient()
            ByteArrayOutputStream().use { stream ->
                client.files().download(pathLower).download(stream)
                stream.toByteArray()
            }
        } catch (e: Exception) {
            android.util.Log.w("DropboxRepo", "Failed to download NFO bytes from $pathLower: ${e.message}")
            null
        }
    }
}
