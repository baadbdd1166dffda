/*
 * Lists and walks Google Drive folders for library sync and playback. Folder pickers use
 * listFolders, listSharedWithMe and listSharedDrives. A sync walks a tree through walkFolderTree,
 * directly or through the scanAll variants; the walk pages each folder's children through listAll
 * and reports videos and NFOs through callbacks. Paths produced here come from encodeFilePath and
 * are read back either by parseStoredFolderPath or by taking the id after the last '/', as
 * fetchSidecarBytes and getStreamingUrl do. The public suspend methods switch to Dispatchers.IO,
 * while the internal walkers run on their caller's dispatcher. The class holds no state beyond the
 * injected api.
 */
package com.welsaza.tv.source.googledrive

import android.util.Log
import com.welsaza.tv.data.db.entities.SourceInstance
import com.welsaza.tv.data.db.entities.SyncedFolderV2
import com.welsaza.tv.data.sync.NfoEvent
import com.welsaza.tv.data.sync.NfoResolver
import com.welsaza.tv.network.GoogleDriveApi
import com.welsaza.tv.network.GoogleDriveFile
import com.welsaza.tv.network.GoogleDriveFileList
import com.welsaza.tv.network.GoogleSharedDrive
import com.welsaza.tv.source.smb.LocalAssets
import com.welsaza.tv.util.FilenameParser
import com.welsaza.tv.util.SubtitleSidecarMatcher
import com.welsaza.tv.util.hasArtworkKeyword
import com.welsaza.tv.util.isSystemJunkFile
import com.welsaza.tv.util.resolvePackName
import java.time.Instant
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val TAG = "GoogleDriveRepo"
/**
 * Drive marks a folder by this MIME type, not by a separate flag, so every query and filter here
 * that separates folders from files compares against it.
 */
private const val FOLDER_MIME = "application/vnd.google-apps.folder"

/**
 * Google Drive through the Drive v3 API. Drive has no paths, so the library stores a file as
 * "<folder ref>/<fileId>", the folder ref being "<folderId>" or "drive:<driveId>:<folderId>":
 * the part before the last '/' is the directory an NFO lookup lists. Ids are case-sensitive and
 * are never lowercased.
 */
