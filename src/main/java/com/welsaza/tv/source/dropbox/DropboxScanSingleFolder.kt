/*
 * Scans one synced Dropbox folder, either incrementally from its stored cursor or by handing off
 * to the repo's full scan. In delta mode each page from listFolderContinue is handled deletions
 * first, then files. NFO entries go to onNfoDiscovered, video files go to onFileDiscovered, and
 * deleted media rows are marked unavailable. The cursor is stored only after the last page, so a
 * failure mid-way leaves the old cursor for the next run. A reset cursor is cleared and control
 * falls through to a full scan.
 */
package com.welsaza.tv.source.dropbox

import android.util.Log
import com.welsaza.tv.data.db.entities.SyncedFolderV2
import com.welsaza.tv.data.db.entities.markUnavailable
import com.welsaza.tv.data.sync.NfoEvent
import com.welsaza.tv.data.sync.NfoResolver
import com.welsaza.tv.source.smb.LocalAssets
import com.welsaza.tv.util.resolvePackName
import com.dropbox.core.v2.files.DeletedMetadata
import com.dropbox.core.v2.files.FileMetadata
import com.dropbox.core.v2.files.ListFolderContinueErrorException

/**
 * Setting force ignores an existing cursor. In a full scan both callbacks are passed on unchanged
 * to doFullScan.
 */
class DropboxScanSingleFolder(
    private val folder: SyncedFolderV2,
    private val force: Boolean,
    private val repo: DropboxRepo,
    private val sourceId: String,
    private val onFileDiscovered: suspend (sourceId: String, externalId: String, fileName: String, packName: String?, sizeBytes: Long, modifiedAtMs: Long, discoveredFromPathLowers: List<String>, fallbackAssets: LocalAssets) -> Unit,
    private val onNfoDiscovered: suspend (event: NfoEvent) -> Unit
) {
    /**
     * Returns true only after a finished delta sync and false after a full scan; errors other than
     * a cursor reset are rethrown.
     */
    suspend fun scan(): Boolean {
        val cursor = folder.cursor

        // Normal mode und Cursor vorhanden -> Delta Sync nutzen
        if (cursor != null && !force) {
            Log.i("DropboxRepo", "scanSingleFolder: Delta sync for ${folder.path}")
            try {
                val client = repo.authManager.getClient()
                
                // Hole Änderungen seit letztem Cursor
                var result = client.files().listFolderContinue(cursor)
                
                while (true) {
                    // WICHTIG: Deletions ZUERST verarbeiten!
                    val deletedEntries = result.entries.filterIsInstance<DeletedMetadata>()
                    for (deleted in deletedEntries) {
                        // Entries without pathLower are skipped, because it is the key for both
                        // the NFO event and the media row lookup.
                        val pathLower = deleted.pathLower ?: continue
                        // If the name is null, the last path segment is used instead.
                        val deletedName = deleted.name ?: pathLower.substringAfterLast('/')
                        
                        if (NfoResolver.isNfo(deletedName)) {
                            onNfoDiscovered(NfoEvent.Removed(sourceId, pathLower, pathLower, deletedName))
                            Log.d("DropboxRepo", "scanSingleFolder: NFO deleted: $pathLower")
                        } else {
                            // Only media rows that already exist are updated; a deletion for an
                            // unknown path changes nothing.
                            val existing = repo.mediaFileDao.getByPathLower(pathLower)
                            if (existing != null) {
                                repo.mediaFileDao.update(existing.markUnavailable())
                                Log.d("DropboxRepo", "scanSingleFolder: Marked as unavailable (deleted): $pathLower")
                            }
                        }
                    }

                    // Dann neue/geänderte Dateien verarbeiten
                    val files = result.entries.filterIsInstance<FileMetadata>()
                    for (file in files) {
                        val pathLower = file.pathLower ?: continue
                        val name = file.name

                        if (NfoResolver.isNfo(name)) {
                            val contentHashStr = file.contentHash ?: ""
                            val fingerprint = NfoResolver.dropboxFingerprint(contentHashStr)
                            onNfoDiscovered(NfoEvent.Found(sourceId, pathLower, pathLower, name, fingerprint))
                        } else if (repo.isVideo(name)) {
                            // Example: "/movies/pack a/film.mkv" gives parentPath "/movies/pack
                            // a", so resolvePackName gets "pack a" and its parent folder name
                            // "movies".
                            val parentPath = pathLower.trimEnd('/').substringBeforeLast('/')
                            val packName = resolvePackName(parentPath.substringAfterLast('/'), parentPath.substringBeforeLast('/').substringAfterLast('/'))

                            // Delta entries carry no discovered-from paths or local assets, so an
                            // empty list and a default LocalAssets are passed; serverModified.time
                            // is epoch milliseconds.
                            onFileDiscovered(
                                sourceId,
                                pathLower,
                                name,
                                packName,
                                file.size,
                                file.serverModified.time,
                                emptyList(),
                                LocalAssets()
                            )
                        }
                    }

                    // Persisting the cursor only here means pages already processed before a crash
                    // are fetched again on the next run rather than lost.
                    if (!result.hasMore) {
                        repo.syncedFolderV2Dao.updateCursor(folder.id, result.cursor)
                        break
                    }
                    // Each following page is requested with the cursor of the page just handled.
                    result = client.files().listFolderContinue(result.cursor)
                }
                Log.i("DropboxRepo", "scanSingleFolder: Delta sync complete for ${folder.path}. Cursor updated.")
                return true
            } catch (e: ListFolderContinueErrorException) {
                // A reset means the stored cursor can no longer be continued; clearing it keeps
                // the next run from reusing it, and the catch ends so the full scan below runs.
                if (e.errorValue.isReset) {
                    Log.w("DropboxRepo", "scanSingleFolder: Cursor reset for ${folder.path}. Falling back to full scan.")
                    repo.syncedFolderV2Dao.updateCursor(folder.id, null)
                    // Fall through to full scan below
                } else {
                    Log.e("DropboxRepo", "scanSingleFolder: Delta sync error for ${folder.path}: ${e.message}")
                    throw e
                }
            } catch (e: Exception) {
                // Any other failure is logged and rethrown without touching the stored cursor.
                Log.e("DropboxRepo", "scanSingleFolder: Delta sync error for ${folder.path}: ${e.message}")
                throw e
            }
        }

        // Full Scan (force, kein Cursor oder Cursor reset)
        repo.doFullScan(folder, sourceId, onFileDiscovered, onNfoDiscovered)
        // Reached when force is set, no cursor exists, or the cursor was reset above.
        return false // Didn't do delta sync
    }

}
