package com.welsaza.tv.source.local

import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.storage.StorageManager
import android.util.Log
import com.welsaza.tv.data.db.entities.SyncedFolderV2
import com.welsaza.tv.data.sync.NfoEvent
import com.welsaza.tv.data.sync.NfoResolver
import com.welsaza.tv.source.smb.LocalAssets
import com.welsaza.tv.util.FilenameParser
import com.welsaza.tv.util.SubtitleSidecarMatcher
import com.welsaza.tv.util.hasArtworkKeyword
import com.welsaza.tv.util.isSystemJunkFile
import com.welsaza.tv.util.resolvePackName
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val TAG = "LocalStorageRepo"

// Smallest file size (1 MiB) treated as media.
private const val MIN_MEDIA_SIZE_BYTES = 1_048_576L

@Singleton
class LocalStorageRepo @Inject constructor(
    @ApplicationContext private val context: Context
) {

    /**
     * StorageManager volumes are inserted first and the filesystem probes only use putIfAbsent, so
     * when both report the same canonical path, the StorageManager entry with its description and
     * isInternal flag is the one kept.
     */
    fun discoverDrives(): List<LocalDrive> {
        val drivesMap = mutableMapOf<String, LocalDrive>()
        
        // API 30+ approach
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // This branch runs only on API 30 and up, because discoverDrivesViaStorageManager
            // relies on StorageVolume.directory.
            discoverDrivesViaStorageManager().forEach { drive ->
                drivesMap[canonicalPath(drive.path)] = drive
            }
        }
        
        // Always also probe the filesystem as a supplement
        discoverDrivesViaFilesystem().forEach { drive ->
            drivesMap.putIfAbsent(canonicalPath(drive.path), drive)
        }
        
        Log.d("LocalStorageRepo", "discoverDrives: found ${drivesMap.size} drive(s): ${drivesMap.values.map { it.path }}")
        // mutableMapOf keeps insertion order, so StorageManager drives come first, followed by the
        // extra drives found by the filesystem probes.
        return drivesMap.values.toList()
    }

    @androidx.annotation.RequiresApi(Build.VERSION_CODES.R)
    private fun discoverDrivesViaStorageManager(): List<LocalDrive> {
        return try {
            val sm = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
            
            // Only the primary volume and removable volumes qualify, and only while their state is
            // MEDIA_MOUNTED, so unmounted or ejecting cards are dropped before any access check.
            sm.storageVolumes
                .filter { it.isPrimary || it.isRemovable }
                .filter { it.state == Environment.MEDIA_MOUNTED }
                .mapNotNull { volume ->
                    val directory: File? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        volume.directory
                    } else null
                    
                    // The primary volume only has to exist; removable volumes must be readable.
                    val isAccessible = if (volume.isPrimary) {
                        directory?.exists() == true
                    } else {
                        directory?.canRead() == true
                    }
                    // An inaccessible volume or one with no directory maps to null, and mapNotNull
                    // drops it.
                    if (isAccessible && directory != null) {
                        LocalDrive(
                            path = directory.absolutePath,
                            name = volume.getDescription(context),
                            isInternal = volume.isPrimary
                        )
                    } else {
                        Log.w("LocalStorageRepo", "Volume not accessible: ${volume.getDescription(context)}")
                        null
                    }
                }
        } catch (e: Exception) {
            // Any enumeration failure yields an empty list, so discoverDrives still falls back to
            // the filesystem probes.
            Log.w("LocalStorageRepo", "StorageManager enumeration failed: ${e.message}")
            emptyList()
        }
    }

    /**
     * The same mount can be added more than once here, for example through /storage and a legacy
     * USB path. Only the broad /mnt scan checks for duplicates, and discoverDrives removes any
     * that remain by canonical path.
     */
    private fun discoverDrivesViaFilesystem(): List<LocalDrive> {
        // These names are checked only in the broad /mnt scan at the end; the earlier probes
        // ignore them.
        val excluded = setOf("sdcard", "asec", "obb", "secure", "shell", "user",
                             "runtime", "appfuse", "expand", "installer",
                             "pass_through", "media_rw")
        val drives = mutableListOf<LocalDrive>()
        
        // Always add primary storage (internal); canonicalPath() maps its aliases to the same key.
        try {
            val internalDir = Environment.getExternalStorageDirectory()
            if (internalDir != null && internalDir.isDirectory) { // Readability is not required here
                drives.add(LocalDrive(
                    path = internalDir.absolutePath,
                    name = "Internal Storage",
                    isInternal = true
                ))
            }
        } catch (e: Exception) {
            Log.w("LocalStorageRepo", "Failed to probe internal storage: ${e.message}")
        }
        
        // Scan known mount points
        listOf("/storage", "/mnt/media_rw").forEach { parentPath ->
            try {
                val storageDir = File(parentPath)
                val dirs = storageDir.listFiles()
                if (dirs != null) {
                    // "emulated" is skipped because primary storage was already added above, and
                    // unreadable directories are left out.
                    dirs.filter { it.isDirectory && it.name != "emulated" && it.canRead() }
                        .forEach { dir ->
                            drives.add(LocalDrive(
                                path = dir.absolutePath,
                                name = dir.name
                            ))
                        }
                }
            } catch (e: Exception) {
                Log.w("LocalStorageRepo", "Failed to scan $parentPath: ${e.message}")
            }
        }
        
        // Probe legacy USB mount points directly
        listOf("/mnt/usb_storage", "/mnt/usb1", "/mnt/usb2", "/mnt/usbdisk").forEach { path ->
            try {
                val dir = File(path)
                if (dir.isDirectory && dir.canRead()) {
                    drives.add(LocalDrive(
                        path = dir.absolutePath,
                        name = dir.name
                    ))
                }
            } catch (e: Exception) {
                Log.w("LocalStorageRepo", "Failed to probe $path: ${e.message}")
            }
        }

        // Broad scan of /mnt — probe every non‑excluded directory
        try {
            val mntDir = File("/mnt")
            val mntDirs = mntDir.listFiles()
            if (mntDirs != null) {
                // A directory is added only if its canonical path differs from that of every drive
                // collected so far, so a /mnt alias of an already found volume is not listed
                // twice.
                mntDirs.filter { it.isDirectory && it.name !in excluded }
                    .filter { it.canRead() }
                    // Only add if not already present
                    .filter { dir -> drives.none { canonicalPath(it.path) == canonicalPath(dir.absolutePath) } }
                    .forEach { dir ->
                        drives.add(LocalDrive(
                            path = dir.absolutePath,
                            name = dir.name
                        ))
                    }
            }
        } catch (e: Exception) {
            Log.w("LocalStorageRepo", "Failed to scan /mnt: ${e.message}")
        }

        return drives
    }

    /**
     * If resolution throws, the raw path is returned, so such paths are compared exactly as given.
     */
    private fun canonicalPath(path: String): String {
        return try {
            File(path).canonicalPath
        } catch (e: Exception) {
            path
        }
    }

    /**
     * Returns the visible subfolders of path sorted case-insensitively; hidden dot-folders are
     * left out. If path can't be listed, listFiles returns null and the result is empty.
     */
    fun listFolders(path: String, selectedPaths: Set<String>): List<LocalFolder> {
        return try {
            val dir = File(path)
            dir.listFiles()
                ?.filter { it.isDirectory && !it.name.startsWith(".") }
                ?.sortedBy { it.name.lowercase() }
                ?.map { folder ->
                    val absolutePath = folder.absolutePath
                    val isExplicitlySelected = absolutePath in selectedPaths
                    // The trailing "/" prevents false prefix matches. For example, with
                    // selectedPaths {"/m/Movies/Action"}, listing "/m" gives Movies
                    // hasSelectedDescendant = true, while a sibling "/m/Movies2" stays false. An
                    // explicitly selected folder never also gets the descendant flag.
                    val isInheritedByParent = !isExplicitlySelected && selectedPaths.any { 
                        it.startsWith("$absolutePath/") 
                    }
                    
                    LocalFolder(
                        path = absolutePath,
                        name = folder.name,
                        isSelected = isExplicitlySelected,
                        hasSelectedDescendant = isInheritedByParent
                    )
                } ?: emptyList()
        } catch (e: Exception) {
            Log.w("LocalStorageRepo", "Failed to list folder $path: ${e.message}")
            emptyList()
        }
    }

    /**
     * On API 30 and up this checks MANAGE_EXTERNAL_STORAGE access; on older versions, the
     * READ_EXTERNAL_STORAGE runtime permission.
     */
    fun hasAllFilesAccess(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Environment.isExternalStorageManager()
        } else {
            context.checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) == 
                android.content.pm.PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * A path passes only if it exists, is a directory and is readable; no files are listed.
     */
    fun probeSource(path: String): Boolean {
        val dir = File(path)
        return dir.exists() && dir.isDirectory && dir.canRead()
    }

    /**
     * Scans only the NFO files in a single folder (non-recursive) and emits
     * [NfoEvent.Found] for each one. Sub-directories are ignored.
     *
     * Missing directories are a no-op; a cancellation reaching the outer handler is rethrown.
     */
    suspend fun scanFolderForNfos(
        directoryPath: String,
        sourceId: String,
        onNfoDiscovered: suspend (NfoEvent) -> Unit
    ): Unit = withContext(Dispatchers.IO) {
        try {
            val dir = File(directoryPath.removePrefix("file://"))
            // If the directory is missing or unreadable, listFiles returns null and the method
            // returns without emitting anything.
            val entries = dir.listFiles()?.toList() ?: return@withContext
            entries.filter { !it.isDirectory && NfoResolver.isNfo(it.name) }
                .forEach { nfoFile ->
                    try {
                        val fingerprint = NfoResolver.filesystemFingerprint(
                            nfoFile.lastModified(),
                            nfoFile.length()
                        )
                        // This produces the same path form as scanDirectoryRecursive, so events
                        // from both scans name the same file identically.
                        val nfoPath = "file://${nfoFile.absolutePath}"
                        onNfoDiscovered(
                            NfoEvent.Found(
                                sourceInstanceId = sourceId,
                                path = nfoPath,
                                pathLower = nfoPath.lowercase(),
                                filename = nfoFile.name,
                                fingerprint = fingerprint
                            )
                        )
                    } catch (e: Exception) {
                        // kotlinx's CancellationException is this JVM class, so coroutine
                        // cancellation passes through while other per-file failures are logged and
                        // skipped.
                        if (e is CancellationException) throw e
                        Log.w("LocalStorageRepo", "scanFolderForNfos: failed to emit NFO ${nfoFile.absolutePath}: ${e.message}")
                    }
                }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Log.w("LocalStorageRepo", "scanFolderForNfos: failed for '$directoryPath': ${e.message}")
        }
    }

    suspend fun scanSingleFolder(
        folder: SyncedFolderV2,
        sourceId: String,
        onFile: suspend (
            sourceId: String,
            path: String,
            filename: String,
            packName: String?,
            size: Long,
            lastModified: Long,
            localSubtitlePaths: List<String>,
            assets: LocalAssets
        ) -> Unit,
        onNfo: suspend (NfoEvent) -> Unit = {}
    ) = withContext(Dispatchers.IO) {
        // Unlike the other methods, an unreachable root throws instead of returning quietly, so
        // the caller can tell a missing folder apart from an empty one.
        val rootDir = File(folder.path)
        if (!rootDir.exists() || !rootDir.isDirectory) {
            throw Exception("Folder unreachable: ${folder.path}")
        }

        // The root starts from an empty LocalAssets, so it inherits no artwork.
        scanDirectoryRecursive(
            directory = rootDir,
            sourceId = sourceId,
            onFileDiscovered = onFile,
            onNfoDiscovered = onNfo,
            inheritedAssets = LocalAssets()
        )
    }

    /**
     * Recursively scans [directory], emitting its NFOs and video files, then descending
     * into non-hidden subfolders. Files only receive subtitles from their own directory;
     * artwork is inherited from parent directories unless overridden locally.
     */
    private suspend fun scanDirectoryRecursive(
        directory: File,
        sourceId: String,
        onFileDiscovered: suspend (
            sourceId: String,
            path: String,
            filename: String,
            packName: String?,
            size: Long,
            lastModified: Long,
            localSubtitlePaths: List<String>,
            assets: LocalAssets
        ) -> Unit,
        onNfoDiscovered: suspend (NfoEvent) -> Unit,
        inheritedAssets: LocalAssets
    ) {
        // If a directory can't be listed, it and its whole subtree are skipped with only a log
        // entry; the scan does not fail.
        val entries = try { directory.listFiles()?.toList() ?: return }
                      catch (e: Exception) { Log.w("LocalStorageRepo", "Cannot list directory ${directory.absolutePath}: ${e.message}"); return }

        val videoFiles    = entries.filter { !it.isDirectory && isMediaFile(it.name) }
        val localSubs     = entries.filter { !it.isDirectory && SubtitleSidecarMatcher.isSubtitleFile(it.name) }
        val localImages   = entries.filter { !it.isDirectory && !isSystemJunkFile(it.name) && isImageFile(it.name) }
        val localNfos     = entries.filter { !it.isDirectory && NfoResolver.isNfo(it.name) }
        // Hidden dot-folders are never descended into.
        val subfolders    = entries.filter { it.isDirectory && !it.name.startsWith(".") }

        // Emit NFO events for all NFOs in this directory (before processing subtitles/files).
        // Materialized via mtime+size fingerprint. Bytes are read on demand via fetchSidecarBytes().
        localNfos.forEach { nfoFile ->
            try {
                // The fingerprint is built only from modification time and size, so the NFO's
                // contents are not read during the scan.
                val fingerprint = NfoResolver.filesystemFingerprint(
                    nfoFile.lastModified(),
                    nfoFile.length()
                )
                val nfoPath = "file://${nfoFile.absolutePath}"
                onNfoDiscovered(
                    NfoEvent.Found(
                        sourceInstanceId = sourceId,
                        path = nfoPath,
                        pathLower = nfoPath.lowercase(),
                        filename = nfoFile.name,
                        fingerprint = fingerprint
                    )
                )
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Log.w("LocalStorageRepo", "Failed to emit NFO ${nfoFile.absolutePath}: ${e.message}")
            }
        }

        // Assets in this dir override any inherited from a parent.
        val posterPath   = localImages.find { hasArtworkKeyword(it.name, "poster", "folder") }?.absolutePath
        // find picks the first match in listFiles order, which is not sorted. If a folder holds
        // both "poster.jpg" and "folder.png", which one becomes the poster depends on the
        // directory listing.
        val backdropPath = localImages.find { hasArtworkKeyword(it.name, "backdrop", "fanart", "background") }?.absolutePath
        val logoPath     = localImages.find { hasArtworkKeyword(it.name, "logo", "clearlogo") }?.absolutePath
        // thumb = explicit landscape artwork, or inherited. Per-file thumbnails (filename-matching)
        // are computed separately in the video loop and never propagate to children.
        val thumbPath    = localImages.find { hasArtworkKeyword(it.name, "thumb", "landscape") }?.absolutePath

        // Each field is overridden on its own. A folder with only "fanart.jpg" gets a new backdrop
        // and keeps the inherited poster, logo and thumb.
        val currentAssets = LocalAssets(
            poster   = posterPath   ?: inheritedAssets.poster,
            backdrop = backdropPath ?: inheritedAssets.backdrop,
            logo     = logoPath     ?: inheritedAssets.logo,
            thumb    = thumbPath    ?: inheritedAssets.thumb
        )

        // The pack name comes from this directory's name together with its parent's name, resolved
        // by resolvePackName.
        val rawFolderName = directory.name
        val parentDirName = directory.parentFile?.name
        // This pack name, not the directory's path, is what the callback receives.
        val packName      = resolvePackName(rawFolderName, parentDirName)

        // Emit video files with their LOCAL subtitles only (current directory).
        videoFiles.forEach { file ->
            if (file.name.lowercase().startsWith("._") ||
                file.name.lowercase() == ".ds_store" ||
                file.name.lowercase() == "thumbs.db") return@forEach
            // Files below 1,048,576 bytes are skipped, so a 900 KB "sample.mkv" is never emitted.
            // The length is read again when the file is emitted below.
            if (file.length() < 1_048_576L) return@forEach

            val lPath = "file://${file.absolutePath}"
            val parsed = FilenameParser.parse(file.name)

            // Only subtitles in the same directory are considered, and each candidate is matched
            // against both the parsed name and the raw video filename.
            val matchingSubs = localSubs.filter {
                val subName = it.name
                SubtitleSidecarMatcher.isSidecarMatch(
                    parsed,
                    file.name,
                    subName
                )
            }

            // Per-file thumbnail: image whose name shares the video's base-name prefix
            val videoStem = file.name.substringBeforeLast('.').lowercase()
            val videoNameLower = file.name.lowercase()
            // The first image whose lowercased name starts with the video's stem wins. For
            // "Movie.mkv" the stem is "movie", so "movie.jpg" or "movie-thumb.png" qualifies.
            val fileThumbnail = localImages.find {
                val imageName = it.name.lowercase()
                imageName.startsWith(videoStem) && imageName != videoNameLower
            }

            // The per-file thumbnail goes only into this file's copy; currentAssets is unchanged,
            // so children never inherit it.
            val fileAssets = currentAssets.copy(
                thumb = fileThumbnail?.absolutePath ?: currentAssets.thumb
            )

            // Files are emitted one at a time, and each callback is awaited before the next file
            // is processed.
            onFileDiscovered(
                sourceId,
                lPath,
                file.name,
                packName,
                file.length(),
                file.lastModified(),
                matchingSubs.map { "file://${it.absolutePath}" },
                fileAssets
            )
        }

        // Recurse into folders. Child directories inherit assets, but not subtitles.
        subfolders.forEach {
            // Subfolders are scanned one after another on the same coroutine, and recursion is as
            // deep as the folder tree. Children receive currentAssets, not any file's copy with
            // its own thumbnail.
            scanDirectoryRecursive(
                directory = it,
                sourceId = sourceId,
                onFileDiscovered = onFileDiscovered,
                onNfoDiscovered = onNfoDiscovered,
                inheritedAssets = currentAssets
            )
        }
    }

    /**
     * Lazy reader for the NFO's bytes. Uses Dispatchers.IO and treats errors as null.
     */
    suspend fun fetchSidecarBytes(pathLower: String): ByteArray? = withContext(Dispatchers.IO) {
        try {
            // pathLower is "file://path"
            val absPath = pathLower.removePrefix("file://")
            val f = File(absPath)
            // A missing or unreadable file returns null without a log entry; only exceptions are
            // logged.
            if (!f.exists() || !f.canRead()) return@withContext null
            // Reads the whole file into memory at once.
            f.readBytes()
        } catch (e: Exception) {
            Log.w("LocalStorageRepo", "Failed to read NFO bytes from $pathLower: ${e.message}")
            null
        }
    }

    private fun isMediaFile(filename: String): Boolean {
        // The match ignores case, so "MOVIE.MKV" counts; only these six extensions are treated as
        // video.
        val validExtensions = listOf(".mp4", ".mkv", ".avi", ".mov", ".m4v", ".wmv")
        return validExtensions.any { filename.lowercase().endsWith(it) }
    }

    private fun isImageFile(filename: String): Boolean {
        // Matching ignores case; ".svg" is accepted alongside the raster formats.
        val imageExtensions = listOf(".jpg", ".jpeg", ".png", ".webp", ".svg")
        return imageExtensions.any { filename.lowercase().endsWith(it) }
    }
}
