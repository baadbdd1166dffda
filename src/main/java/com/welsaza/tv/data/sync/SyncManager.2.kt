package com.welsaza.tv.data.sync

import android.util.Log
import com.welsaza.tv.data.db.dao.MediaFileDao
import com.welsaza.tv.data.db.dao.MediaItemDao
import com.welsaza.tv.data.db.dao.MediaMetadataV2Dao
import com.welsaza.tv.data.db.dao.MediaTrackV2Dao
import com.welsaza.tv.data.db.dao.SourceInstanceDao
import com.welsaza.tv.data.db.dao.SyncedFolderV2Dao
import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.data.repository.MediaSourceRepository
import com.welsaza.tv.data.repository.MediaTrackRepository
import com.welsaza.tv.data.repository.TmdbCollectionRepository
import com.welsaza.tv.data.repository.TmdbRepository
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.source.alldebrid.AlldebridRepo
import com.welsaza.tv.source.dropbox.DropboxRepo
import com.welsaza.tv.source.googledrive.GoogleDriveRepo
import com.welsaza.tv.source.local.LocalStorageRepo
import com.welsaza.tv.source.premiumize.PremiumizeRepo
import com.welsaza.tv.source.realdebrid.RealdebridRepo
import com.welsaza.tv.source.smb.SmbRepo
import com.welsaza.tv.source.torbox.TorboxRepo
import com.welsaza.tv.source.webdav.WebDavRepo
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext

/**
 * Syncs media library from all active source instances.
 */
@Singleton
class SyncManager @Inject constructor(
    private val mediaSourceRepository: MediaSourceRepository,
    private val mediaItemDao: MediaItemDao,
    private val mediaFileDao: MediaFileDao,
    private val mediaMetadataV2Dao: MediaMetadataV2Dao,
    private val mediaTrackDao: MediaTrackV2Dao,
    private val syncedFolderV2Dao: SyncedFolderV2Dao,
    private val sourceInstanceDao: SourceInstanceDao,
    private val smbRepo: SmbRepo,
    private val localStorageRepo: LocalStorageRepo,
    private val realdebridRepo: RealdebridRepo,
    private val torboxRepo: TorboxRepo,
    private val alldebridRepo: AlldebridRepo,
    private val premiumizeRepo: PremiumizeRepo,
    private val webDavRepo: WebDavRepo,
    private val metadataScanManager: MetadataScanManager,
    private val mediaTrackRepository: MediaTrackRepository,
    private val dropboxRepo: DropboxRepo,
    private val googleDriveRepo: GoogleDriveRepo,
    private val tmdbRepository: TmdbRepository,
    private val tmdbCollectionRepository: TmdbCollectionRepository,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val homeChannelsManager: HomeChannelsManager
) {
    private var processedCount = 0

    private val _syncProgress = MutableStateFlow(SyncProgress())
    val syncProgress: StateFlow<SyncProgress> = _syncProgress.asStateFlow()

    private val _probeFailureEvent = MutableSharedFlow<List<String>>(extraBufferCapacity = 1)
    val probeFailureEvent: SharedFlow<List<String>> = _probeFailureEvent.asSharedFlow()

    private val syncMutex = Mutex()
    private var syncJob: Job? = null
    /**
     * SupervisorJob keeps one failed sync from cancelling syncScope, so later launches still run.
     */
    private val syncScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    fun cancelSync() {
        if (syncJob?.isActive == true) {
            Log.i("SyncManager", "Cancelling active sync process.")
            syncJob?.cancel()
            // Progress goes back to IDLE at once, without waiting for the cancelled job to finish.
            _syncProgress.value = SyncProgress(status = SyncProgress.SyncStatus.IDLE)
        }
    }

    /**
     * Launches a full sync in [syncScope] and waits for it to finish.
     */
    suspend fun performFullSync(force: Boolean = false, resetOverrides: Boolean = false, sourceInstanceId: String? = null) {
        withContext(Dispatchers.IO) {
            // The job runs in syncScope, not the caller's scope, so cancelSync can stop it through
            // syncJob, and cancelling the waiting caller only stops the join, not the sync.
            val job = syncScope.launch {
                runFullSync(force, sourceInstanceId, resetOverrides)
            }
            // syncJob is set only after launch returns, so a cancelSync call before this line
            // still sees the previous job.
            syncJob = job
            job.join()
        }
    }

    /**
     * Starts a metadata refresh unless a sync is already running.
     */
    suspend fun refreshAllMetadata() {
        withContext(Dispatchers.IO) {
            // This only reads the lock without taking it, so a running sync makes the refresh skip
            // rather than queue.
            if (syncMutex.isLocked) {
                Log.d("SyncManager", "Sync already in progress, skipping metadata refresh.")
                return@withContext
            }
            // This replaces syncJob, so cancelSync then targets the refresh, which is not awaited
            // here.
            syncJob = syncScope.launch {
                runMetadataRefresh()
            }
        }
    }

    private suspend fun enrichMissingMetadata(force: Boolean, language: String?, sourceInstanceId: String? = null, resetOverrides: Boolean = false) {
        // A forced run over every source leaves out trailers, while a forced run for one source
        // takes all of that source's items.
        val itemsToProcess = if (force) {
            if (sourceInstanceId != null) mediaItemDao.getItemsBySource(sourceInstanceId) else mediaItemDao.getAllOnce().filter { it.type != MediaItemType.TRAILER }
        } else {
            mediaItemDao.getItemsMissingMetadata()
        }

        // With nothing to enrich, progress is left exactly as it was.
        if (itemsToProcess.isEmpty()) return

        Log.d("SyncManager", "Enriching ${itemsToProcess.size} items needing TMDb metadata. Language: $language")

        _syncProgress.update {
            it.copy(
                totalItems = itemsToProcess.size,
                processedItems = 0,
                status = SyncProgress.SyncStatus.FETCHING_METADATA
            )
        }

        val semaphore = Semaphore(16)
        // This local counter hides the field of the same name and is atomic because it is shared
        // by concurrent workers.
        val processedCount = AtomicInteger(0)
        val processedTmdbIds = ConcurrentHashMap.newKeySet<String>()

        // coroutineScope waits for every child launched inside it, and a child failure cancels the
        // rest and is rethrown here.
        coroutineScope {
            enrichItemsMetadata(
                items = itemsToProcess,
                semaphore = semaphore,
                force = force,
                language = language,
                resetOverrides = resetOverrides,
                processedTmdbIds = processedTmdbIds,
                processedCount = processedCount
            )
        }

    }

}
