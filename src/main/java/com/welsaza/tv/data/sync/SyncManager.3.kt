package com.welsaza.tv.data.sync

import android.util.Log
import com.welsaza.tv.data.db.dao.MediaFileDao
import com.welsaza.tv.data.db.dao.SourceInstanceDao
import com.welsaza.tv.data.db.entities.SourceInstance
import com.welsaza.tv.data.db.entities.SourceType
import com.welsaza.tv.data.repository.MediaSourceRepository
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.source.googledrive.GoogleDriveRepo
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.first

/**
 * Runs a sync for one source, choosing the scan strategy from its source type.
 */
@Singleton
class SyncManager @Inject constructor(
    private val mediaSourceRepository: MediaSourceRepository,
    private val mediaFileDao: MediaFileDao,
    private val sourceInstanceDao: SourceInstanceDao,
    private val googleDriveRepo: GoogleDriveRepo,
    private val userPreferencesRepository: UserPreferencesRepository
) {

    // ─── Single Source Sync ───────────────────────────────────────────────────

    suspend fun syncSource(source: SourceInstance, force: Boolean) {
        Log.d("SyncManager", "Syncing source: ${source.displayName ?: source.id} (${source.sourceType})")

        when (source.sourceType) {
            SourceType.REALDEBRID,
            SourceType.TORBOX,
            SourceType.ALLDEBRID -> {
                scanFlatSource(source, force)
            }

            SourceType.PREMIUMIZE -> {
                // Use folders if user has set them up, otherwise flat scan
                val folders = mediaSourceRepository.getFoldersForSource(source.id).first()
                // Only the first emission of the folder list is read, so a Premiumize source with
                // no folders set up gets the flat scan.
                if (folders.isEmpty()) {
                    scanFlatSource(source, force)
                } else {
                    syncFolderBasedSource(source, force)
                }
            }

            SourceType.GOOGLE_DRIVE -> {
                // Probe the Drive changes feed with the stored cursor and skip
                // the folder walk when nothing has changed. force=true bypasses
                // the probe; a failed probe falls through to the full scan.
                var shouldRun = force
                val cursor = userPreferencesRepository.getGoogleDriveChangesCursor.first()
                // A thrown probe becomes null, and null never counts as NoChanges, so a failed
                // probe always leads to the full scan.
                val probe = try {
                    googleDriveRepo.probeChanges(cursor)
                } catch (ce: CancellationException) {
                    throw ce
                } catch (e: Exception) {
                    Log.w("SyncManager", "Drive changes probe failed (${e.message}); falling through to full scan")
                    null
                }
                shouldRun = shouldRun || (probe !is GoogleDriveRepo.ChangesProbe.NoChanges)
                if (!shouldRun) {
                    Log.i("SyncManager", "Drive: no changes since last sync; skipping full scan")
                    sourceInstanceDao.updateConnectionStatus(
                        source.id,
                        com.welsaza.tv.data.db.entities.ConnectionStatus.HEALTHY,
                        System.currentTimeMillis()
                    )
                    // This cast holds because shouldRun can only be false when the probe is
                    // NoChanges.
                    userPreferencesRepository.setGoogleDriveChangesCursor(
                        (probe as GoogleDriveRepo.ChangesProbe.NoChanges).cursor
                    )
                    return
                }
                val newCursor = when (probe) {
                    is GoogleDriveRepo.ChangesProbe.HasChanges -> probe.newCursor
                    is GoogleDriveRepo.ChangesProbe.CursorMissing -> probe.newCursor
                    is GoogleDriveRepo.ChangesProbe.NoChanges -> probe.cursor
                    null -> null
                }
                // The new cursor is stored only after the folder sync returns. If that sync
                // throws, the old cursor stays and the next probe covers the same changes again.
                syncFolderBasedSource(source, force)
                // When the probe failed there is no cursor, so the stored one is left as it was.
                if (newCursor != null) {
                    userPreferencesRepository.setGoogleDriveChangesCursor(newCursor)
                }
            }

            else -> {
                syncFolderBasedSource(source, force)
            }
        }
    }

    // ─── Flat Source Scan ─────────────────────────────────────────────────────

    /**
     * Scan and import the full contents of a flat source within a timeout.
     *
     * On failure the source is marked as failed and its existing rows are
     * marked as unavailable.
     */
    private suspend fun scanFlatSource(source: SourceInstance, force: Boolean) {
        try {
            // The limit is 600,000 ms, which is 10 minutes for the whole flat scan.
            withTimeout(600_000L) {
                scanFlatSourceWithScope(source, this@SyncManager, force)
            }
            // This is reached only when the scan finishes without throwing.
            sourceInstanceDao.updateConnectionStatus(
                source.id,
                com.welsaza.tv.data.db.entities.ConnectionStatus.HEALTHY,
                System.currentTimeMillis()
            )
        } catch (ce: CancellationException) {
            throw ce
        } catch (e: Exception) {
            Log.e("SyncManager", "Flat source scan failed for ${source.id}", e)
            sourceInstanceDao.updateConnectionStatus(
                source.id,
                com.welsaza.tv.data.db.entities.ConnectionStatus.FAILED,
                System.currentTimeMillis(),
                e.message
            )
            // Mark this source's existing rows as unavailable.
            mediaFileDao.markUnavailableBySource(source.id, System.currentTimeMillis())
        }
    }

}