@Singleton
class GoogleDriveRepo @Inject constructor(
    internal val api: GoogleDriveApi
) {

    /** What the changes feed says since the stored cursor; the sync skips the walk on [NoChanges]. */
    sealed class ChangesProbe {
        data class NoChanges(val cursor: String) : ChangesProbe()
        data class HasChanges(val newCursor: String) : ChangesProbe()
        data class CursorMissing(val newCursor: String) : ChangesProbe()
    }

    /**
     * Runs probeChangesFrom on the IO dispatcher and passes a null cursor through unchanged.
     */
    suspend fun probeChanges(cursor: String?): ChangesProbe = withContext(Dispatchers.IO) {
        probeChangesFrom(cursor)
    }

    /** Throws when the account can't be reached; returning means the source is accessible. */
    suspend fun probeSource(source: SourceInstance) {
        // Any exception from api.about() reaches the caller. The email is only logged, and it logs
        // as null when the response has no user.
        withContext(Dispatchers.IO) {
            val about = api.about()
            Log.d(TAG, "probeSource: ${source.id} reachable as ${about.user?.emailAddress}")
        }
    }

    /**
     * Delegates to listFoldersPages on IO, passing both nullable ids through unchanged.
     */
    suspend fun listFolders(parentId: String?, driveId: String?): List<GoogleDriveFile> =
        withContext(Dispatchers.IO) { listFoldersPages(parentId, driveId) }

    /** Folders other people shared with the account (they have no parent in its own tree). */
    suspend fun listSharedWithMe(): List<GoogleDriveFile> = withContext(Dispatchers.IO) {
        // The query keeps only untrashed folders. Passing a null driveId leaves corpora unset in
        // listAll. The sort is by lowercased name, so "apple" comes before "Banana".
        listAll("sharedWithMe and mimeType = '$FOLDER_MIME' and trashed = false", null)
            .sortedBy { it.name.lowercase() }
    }

    suspend fun listSharedDrives(): List<GoogleSharedDrive> = withContext(Dispatchers.IO) {
        val drives = mutableListOf<GoogleSharedDrive>()
        var pageToken: String? = null
        // The first request has no token, and the loop repeats with each page's nextPageToken
        // until one comes back null. If any page throws, the exception propagates and the drives
        // collected so far are dropped.
        do {
            val page = api.listDrives(pageToken = pageToken)
            drives += page.drives
            pageToken = page.nextPageToken
        } while (pageToken != null)
        // Sorting by lowercased name makes the order ignore case.
        drives.sortedBy { it.name.lowercase() }
    }

    /** Returns false when some subfolder could not be listed (the scan is partial). */
    suspend fun scanSingleFolder(
        folder: SyncedFolderV2,
        sourceId: String,
        onFile: suspend (sourceId: String, path: String, filename: String, packName: String?, sizeBytes: Long, modifiedMs: Long, sidecars: List<String>, localAssets: LocalAssets) -> Unit,
        onNfo: suspend (NfoEvent) -> Unit = {}
    ): Boolean = withContext(Dispatchers.IO) {
        // Delegates to scanSingleFolderContents on IO and returns its boolean unchanged.
        scanSingleFolderContents(folder, sourceId, onFile, onNfo)
    }

    suspend fun scanFolderForNfos(
        directoryPath: String,
        sourceId: String,
        onNfoDiscovered: suspend (NfoEvent) -> Unit
    ) = withContext(Dispatchers.IO) {
        // scanFolderForNfosIn takes the callback before sourceId, unlike this method's own
        // parameter order.
        scanFolderForNfosIn(directoryPath, onNfoDiscovered, sourceId)
    }

    suspend fun fetchSidecarBytes(path: String): ByteArray? = withContext(Dispatchers.IO) {
        try {
            // The file id is everything after the last '/', so "drive:d1:f1/abc" downloads abc.
            // `use` closes the response body once its bytes are read.
            api.downloadFile(path.substringAfterLast('/')).use { it.bytes() }
        } catch (e: Exception) {
            // Cancellation is rethrown so that a cancelled coroutine stops instead of turning into
            // a null result. Any other failure is logged and yields null.
            if (e is CancellationException) throw e
            Log.w(TAG, "fetchSidecarBytes: failed for $path: ${e.message}")
            null
        }
    }

    /**
     * The file's media URL on www.googleapis.com; the streaming client's GoogleDriveAuthInterceptor
     * adds the bearer token when it is fetched.
     */
    fun getStreamingUrl(path: String): String? {
        // A path ending in '/' gives a blank id and so returns null. A path with no '/' at all is
        // taken whole, so a bare file id also works.
        val fileId = path.substringAfterLast('/').ifBlank { return null }
        return "https://www.googleapis.com/drive/v3/files/$fileId?alt=media&supportsAllDrives=true"
    }

    /** All children of one folder, every page. */
    internal suspend fun listFolderChildren(folderId: String, driveId: String?): GoogleDriveFileList =
        GoogleDriveFileList(files = listAll("'$folderId' in parents and trashed = false", driveId))

    /**
     * Pages through the file list for one query. With a driveId, corpora "drive" scopes the query
     * to that shared drive; without one, both are left null. A failure on any page throws, and
     * earlier pages are discarded.
     */
    private suspend fun listAll(q: String, driveId: String?): List<GoogleDriveFile> {
        val files = mutableListOf<GoogleDriveFile>()
        var pageToken: String? = null
        do {
            val page = api.listFiles(
                q = q,
                pageToken = pageToken,
                corpora = if (driveId != null) "drive" else null,
                driveId = driveId
            )
            files += page.files
            pageToken = page.nextPageToken
        } while (pageToken != null)
        return files
    }

    /**
     * Folder f1 and file x9 in shared drive d1 give "drive:d1:f1/x9"; without a drive they give
     * "f1/x9". Both forms keep the file id after the last '/'.
     */
    internal fun encodeFilePath(folderId: String, fileId: String, driveId: String?): String =
        if (driveId != null) "drive:$driveId:$folderId/$fileId" else "$folderId/$fileId"

    /**
     * A null folderId means the My Drive root. A non-null driveId means the folder lies in that
     * shared drive.
     */
    internal data class StoredFolder(val folderId: String?, val driveId: String?)

    /** "" → My Drive root, "<folderId>", "drive:<driveId>" (the drive's top) or "drive:<driveId>:<folderId>". */
    internal fun parseStoredFolderPath(path: String): StoredFolder {
        /**
         * Any path without the "drive:" prefix is a plain folder id, and a blank path maps to a
         * null folder.
         */
        if (!path.startsWith("drive:")) return StoredFolder(path.ifBlank { null }, null)
        val rest = path.removePrefix("drive:")
        /**
         * Only the first ':' splits the path, so "drive:d1:f1" gives drive d1 and folder f1.
         * "drive:d1" has no ':' and gives folder d1 in drive d1: the drive id doubles as its top
         * folder id, which matches how scanAllSharedDrives starts its walks.
         */
        val idx = rest.indexOf(':')
        return if (idx < 0) StoredFolder(rest, rest)
        else StoredFolder(rest.substring(idx + 1), rest.substring(0, idx))
    }

    internal suspend fun scanAllSharedWithMe(
        sourceId: String,
        onFileDiscovered: suspend (String, String, String, String?, Long, Long, List<String>, LocalAssets) -> Unit,
        onNfoDiscovered: suspend (NfoEvent) -> Unit
    ): Boolean {
        var complete = true
        // Each shared folder is walked with a null drive context, so its files get plain
        // "<folderId>/<fileId>" paths. A root that cannot be listed throws out of walkFolderTree
        // and ends the loop.
        for (shared in listAll("sharedWithMe and mimeType = '$FOLDER_MIME' and trashed = false", null)) {
            // walkFolderTree is evaluated before the &&, so every folder is still walked after a
            // partial one. Once any walk returns false, the result stays false.
            complete = walkFolderTree(shared.id, null, shared.name, sourceId, onFileDiscovered, onNfoDiscovered) && complete
        }
        return complete
    }

    internal suspend fun scanAllSharedDrives(
        sourceId: String,
        onFileDiscovered: suspend (String, String, String, String?, Long, Long, List<String>, LocalAssets) -> Unit,
        onNfoDiscovered: suspend (NfoEvent) -> Unit
    ): Boolean {
        var complete = true
        for (drive in listSharedDrives()) {
            // The drive id serves as both the root folder and the drive context, so files get
            // "drive:<id>:<folderId>/<fileId>" paths. A failure listing the drives throws before
            // any walk starts.
            complete = walkFolderTree(drive.id, drive.id, drive.name, sourceId, onFileDiscovered, onNfoDiscovered) && complete
        }
        return complete
    }

    /**
     * Walks [rootFolderId] and its subfolders, reporting videos (with their subtitle sidecars and
     * artwork, inherited from parent folders) and NFOs. A subfolder that fails to list is skipped
     * and makes the result false; a failing root throws.
     */
    internal suspend fun walkFolderTree(
        rootFolderId: String,
        driveIdContext: String?,
        folderDisplayName: String?,
        sourceId: String,
        onFileDiscovered: suspend (String, String, String, String?, Long, Long, List<String>, LocalAssets) -> Unit,
        onNfoDiscovered: suspend (NfoEvent) -> Unit
    ): Boolean {
        // The nested walk captures this flag and clears it when a subfolder cannot be listed.
        var complete = true

        // Recurses depth first. name and parentName feed the pack name, and inherited carries
        // artwork down from ancestor folders.
        suspend fun walk(folderId: String, name: String?, parentName: String?, inherited: LocalAssets, isRoot: Boolean) {
            val children = try {
                listFolderChildren(folderId, driveIdContext).files
            } catch (e: Exception) {
                // A root failure is rethrown so the caller sees an unreachable folder as an error,
                // not as an empty tree. A subfolder failure skips only that subtree.
                if (e is CancellationException || isRoot) throw e
                Log.w(TAG, "walkFolderTree: could not list $folderId: ${e.message}")
                complete = false
                return
            }
            // Subtitles and images are picked from this folder's own non-folder children, so each
            // video matches sidecars and artwork from its own folder only.
            val files = children.filter { it.mimeType != FOLDER_MIME }
            val subfolders = children.filter { it.mimeType == FOLDER_MIME }
            val subtitles = files.filter { SubtitleSidecarMatcher.isSubtitleFile(it.name) }
            val images = files.filter { !isSystemJunkFile(it.name) && isImageFile(it.name) }
            // Builds the streaming URL from this folder's encoded path for the file, and returns
            // null only when the file id is blank.
            fun urlOf(file: GoogleDriveFile) = getStreamingUrl(encodeFilePath(folderId, file.id, driveIdContext))

            // NFOs are reported before any video in the same folder. Each event carries the path
            // both as it is and lowercased. When Drive returns no checksum, orEmpty passes an
            // empty string to the fingerprint.
            files.filter { NfoResolver.isNfo(it.name) }.forEach { nfo ->
                val path = encodeFilePath(folderId, nfo.id, driveIdContext)
                onNfoDiscovered(NfoEvent.Found(sourceId, path, path.lowercase(), nfo.name,
                    NfoResolver.googleDriveFingerprint(nfo.md5Checksum.orEmpty())))
            }

            // Each slot takes this folder's first image, in listing order, that matches the
            // keywords given to hasArtworkKeyword, and otherwise keeps the inherited value. A
            // poster found in a show folder therefore carries down into season folders that have
            // none of their own.
            val assets = LocalAssets(
                poster = images.firstOrNull { hasArtworkKeyword(it.name, "poster", "folder") }?.let(::urlOf) ?: inherited.poster,
                backdrop = images.firstOrNull { hasArtworkKeyword(it.name, "backdrop", "fanart", "background") }?.let(::urlOf) ?: inherited.backdrop,
                logo = images.firstOrNull { hasArtworkKeyword(it.name, "logo", "clearlogo") }?.let(::urlOf) ?: inherited.logo,
                thumb = images.firstOrNull { hasArtworkKeyword(it.name, "thumb", "landscape") }?.let(::urlOf) ?: inherited.thumb,
            )
            // Computed once per folder from its own name and its parent's name; the root has a
            // null parent name.
            val packName = resolvePackName(name, parentName)

            for (video in files.filter { isVideo(it.name) }) {
                val parsed = FilenameParser.parse(video.name)
                // "<url>\t<name>": the URL plays as it is, the name gives the language.
                val sidecars = subtitles
                    .filter { SubtitleSidecarMatcher.isSidecarMatch(parsed, video.name, it.name) }
                    .mapNotNull { sub -> urlOf(sub)?.let { "$it\t${sub.name}" } }
                // A missing or unparseable timestamp becomes 0 instead of failing the walk.
                val modifiedMs = video.modifiedTime?.let { runCatching { Instant.parse(it).toEpochMilli() }.getOrNull() } ?: 0L
                // The argument order must match the callback's positional parameters. A size that
                // is absent or not numeric is reported as 0.
                onFileDiscovered(
                    sourceId,
                    encodeFilePath(folderId, video.id, driveIdContext),
                    video.name,
                    packName,
                    video.size?.toLongOrNull() ?: 0L,
                    modifiedMs,
                    sidecars,
                    assets
                )
            }

            // Subfolders are walked after this folder's files. They inherit this folder's assets
            // and take its name as their parent name, so recursion depth follows folder depth.
            for (sub in subfolders) walk(sub.id, sub.name, name, assets, isRoot = false)
        }

        // The root starts with empty assets and no parent. folderDisplayName is used as its name
        // for the pack name.
        walk(rootFolderId, folderDisplayName, null, LocalAssets(), isRoot = true)
        return complete
    }

    /**
     * Checks the lowercased text after the last '.', so "Movie.MKV" counts as a video. A name with
     * no '.' gives "", which is never in the set.
     */
    internal fun isVideo(filename: String): Boolean =
        filename.substringAfterLast(".", "").lowercase() in setOf("mp4", "mkv", "avi", "mov", "m4v", "wmv")

    /**
     * Uses the same extension test as isVideo, with image extensions.
     */
    private fun isImageFile(filename: String): Boolean =
        filename.substringAfterLast(".", "").lowercase() in setOf("jpg", "jpeg", "png", "webp", "svg")
}
