package com.welsaza.tv.data.sync

import android.util.Log
import com.welsaza.tv.data.db.MediaType
import com.welsaza.tv.data.db.dao.MediaFileDao
import com.welsaza.tv.data.db.dao.MediaItemDao
import com.welsaza.tv.data.db.dao.MediaMetadataV2Dao
import com.welsaza.tv.data.db.dao.MediaTrackV2Dao
import com.welsaza.tv.data.db.dao.SourceInstanceDao
import com.welsaza.tv.data.db.dao.SyncedFolderV2Dao
import com.welsaza.tv.data.db.dao.UnenrichedMovieRow
import com.welsaza.tv.data.db.entities.ConnectionStatus
import com.welsaza.tv.data.db.entities.FetchState
import com.welsaza.tv.data.db.entities.IdentitySource
import com.welsaza.tv.data.db.entities.MediaFile
import com.welsaza.tv.data.db.entities.MediaItem
import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.data.db.entities.MediaMetadataV2
import com.welsaza.tv.data.db.entities.MediaSource
import com.welsaza.tv.data.db.entities.MediaTrackV2
import com.welsaza.tv.data.db.entities.SourceInstance
import com.welsaza.tv.data.db.entities.SourceType
import com.welsaza.tv.data.db.entities.SubtitleFormat
import com.welsaza.tv.data.db.entities.TrackKind
import com.welsaza.tv.data.db.entities.TrackSource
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
import com.welsaza.tv.source.smb.LocalAssets
import com.welsaza.tv.source.smb.SmbRepo
import com.welsaza.tv.source.torbox.TorboxRepo
import com.welsaza.tv.source.webdav.WebDavRepo
import com.welsaza.tv.util.FilenameParser
import com.welsaza.tv.util.NfoParser
import com.welsaza.tv.util.ParsedMedia
import java.util.ArrayList
import java.util.Collections
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield


private const val TAG = "SyncManager"

/**
 * 30_000 ms is 30 seconds.
 */
private const val PROBE_TIMEOUT_MS = 30_000L

/**
 * 600_000 ms is 10 minutes.
 */
private const val SCAN_TIMEOUT_MS = 600_000L

private const val METADATA_CONCURRENCY = 16

// Every two-letter ISO-639 language code known to Locale, captured once at load.
private val ISO_LANGUAGES_2: Set<String> = Locale.getISOLanguages().toSet()

// ISO-639-2 (three-letter) codes, mapped back to the two-letter ISO-639-1 code.
private val ISO3_TO_ISO2: Map<String, String> = Locale.getISOLanguages()
    .mapNotNull { l ->
        try {
            // isO3Language throws for languages with no three-letter code. Those codes and blank
            // results are left out of the map.
            val iso3 = Locale(l).isO3Language
            if (iso3.isNullOrBlank()) null else iso3 to l
        } catch (_: Exception) { null }
    }
    .toMap()

// ISO-639-2/B (bibliographic) codes, which differ from the ISO-639-2/T (terminologic) codes
// that Locale.isO3Language returns (e.g. "fre" vs "fra", "ger" vs "deu"), mapped to two-letter codes.
private val BIBLIOGRAPHIC_LANG_ALIASES: Map<String, String> = mapOf(
    "fre" to "fr", "ger" to "de", "dut" to "nl", "chi" to "zh", "cze" to "cs",
    "gre" to "el", "ice" to "is", "mac" to "mk", "may" to "ms", "rum" to "ro",
    "slo" to "sk", "per" to "fa", "tib" to "bo", "wel" to "cy", "arm" to "hy",
    "baq" to "eu", "bur" to "my", "geo" to "ka", "alb" to "sq",
)

// Tokens in sidecar filenames that are not language codes or names — e.g. ".forced.srt", ".sdh.eng.srt".
private val SIDECAR_NON_LANG_TOKENS: Set<String> = setOf(
    "forced", "sdh", "hi", "cc", "sub", "subs", "sd", "hd",
    "hearing", "impaired", "default", "full", "foreign",
)

// Lower-cased English display names ("english", "french", etc.) mapped to two-letter codes.
private val LANGUAGE_NAME_TO_ISO2: Map<String, String> = Locale.getISOLanguages()
    .mapNotNull { l ->
        try {
            val name = Locale(l).getDisplayLanguage(Locale.ENGLISH).lowercase()
            // When Locale has no English name, it returns the code itself, so such self-mappings
            // are skipped. If two codes share a name, toMap keeps the last.
            if (name.isBlank() || name == l) null else name to l
        } catch (_: Exception) { null }
    }
    .toMap()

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
    internal val smbRepo: SmbRepo,
    internal val localStorageRepo: LocalStorageRepo,
    internal val realdebridRepo: RealdebridRepo,
    internal val torboxRepo: TorboxRepo,
    internal val alldebridRepo: AlldebridRepo,
    internal val premiumizeRepo: PremiumizeRepo,
    internal val webDavRepo: WebDavRepo,
    private val metadataScanManager: MetadataScanManager,
    private val mediaTrackRepository: MediaTrackRepository,
    internal val dropboxRepo: DropboxRepo,
    internal val googleDriveRepo: GoogleDriveRepo,
    internal val tmdbRepository: TmdbRepository,
    private val tmdbCollectionRepository: TmdbCollectionRepository,
    internal val userPreferencesRepository: UserPreferencesRepository,
    private val homeChannelsManager: HomeChannelsManager
) {

    internal var processedCount = 0

    internal val _syncProgress = MutableStateFlow(SyncProgress())
    val syncProgress: StateFlow<SyncProgress> = _syncProgress.asStateFlow()

    private val _probeFailureEvent = MutableSharedFlow<List<String>>(extraBufferCapacity = 1)
    val probeFailureEvent: SharedFlow<List<String>> = _probeFailureEvent.asSharedFlow()

    internal val syncMutex = Mutex()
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

    /** The Settings library panel's view of a metadata refresh. */
    val isMetadataRefreshRunning: Flow<Boolean> = syncProgress.map { it.status == SyncProgress.SyncStatus.FETCHING_METADATA }
    val refreshProgress: Flow<Int> = syncProgress.map { it.processedFileCount }
    val refreshTotal: Flow<Int> = syncProgress.map { it.totalFileCount }

    /**
     * One sync under [syncMutex]: probes the sources (all enabled ones, or only
     * [sourceInstanceId]), scans those that answer, tidies the library, fetches metadata,
     * collections and tracks, then records the time of the sync. Sources that do not answer
     * are reported through [probeFailureEvent].
     */
    private suspend fun runFullSync(force: Boolean, sourceInstanceId: String?, resetOverrides: Boolean) {
        syncMutex.withLock {
            try {
                processedCount = 0
                _syncProgress.value = SyncProgress(status = SyncProgress.SyncStatus.CHECKING_SOURCES)
                val sources = if (sourceInstanceId != null) {
                    listOfNotNull(sourceInstanceDao.getSourceById(sourceInstanceId))
                } else {
                    mediaSourceRepository.enabledSources.first()
                }
                val unreachable = mutableListOf<String>()
                val reachable = sources.filter { source ->
                    try {
                        withTimeout(PROBE_TIMEOUT_MS) { probeSourceForSync(source) }
                        true
                    } catch (e: Exception) {
                        if (e is CancellationException && e !is TimeoutCancellationException) throw e
                        Log.w(TAG, "Source ${source.id} not reachable: ${e.message}")
                        sourceInstanceDao.updateConnectionStatus(source.id, ConnectionStatus.FAILED, System.currentTimeMillis(), e.message)
                        unreachable.add(source.displayName ?: source.id)
                        false
                    }
                }
                if (unreachable.isNotEmpty()) _probeFailureEvent.emit(unreachable)

                reachable.forEachIndexed { index, source ->
                    _syncProgress.update {
                        it.copy(
                            status = SyncProgress.SyncStatus.SCANNING_FILES,
                            currentSourceName = source.displayName ?: source.id,
                            currentSourceIndex = index + 1,
                            totalSourceCount = reachable.size,
                        )
                    }
                    syncSource(source, force)
                }

                reclassifyFlatEpisodePacks()
                deduplicateMoviesByTitle()
                val language = userPreferencesRepository.getPreferredMetadataLanguage.first()
                enrichMissingMetadata(force, language, sourceInstanceId, resetOverrides)
                deduplicateMovies()
                deduplicateShows()

                _syncProgress.update { it.copy(status = SyncProgress.SyncStatus.FETCHING_COLLECTIONS) }
                tmdbCollectionRepository.syncTmdbCollectionsFromLibrary()

                _syncProgress.update { it.copy(status = SyncProgress.SyncStatus.EXTRACTING_TRACKS) }
                for (file in mediaFileDao.getFilesNeedingTrackExtraction()) {
                    mediaTrackRepository.enqueueTrackExtraction(file.id, file.path, file.filename)
                }

                cleanupLibrary()
                userPreferencesRepository.setLastSyncRefresh(System.currentTimeMillis())
                _syncProgress.update { it.copy(status = SyncProgress.SyncStatus.COMPLETE) }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Log.e(TAG, "Sync failed", e)
                _syncProgress.update { it.copy(status = SyncProgress.SyncStatus.ERROR, errorMessage = e.message) }
            }
            // As after a metadata refresh, COMPLETE stays visible for a moment before going back to idle.
            if (_syncProgress.value.status != SyncProgress.SyncStatus.ERROR) {
                delay(3000)
                _syncProgress.update { it.copy(status = SyncProgress.SyncStatus.IDLE) }
            }
        }
    }

    private suspend fun runMetadataRefresh() = RefreshAllMetadataAction(this)()

    internal suspend fun enrichMissingMetadata(force: Boolean, language: String?, sourceInstanceId: String? = null, resetOverrides: Boolean = false) {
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
                totalFileCount = itemsToProcess.size,
                processedFileCount = 0,
                status = SyncProgress.SyncStatus.FETCHING_METADATA
            )
        }

        val semaphore = Semaphore(16)
        // This local counter hides the field of the same name and is atomic because it is shared
        // by concurrent workers.
        val processedCount = AtomicInteger(0)
        val processedTmdbIds = ConcurrentHashMap.newKeySet<Long>()

        // coroutineScope waits for every child launched inside it, and a child failure cancels the
        // rest and is rethrown here.
        coroutineScope {
            enrichMissingMetadataBatch(
                itemsToEnrich = itemsToProcess,
                semaphore = semaphore,
                manager = this@SyncManager,
                force = force,
                languageOverride = language,
                resetOverrides = resetOverrides,
                refreshedShowsThisSync = processedTmdbIds,
                processed = processedCount
            )
        }

    }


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
                scanFlatSourceWithScope(source, force)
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


    private suspend fun syncFolderBasedSource(source: SourceInstance, force: Boolean) {
        try {
            val folders = mediaSourceRepository.getFoldersForSource(source.id).first()
            var anyFolderFailed = false

            for (folder in folders) {
                // This lets cancellation be noticed between folders.
                yield()
                // Collect all file paths discovered during this folder's scan.
                // After the scan we reconcile: any DB file whose path is NOT in this set
                // is gone from the source and must be deleted from the DB.
                val discoveredFilePaths = ConcurrentHashMap.newKeySet<String>()
                // These are thread-safe collections, so reports from the scan are not lost if they
                // arrive concurrently.
                val discoveredNfoEvents = Collections.synchronizedList(ArrayList<NfoEvent.Found>())
                val discoveredNfoRemovedPaths = Collections.synchronizedList(ArrayList<String>())

                // Gathers NFO events reported by the scan for ingestion after it finishes.
                val onNfo: suspend (NfoEvent) -> Unit = { event ->
                    when (event) {
                        is NfoEvent.Found -> discoveredNfoEvents.add(event)
                        is NfoEvent.Removed -> discoveredNfoRemovedPaths.add(event.path)
                        else -> Unit
                    }
                }
                // Starts true, so reconciliation is skipped only when the scan clears this flag.
                val scanComplete = Ref.BooleanRef().also { it.element = true }
                val scanIsIncremental = Ref.BooleanRef()

                try {
                    Log.d("SyncManager", "Scanning folder: ${folder.path}")
                    // 10 * 60 * 1000 = 600,000 ms, which is ten minutes per folder.
                    withTimeout(10 * 60 * 1000L) {
                        syncFolderBasedSourceScan(source, folder, onNfo, force, discoveredFilePaths, scanComplete, scanIsIncremental)
                    }
                    

                    if (scanComplete.element) {
                        // Full successful scan — reconcile and mark healthy.
                        reconcileFolderFiles(source.sourceType, folder.id, discoveredFilePaths)
                        syncedFolderV2Dao.updateConnectionStatus(folder.id, ConnectionStatus.HEALTHY, System.currentTimeMillis())
                        syncedFolderV2Dao.updateLastSuccessfulSyncAt(folder.id, System.currentTimeMillis())
                    } else {
                        // Partial scan — some subdirectories could not be read.
                        // Do NOT reconcile: files under unreadable dirs were not discovered, and
                        // deleting them would destroy library content.
                        syncedFolderV2Dao.updateConnectionStatus(
                            folder.id, ConnectionStatus.FAILED, System.currentTimeMillis(),
                            "Partial scan — some subdirectories could not be read. Library content was preserved.")
                    }

                    // Kept in its own try so an NFO failure never marks a scanned folder as
                    // failed. It also runs after a partial scan.
                    try {
                        ingestNfosForFolder(
                            source,
                            folder.id,
                            discoveredNfoEvents.toList(),
                            discoveredNfoRemovedPaths.toList(),
                            force,
                            scanIsIncremental = scanIsIncremental.element,
                        )
                    } catch (e: Exception) {
                        // Cancellation must propagate rather than be logged as an NFO failure.
                        if (e is kotlinx.coroutines.CancellationException) throw e
                        Log.w("SyncManager", "NFO ingestion failed for folder ${folder.path}: ${e.message}", e)
                    }
                } catch (e: Exception) {
                    // A timeout is also a CancellationException, so only a real cancellation is
                    // rethrown. A timeout is recorded as a failure of this folder and the loop
                    // moves on to the next one.
                    if (e is kotlinx.coroutines.CancellationException && e !is TimeoutCancellationException) throw e
                    val reason = if (e is TimeoutCancellationException) "Scan timed out (>10 min)" else e.message
                    Log.e("SyncManager", "Failed to scan folder: ${folder.path} — $reason", e)
                    syncedFolderV2Dao.updateConnectionStatus(folder.id, ConnectionStatus.FAILED, System.currentTimeMillis(), reason)
                    // Files are marked unavailable, not deleted, so they come back once a later
                    // scan succeeds.
                    mediaFileDao.setAvailabilityByFolder(folder.id, false, System.currentTimeMillis())
                    anyFolderFailed = true
                }
            }

            // The source becomes healthy only if every folder succeeded, and an empty folder list
            // counts as success. When a folder fails, the source status is left unchanged.
            if (!anyFolderFailed) {
                sourceInstanceDao.updateConnectionStatus(source.id, ConnectionStatus.HEALTHY, System.currentTimeMillis())
            }
        } catch (e: Exception) {
            if (e is kotlinx.coroutines.CancellationException) throw e
            Log.e("SyncManager", "Sync source failed for ${source.id}", e)
            sourceInstanceDao.updateConnectionStatus(source.id, ConnectionStatus.FAILED, System.currentTimeMillis(), e.message)
            // This is reached when the whole source fails, for example while loading its folders,
            // so every file of the source is marked unavailable.
            mediaFileDao.markUnavailableBySource(source.id, System.currentTimeMillis())
        }
    }

    /**
     * Applies NFO changes for one synced folder. For each removed NFO, media files in
     * the same directory whose metadata came from an NFO are cleared and refetched when
     * the NFO matched the file's name or was a folder-level NFO (movie, tvshow or
     * season). Afterwards every media file of the folder is processed against the
     * discovered NFOs, grouped by their directory.
     */
    private suspend fun ingestNfosForFolder(
        source: SourceInstance,
        folderId: Long,
        discoveredNfos: List<NfoEvent.Found>,
        removedNfoPaths: List<String>,
        force: Boolean,
        scanIsIncremental: Boolean,
    ) {
        // Clear NFO-derived metadata for files tied to each removed NFO
        for (path in removedNfoPaths) {
            val dirPath = path.lowercase().substringBeforeLast('/')
            val nfoName = path.substringAfterLast('/')
            val isFolderNfo = nfoName.equals("movie.nfo", ignoreCase = true) ||
                nfoName.equals("tvshow.nfo", ignoreCase = true) ||
                nfoName.equals("season.nfo", ignoreCase = true)
            
            val allFiles = mediaFileDao.getFilesBySyncedFolderId(folderId)
            val siblingFiles = allFiles.filter { it.pathLower.substringBeforeLast('/') == dirPath }
            for (file in siblingFiles) {
                val metadata = mediaMetadataV2Dao.getById(file.mediaItemId)
                // Files with no metadata row, or metadata not taken from an NFO, keep their
                // metadata.
                if (metadata?.nfoSourceFingerprint != null) {
                    // A name match ignores case and only the media file's last extension, so
                    // "Film.2020.mkv" pairs with "film.2020.nfo". A folder-level NFO clears every
                    // NFO-derived sibling.
                    if (nfoName.equals(file.filename.substringBeforeLast('.') + ".nfo", ignoreCase = true) ||
                        isFolderNfo
                    ) {
                        clearNfoAndRefetch(file.mediaItemId)
                    }
                }
            }
        }

        // Nothing to do when the folder has no media files and no NFO was removed
        val allMediaFiles = mediaFileDao.getFilesBySyncedFolderId(folderId)
        if (allMediaFiles.isEmpty() && removedNfoPaths.isEmpty()) return

        // Keyed by the lowercased parent directory, e.g. "/tv/show/tvshow.nfo" groups under
        // "/tv/show".
        val allNfos = discoveredNfos.groupBy {
            it.pathLower.substringBeforeLast('/')
        }.mapValues { (_, nfos) ->
            nfos.map { nfo ->
                NfoResolver.NfoFile(
                    filename = nfo.filename,
                    fingerprint = nfo.fingerprint,
                    path = nfo.path,
                    pathLower = nfo.pathLower
                )
            }
        }

        for (file in allMediaFiles) {
            // Suspends between files so a long folder scan can be cancelled and does not starve
            // other coroutines.
            kotlinx.coroutines.yield()
            processNfoForFile(source, file, allNfos, force, scanIsIncremental)
        }
    }


    /** Per-file NFO processing using the resolution chain. */
    private suspend fun processNfoForFile(
        source: SourceInstance,
        file: MediaFile,
        nfosByFolder: Map<String, List<NfoResolver.NfoFile>>,
        force: Boolean,
        scanIsIncremental: Boolean,
    ) {
        val item = mediaItemDao.getById(file.mediaItemId) ?: return
        val neededKind = when (item.type) {
            MediaItemType.MOVIE   -> NfoParser.NfoKind.MOVIE
            MediaItemType.EPISODE -> NfoParser.NfoKind.EPISODE
            else -> return
        }
        val folder = file.pathLower.substringBeforeLast('/')
        val nfosHere = nfosByFolder[folder] ?: emptyList()
        // "Film.2020.mkv" gives "Film.2020"; a name without a dot is used whole.
        val filenameWithoutExt = file.filename.substringBeforeLast('.')
        val nfo = NfoResolver.resolveForVideo(filenameWithoutExt, nfosHere, neededKind)

        if (nfo != null) {
            val meta = mediaMetadataV2Dao.getById(file.mediaItemId)
            // NFO bytes are fetched only when forced or when the stored fingerprint differs, and a
            // missing metadata row always counts as different.
            if (force || meta?.nfoSourceFingerprint != nfo.file.fingerprint) {
                val bytes = fetchSidecarBytes(source, nfo.file.path)
                if (bytes != null) {
                    val parsed = NfoParser.parse(bytes)
                    if (parsed.isEmpty()) {
                        // Unparseable NFO: remember its fingerprint so it is not retried until it changes.
                        Log.w("SyncManager", "NFO parse failed for ${nfo.file.path}; stamping fingerprint")
                        NfoApplier.stampFingerprint(file.mediaItemId, nfo.file.fingerprint, mediaMetadataV2Dao)
                    } else {
                        // Only the first parsed entry is applied.
                        parsed.firstOrNull()?.let { NfoApplier.apply(it, file.mediaItemId, nfo.file.fingerprint, mediaMetadataV2Dao) }
                    }
                }
                else {
                    Log.w("SyncManager", "Could not fetch NFO bytes from ${nfo.file.path}; stamping fingerprint and skipping")
                    // Stamping on a failed fetch means the same NFO is not retried until its
                    // fingerprint changes or a forced refresh runs.
                    NfoApplier.stampFingerprint(file.mediaItemId, nfo.file.fingerprint, mediaMetadataV2Dao)
                }
            }
            return
        }

        // An incremental scan does not treat a missing NFO as removed; only a full scan clears
        // previously applied NFO data.
        if (scanIsIncremental) return

        // The NFO that was previously applied is gone: drop its data and refetch.
        val meta = mediaMetadataV2Dao.getById(file.mediaItemId)
        // A null fingerprint means no NFO was ever applied, so there is nothing to clear.
        if (meta?.nfoSourceFingerprint != null) {
            clearNfoAndRefetch(file.mediaItemId)
        }
    }

    /** Reports the NFOs found in each of [itemDirs] of [source] through [onNfo]. */
    private suspend fun scanFolders(
        itemDirs: List<String>,
        source: SourceInstance,
        syncManager: SyncManager,
        onNfo: suspend (NfoEvent) -> Unit,
    ) = RefreshSingleItemAction(itemDirs, source, syncManager, onNfo)()

    /**
     * Re-ingests NFO sidecars for a specific media item and re-fetches its metadata from TMDB.
     */
    suspend fun refreshSingleItem(mediaItemId: Long): Unit = withContext(Dispatchers.IO) {
        try {
            val files = mediaFileDao.getFilesByItemId(mediaItemId)
            // The source is taken from the first file only.
            val file = files.firstOrNull() ?: return@withContext

            val source = sourceInstanceDao.getSourceById(file.sourceInstanceId) ?: return@withContext
            if (source.sourceType == SourceType.SMB || source.sourceType == SourceType.WEBDAV || source.sourceType == SourceType.DROPBOX || source.sourceType == SourceType.GOOGLE_DRIVE || source.sourceType == SourceType.LOCAL) {
                // A file directly under "/" yields an empty folder and is left out of the scan.
                val folders = files.mapNotNull { f -> f.path.substringBeforeLast('/').takeIf { it.isNotEmpty() } }.distinct()
                val foundNfos = Collections.synchronizedList(mutableListOf<NfoEvent.Found>())
                val onNfo: suspend (NfoEvent) -> Unit = { event ->
                    if (event is NfoEvent.Found) foundNfos.add(event)
                }
                // 600_000 ms is 10 minutes. Expiry throws a CancellationException subclass, which
                // the outer catch rethrows, so the TMDB fetch is skipped too.
                withTimeout(600_000L) {
                    scanFolders(folders, source, this@SyncManager, onNfo)
                }
                // The key is built the same way as in processNfoForFile, from pathLower before the
                // last '/', so "/Movies/A/film.nfo" groups under "/movies/a".
                val nfosByFolder = foundNfos.groupBy { it.pathLower.substringBeforeLast('/') }
                    .mapValues { (_, list) -> list.map { NfoResolver.NfoFile(it.filename, it.fingerprint, it.path, it.pathLower) } }
                try {
                    files.forEach { f -> processNfoForFile(source, f, nfosByFolder, force = true, scanIsIncremental = false) }
                } catch (e: Exception) {
                    // Cancellation must propagate; this catch only keeps NFO errors from blocking
                    // the TMDB fetch.
                    if (e is CancellationException) throw e
                    Log.w("SyncManager", "NFO ingestion failed for item $mediaItemId: ${e.message}", e)
                    // TMDB enrichment still proceeds.
                }
            }

            tmdbRepository.getOrFetchMetadata(mediaItemId, force = true)
            
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Log.e("SyncManager", "refreshSingleItem failed for $mediaItemId: ${e.message}", e)
        }
    }


    /**
     * Clears the NFO source data of the item, then re-fetches its metadata
     * from TMDb. A failed refetch is logged and otherwise ignored.
     */
    private suspend fun clearNfoAndRefetch(mediaItemId: Long) {
        NfoApplier.clearNfoSource(mediaItemId, mediaMetadataV2Dao)

        // Re-fetch TMDb data for the item.
        try {
            tmdbRepository.getOrFetchMetadata(mediaItemId, force = false)
        } catch (e: Exception) {
            // Coroutine cancellation must propagate, so it is rethrown rather than logged like
            // other failures.
            if (e is CancellationException) throw e
            android.util.Log.w("SyncManager", "TMDb refetch after NFO removal failed for $mediaItemId: ${e.message}")
        }
    }

    /**
     * Only SMB and WEBDAV lookups are keyed by source id. Any other source type yields null.
     */
    private suspend fun fetchSidecarBytes(source: SourceInstance, pathLower: String): ByteArray? =
        when (source.sourceType) {
            SourceType.SMB     -> smbRepo.fetchSidecarBytes(source.id, pathLower)
            SourceType.LOCAL   -> localStorageRepo.fetchSidecarBytes(pathLower)
            SourceType.WEBDAV  -> webDavRepo.fetchSidecarBytes(source.id, pathLower)
            SourceType.GOOGLE_DRIVE -> googleDriveRepo.fetchSidecarBytes(pathLower)
            SourceType.DROPBOX -> dropboxRepo.fetchSidecarBytes(pathLower)
            else               -> null
        }

    /**
     * Removes, or marks unavailable, the cached MediaFile rows of a synced folder
     * that were not reported by the current scan.
     */
    private suspend fun reconcileFolderFiles(
        sourceType: SourceType,
        folderId: Long,
        discoveredPathsLower: Set<String>
    ) {
        // Dropbox folders are not reconciled here.
        if (sourceType == SourceType.DROPBOX) return
        // An empty LOCAL scan may be a silent read failure, so it is not reconciled.
        if (sourceType == SourceType.LOCAL && discoveredPathsLower.isEmpty()) {
            Log.d("SyncManager", "Reconcile folder $folderId: skipping empty LOCAL scan — possible silent read failure")
            return
        }
        val cached = mediaFileDao.getFilesBySyncedFolderId(folderId)
        // With nothing cached there is nothing to reconcile, so the preference is not read.
        if (cached.isEmpty()) return

        // The match is on lowercase paths, so both sides must be lowercased the same way.
        val stale = cached.filter { it.pathLower !in discoveredPathsLower }
        if (stale.isEmpty()) return

        // Only the current preference value is read; later changes do not affect this pass.
        val keepUnavailable = userPreferencesRepository.getKeepUnavailableItems.first()
        if (keepUnavailable) {
            // Mark stale files unavailable instead of deleting them.
            val allIds = cached.map { it.id }
            val staleIds = stale.map { it.id }
            // The set makes each membership check in the next filter constant-time.
            val staleIdSet = staleIds.toSet()
            // These are the ids the scan still found, which the DAO call below excludes. For
            // example, 5 cached files with 2 stale leave 3 ids here.
            val toMarkFalseIds = allIds.filter { it !in staleIdSet }
            val now = System.currentTimeMillis()
            Log.i("SyncManager", "Reconcile folder $folderId ($sourceType): marking ${staleIds.size} ghost file(s) unavailable: ${stale.map { it.filename }}")
            // This is empty only when every cached file is stale, e.g. 4 cached and 4 stale.
            if (toMarkFalseIds.isEmpty()) {
                // Every cached file is stale — mark whole folder.
                mediaFileDao.setAvailabilityByFolder(folderId, false, now)
            } else {
                // Some files were discovered: mark all others in the folder unavailable.
                mediaFileDao.markUnavailableInFolderExcept(folderId, toMarkFalseIds, now)
            }
        } else {
            Log.i("SyncManager", "Reconcile folder $folderId ($sourceType): removing ${stale.size} ghost file(s): ${stale.map { it.filename }}")
            // Only the stale rows are deleted; discovered files are left untouched.
            mediaFileDao.deleteFiles(stale)
        }
    }


    /**
     * Removes orphaned library items, unless the user chose to keep unavailable items,
     * and then refreshes the continue-watching channel. Errors are logged, not thrown.
     */
    suspend fun cleanupLibrary(): Unit = withContext(Dispatchers.IO) {
        try {
            Log.d("SyncManager", "cleanupLibrary: Starting orphan cleanup...")
            
            // Must be read before any deletion, since the movie count here is compared with the
            // one taken after cleanup.
            val itemsBefore = mediaItemDao.getAllOnce()
            val moviesBefore = itemsBefore.filter { it.type == MediaItemType.MOVIE }.size

            // SAFETY CHECK: If we have enabled sources but no files at all,
            // don't wipe the library.
            val enabledSources = mediaSourceRepository.enabledSources.first()
            val allFiles = mediaFileDao.getAllOnce()
            // Cleanup aborts only when enabled sources, zero files and existing items all hold
            // together; with no enabled sources or an empty library it proceeds normally.
            if (enabledSources.isNotEmpty() && allFiles.isEmpty() && itemsBefore.isNotEmpty()) {
                Log.w("SyncManager", "cleanupLibrary: Protection triggered - Enabled sources exist but 0 files found. Skipping cleanup to prevent accidental wipe.")
                return@withContext
            }

            // Drop Dropbox files that lie outside the selected folders.
            val dropboxSourceId = "dropbox:main"
            // Runs even when keepUnavailable is on, so files outside the selected folders are
            // dropped while orphaned items are still kept.
            mediaFileDao.deleteDropboxFilesOutsideSelectedFolders(dropboxSourceId)

            // first() takes the preference's current value once instead of observing later
            // changes.
            val keepUnavailable = userPreferencesRepository.getKeepUnavailableItems.first()
            if (keepUnavailable) {
                Log.d("SyncManager", "cleanupLibrary: keepUnavailableItems=ON, skipping orphan deletion")
            } else {
                // Step 1: remove orphaned items.
                mediaItemDao.deleteOrphanedItems()

                // Step 2: remove orphaned shows.
                mediaItemDao.deleteOrphanedShows()
            }

            val itemsAfter = mediaItemDao.getAllOnce()
            val moviesAfter = itemsAfter.filter { it.type == MediaItemType.MOVIE }.size

            // Only MOVIE items are counted, so removed items of other types never show in this
            // log.
            if (moviesBefore != moviesAfter) {
                Log.i("SyncManager", "cleanupLibrary: Deleted ${moviesBefore - moviesAfter} orphaned movies.")
            }

            // Re-sync the continue-watching home channel.
            homeChannelsManager.syncContinueWatchingChannel()
        } catch (e: Exception) {
            Log.e("SyncManager", "Failed cleanup", e)
        }
    }


    /**
     * Process a single discovered file.
     *
     * @param force When true, resolve the MediaItem again and rewrite the file
     *   row even if the file is already in the database.
     * @return the ID of the MediaItem this file was attached to, or -1 if no
     *   MediaItem could be resolved.
     */
    suspend fun processDiscoveredFile(
        sourceInstanceId: String,
        path: String,
        filename: String,
        sourceType: MediaSource,
        fileSizeBytes: Long? = null,
        lastModified: Long = System.currentTimeMillis(),
        // Passed to FilenameParser together with the filename.
        packName: String? = null,
        // Subtitle files found next to the media file.
        sidecarPaths: List<String> = emptyList(),
        assets: LocalAssets? = null,
        force: Boolean = false,
        // ID of the synced folder that discovered this file, or null.
        folderId: Long? = null,
    ): Long {
        val pathLower = path.lowercase()
        val existing = mediaFileDao.getByPathLower(pathLower)
        // Parse the filename, with packName as extra context.
        var parsed = FilenameParser.parse(filename, packName)

        // Location label for the log: pack name if set, otherwise the parent folder.
        val relativeFolder = path.replace('\\', '/').trimEnd('/').substringBeforeLast('/', "").ifBlank { null }
        val packLabel = when {
            packName?.isNotBlank() == true -> "pack=\"$packName\""
            relativeFolder != null         -> "folder=\"$relativeFolder\""
            else                           -> "(no folder)"
        }
        Log.i("SyncManager",
            "scan: [$sourceType] \"$filename\" $packLabel -> ${parsed.mediaType}" +
            " title=\"${parsed.title}\" year=${parsed.year} season=${parsed.season} episode=${parsed.episode}")

        // Trailer directory override: if a path segment is "trailers" or "trailer"
        // (case-insensitive), force MediaType.trailer and try to inherit title/year from
        // the directory above it. e.g. "Deadpool (2016)/Trailers/trailer1.mkv".
        val segments = path.replace('\\', '/').split('/')
        val trailerDirIdx = segments.indexOfLast {
            it.equals("trailers", ignoreCase = true) || it.equals("trailer", ignoreCase = true)
        }
        if (trailerDirIdx >= 0 && parsed.mediaType != MediaType.trailer) {
            val grandparent = if (trailerDirIdx > 0) segments[trailerDirIdx - 1] else null
            val parentParsed = grandparent?.let { FilenameParser.parse("$it.mkv") }
            parsed = parsed.copy(
                title = parentParsed?.title ?: parsed.title,
                year = parentParsed?.year ?: parsed.year,
                mediaType = MediaType.trailer,
                searchTitlePrimary = parentParsed?.searchTitlePrimary ?: parsed.searchTitlePrimary,
                searchTitleFallback = parentParsed?.searchTitleFallback ?: parsed.searchTitleFallback,
            )
        }

        // Resolve the media item for new files, forced re-scans and changed pack
        // names; otherwise keep the stored link.
        val packNameChanged = existing != null && existing.packName != packName
        val mediaItemId = if (existing == null || force || packNameChanged) {
            resolveOrCreateMediaItem(parsed) ?: return -1
        } else {
            existing.mediaItemId
        }

        if (existing != null) {
            // Re-link the file when the resolved media item differs from the stored one.
            if (existing.mediaItemId != mediaItemId) {
                Log.d("SyncManager", "Re-linking file ${existing.filename} from item ${existing.mediaItemId}$mediaItemId (force=$force, packNameChanged=$packNameChanged)")
                mediaFileDao.update(existing.copy(mediaItemId = mediaItemId))
            }
            val unchanged = !force && !packNameChanged &&
                existing.updatedAt == lastModified &&
                existing.fileSizeBytes == fileSizeBytes
            if (unchanged) {
                if (!existing.isAvailable) {
                    mediaFileDao.update(existing.copy(isAvailable = true, unavailableSince = null))
                }
                if (assets != null) {
                    ensureInitialMetadata(mediaItemId, parsed, assets)
                }
                return existing.mediaItemId
            }
            // File changed or forced: update the row, then refresh metadata and subtitles.
            mediaFileDao.update(
                existing.copy(
                    mediaItemId = mediaItemId,
                    syncedFolderId = folderId ?: existing.syncedFolderId,
                    path = path,
                    filename = filename,
                    packName = packName,
                    isAvailable = true,
                    fileSizeBytes = fileSizeBytes,
                    partNumber = parsed.partNumber,
                    partLabel = parsed.partLabel,
                    probeFetchState = FetchState.NEVER,
                    updatedAt = lastModified,
                )
            )
            ensureInitialMetadata(mediaItemId, parsed, assets)
            processSidecarSubtitles(existing.id, sidecarPaths)
            return mediaItemId
        }

        // New file
        val newFileId = mediaFileDao.insert(
            MediaFile(
                mediaItemId = mediaItemId,
                sourceInstanceId = sourceInstanceId,
                syncedFolderId = folderId,
                path = path,
                pathLower = pathLower,
                filename = filename,
                packName = packName,
                source = sourceType,
                isAvailable = true,
                fileSizeBytes = fileSizeBytes,
                partNumber = parsed.partNumber,
                partLabel = parsed.partLabel,
                updatedAt = lastModified,
            )
        )
        ensureInitialMetadata(mediaItemId, parsed, assets)
        processSidecarSubtitles(newFileId, sidecarPaths)
        return mediaItemId
    }

    /**
     * processSidecarSubtitles: Takes the list of companion subtitle entries (a path, optionally
     * followed by a tab and a file name), extracts language codes and special flags (Forced/SDH),
     * replaces the file's existing sidecar tracks and upserts the new V2 tracks.
     */
    private suspend fun processSidecarSubtitles(
        mediaFileId: Long,
        paths: List<String>,
    ) {
        // An empty list returns before the delete, so existing sidecar tracks are kept rather
        // than cleared.
        if (paths.isEmpty()) return

        // 1. Clear existing sidecar subtitle tracks for this file
        mediaTrackDao.deleteTracksBySource(mediaFileId, TrackSource.SIDECAR)

        // 2. Deduplicate by path (case-insensitive) - keep first occurrence
        val seen = mutableSetOf<String>()
        val distinctPaths = mutableListOf<Pair<String, String>>() // (fullPath, filename)
        for (entry in paths) {
            val path: String
            val filename: String
            // An entry of the form "path<TAB>name" keeps the part after the tab only as the
            // display name. The path itself is stored unchanged.
            val tabIdx = entry.indexOf('\t')
            if (tabIdx >= 0) {
                path = entry.substring(0, tabIdx)
                val fileNameRaw = entry.substring(tabIdx + 1)
                filename = fileNameRaw.substringAfterLast('/').substringAfterLast('\\')
            } else {
                path = entry
                filename = entry.substringAfterLast('/').substringAfterLast('\\')
            }
            val lower = filename.lowercase(Locale.US)

            // Skip OS metadata files
            if (lower.startsWith("._") || lower == ".ds_store" || lower == "thumbs.db") {
                continue
            }

            // Deduplication keys on the lowercased full path, not the file name, and the first
            // entry wins, so its display name is the one stored.
            val key = path.lowercase(Locale.US)
            if (seen.add(key)) {
                distinctPaths.add(path to filename)
            }
        }

        val tracks =
            distinctPaths.mapIndexed { idx, (fullPath, filename) ->
                val ext = filename.substringAfterLast('.', "").lowercase(Locale.ROOT)
                // A null result is stored as "und", and the title falls back to "External
                // Subtitle N", where N is 1-based.
                val langCode = detectSidecarLanguage(filename)
                val lower = filename.lowercase(Locale.ROOT)

                // Detect special subtitle flags (Forced, SDH)
                val isForced = Regex("(^|[._\\- ])forced([._\\- ]|$)").containsMatchIn(lower)
                val isSdh =
                    Regex("(^|[._\\- ])(sdh|hi)([._\\- ]|$)").containsMatchIn(lower)

                // trackIndex is the position after filtering and deduplication, so indexes
                // always run 0..n-1 without gaps.
                MediaTrackV2(
                    mediaFileId = mediaFileId,
                    groupIndex = 1000,
                    trackIndex = idx,
                    kind = TrackKind.SUBTITLE,
                    language = langCode ?: "und",
                    label = getLanguageLabel(langCode) ?: "External Subtitle ${idx + 1}",
                    format = ext.uppercase(Locale.ROOT),
                    subtitleFormat = mapSubtitleFormatByExtension(ext),
                    source = TrackSource.SIDECAR,
                    url = fullPath,
                    sidecarFilename = filename,
                    subtitleIsForced = isForced,
                    subtitleIsSdh = isSdh,
                )
            }

        mediaTrackDao.upsert(tracks)
    }

    private fun getLanguageLabel(langCode: String?): String? {
        if (langCode == null || langCode == "und") return null
        if (langCode.length !in 2..3) return null
        return try {
            val loc = Locale(langCode)
            // The label follows the device's default locale, so the same file can get
            // different titles on different devices.
            val display = loc.getDisplayLanguage(Locale.getDefault())
            if (display.isNotEmpty()) {
                // Some locales write language names in lowercase. This capitalizes only the
                // first letter, so "anglais" becomes "Anglais".
                val formatted = display.replaceFirstChar { it.uppercase() }
                // getDisplayLanguage returns the code itself when it has no name for it.
                // Treating that as no label lets the caller use its fallback title.
                if (formatted.isNotEmpty() && formatted != langCode) formatted else null
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    private fun mapSubtitleFormatByExtension(ext: String): SubtitleFormat =
        when (ext) {
            "srt" -> SubtitleFormat.SRT
            "ass", "ssa" -> SubtitleFormat.ASS
            "vtt" -> SubtitleFormat.VTT
            "sub", "idx" -> SubtitleFormat.VOBSUB
            "pgs" -> SubtitleFormat.PGS
            else -> SubtitleFormat.OTHER
        }

    /**
     * Detect the language code of a subtitle sidecar from its filename.
     * Algorithm:
     * 1. Strip the final extension only.
     * 2. Split on dots, spaces, underscores, dashes.
     * 3. Skip semantic/quality words.
     * 4. Examine tokens from the end backward to find a known language code or name.
     * Returns an ISO 639-1 style 2-char code, or null if not detectable.
     */
    private fun detectSidecarLanguage(filename: String): String? {
        // Strip only the final extension so parts like ".1080p" are kept for tokenization
        val nameWithoutExt = filename.substringBeforeLast('.', filename)
        val parts =
            nameWithoutExt.split(Regex("[.\\s_-]+")).filter {
                it.isNotBlank()
            }
        // Walk from the end, looking only at the last 4 tokens.
        val window = parts.takeLast(4)
        // For "Movie.2019.1080p.en.forced.srt" the window is [2019, 1080p, en, forced].
        // Scanning from the end, the result is "en" if that code is listed in ISO_LANGUAGES_2.
        for (i in window.indices.reversed()) {
            val token = window[i].lowercase(Locale.ROOT).trim()
            if (token.isBlank()) continue
            if (token in SIDECAR_NON_LANG_TOKENS) continue

            // 2-letter ISO 639-1 code
            if (token.length == 2) {
                if (token in ISO_LANGUAGES_2) return token
                // A 2-letter token that is not a known code is skipped and never checked as a
                // language name.
                continue
            }
            // 3-letter ISO 639-2 code
            if (token.length == 3 && token in ISO3_TO_ISO2) {
                // ISO 639-2 terminology codes are checked before bibliographic aliases.
                return ISO3_TO_ISO2[token]
            }
            if (token.length == 3 && token in BIBLIOGRAPHIC_LANG_ALIASES) {
                return BIBLIOGRAPHIC_LANG_ALIASES[token]
            }
            // Unmatched 3-letter tokens stop here. Only tokens of other lengths reach the name
            // lookup.
            if (token.length == 3) continue
            // Full language name
            LANGUAGE_NAME_TO_ISO2[token]?.let { return it }
        }
        return null
    }

    /**
     * Resolves or creates the MediaItem row; a newly created item also gets its
     * MediaMetadataV2 row. Returns the item id.
     */
    private suspend fun resolveOrCreateMediaItem(parsed: ParsedMedia): Long? {
        // Any media type other than movie, episode or trailer is stored as a movie.
        val itemType =
            when (parsed.mediaType) {
                MediaType.movie -> MediaItemType.MOVIE
                MediaType.episode -> MediaItemType.EPISODE
                MediaType.trailer -> MediaItemType.TRAILER
                else -> MediaItemType.MOVIE
            }

        // Trailers return here, before the metadata row below is created.
        if (itemType == MediaItemType.TRAILER) {
            return resolveOrCreateTrailerItem(parsed)
        }

        val showTitle = parsed.showTitle
        var finalMediaItemId: Long

        if (itemType == MediaItemType.MOVIE) {
            // An existing movie is matched by title and year and returned without touching its
            // metadata.
            val existing = mediaItemDao.findMovieByTitleAndYear(parsed.title, parsed.year)
            if (existing != null) {
                return existing.id
            }

            val mi =
                MediaItem(
                    type = itemType,
                    parentId = null,
                    seasonNumber = parsed.season,
                    episodeNumber = parsed.episode,
                    identitySource = IdentitySource.AUTO,
                )
            finalMediaItemId = mediaItemDao.insert(mi)
        } else if (itemType == MediaItemType.EPISODE && showTitle != null) {
            val seriesItemId = resolveOrCreateShowItem(showTitle)
            val existingEp =
                mediaItemDao.findExistingItem(
                    type = itemType,
                    parentId = seriesItemId,
                    season = parsed.season,
                    episode = parsed.episode,
                )
            if (existingEp != null) {
                return existingEp.id
            }

            val mi =
                MediaItem(
                    type = itemType,
                    parentId = seriesItemId,
                    seasonNumber = parsed.season,
                    episodeNumber = parsed.episode,
                    identitySource = IdentitySource.AUTO,
                )
            finalMediaItemId = mediaItemDao.insert(mi)
        } else {
            val mi =
                MediaItem(
                    type = itemType,
                    parentId = null,
                    seasonNumber = parsed.season,
                    episodeNumber = parsed.episode,
                    identitySource = IdentitySource.AUTO,
                )
            finalMediaItemId = mediaItemDao.insert(mi)
        }

        val meta =
            MediaMetadataV2(
                mediaItemId = finalMediaItemId,
                title = parsed.title,
                originalTitle = parsed.title,
                releaseYear = parsed.year,
                preferredMetadataLanguage = parsed.preferredMetadataLanguage,
                usedMetadataLanguage = parsed.preferredMetadataLanguage,
            )
        // Only newly inserted items get a metadata row. All the early returns above skip it.
        mediaMetadataV2Dao.insert(meta)

        return finalMediaItemId
    }


    // ── Helpers ───────────────────────────────────────────────────────────────

    /**
     * Returns the media_items.id for the item that should own this trailer row, or null
     * if no parent movie/show exists in the library yet.
     * Trailers are linked to their parent movie or show — they do NOT become shows themselves.
     *
     * Matching strategy:
     *   • If the trailer has an explicit show prefix: link to that show.
     *   • Otherwise: link to the movie found by title and year.
     */
    private suspend fun resolveOrCreateTrailerItem(parsed: ParsedMedia): Long? {
        // The show path creates the show if missing, but the movie path only looks one up, so a
        // trailer for an absent movie is skipped.
        val parentId: Long? = if (parsed.showTitle != null) {
            resolveOrCreateShowItem(parsed.showTitle)
        } else {
            mediaItemDao.findMovieByTitleAndYear(parsed.title, parsed.year)?.id
        }
        if (parentId == null) {
            Log.d("SyncManager", "Skipping trailer '${parsed.title}' — no parent movie/show found in library.")
            return null
        }
        // Lookup with null season and episode means each parent gets at most one trailer item, so
        // a re-sync or a second trailer file reuses it instead of inserting a duplicate.
        val existing = mediaItemDao.findExistingItem(MediaItemType.TRAILER, parentId, null, null)
        if (existing != null) return existing.id
        val newId = mediaItemDao.insert(
            MediaItem(type = MediaItemType.TRAILER, identitySource = IdentitySource.AUTO,
                parentId = parentId)
        )
        mediaMetadataV2Dao.insert(
            MediaMetadataV2(mediaItemId = newId, title = "${parsed.title} - Trailer",
                releaseYear = parsed.year,
                preferredMetadataLanguage = parsed.preferredMetadataLanguage,
                usedMetadataLanguage = parsed.preferredMetadataLanguage)
        )
        return newId
    }

    /**
     * Reduces a title to a comparison key: lowercased, with everything except
     * ASCII letters and digits removed.
     */
    private fun normalizeTitle(title: String): String = title.lowercase().replace(Regex("[^a-z0-9]"), "")

    // ── Override classification ────────────────────────────────────────────────

    /**
     * Detects and fixes movie-type media items whose files contain ≥3 distinct
     * standalone episode numbers.
     *
     * Algorithm:
     *  1. Query the movie-type items that look like flat episode packs.
     *  2. For each such item, gather the files of the same pack whose name matches
     *     FilenameParser.standaloneEpisodeRegex and extract the episode number.
     *  3. If ≥3 distinct episode numbers are found, the item is a mis-classified
     *     episode pack → resolve a SHOW item and move the files to per-episode EPISODE items.
     */
    internal suspend fun reclassifyFlatEpisodePacks() {
        val candidates = mediaFileDao.findMovieItemsWithFlatEpisodePacks()
        if (candidates.isEmpty()) return
        Log.d("SyncManager", "reclassifyFlatEpisodePacks: evaluating ${candidates.size} candidate(s)")

        for (suspect in candidates) {
            // Only files from this pack are moved, since the item may also own files from other
            // packs.
            val files = mediaFileDao.getFilesByItemId(suspect.itemId)
                .filter { it.packName == suspect.packName }

            val episodeEntries = files.mapNotNull { file ->
                val epNum = FilenameParser.standaloneEpisodeRegex.find(file.filename)
                    ?.groupValues?.get(1)?.toIntOrNull()
                epNum?.let { file to it }
            }

            // Only reclassify when the files map to ≥3 distinct episode numbers.
            val distinctEpCount = episodeEntries.map { it.second }.distinct().size
            // Duplicates count once, so files numbered 1, 1, 2 give a count of 2 and the item
            // stays a movie.
            if (distinctEpCount < 3) continue

            Log.i("SyncManager", "reclassifyFlatEpisodePacks: promoting movie item ${suspect.itemId} " +
                "('${suspect.packName}') to SHOW — ${episodeEntries.size} files, $distinctEpCount distinct episodes")

            // The pack name becomes the show title.
            val showItemId = resolveOrCreateShowItem(suspect.packName)
            // Files sharing an episode number all land on the same EPISODE item. Files without a
            // parsable number stay on the original movie item.
            for ((file, epNum) in episodeEntries) {
                // Everything goes into season 1. Reusing an existing episode keeps reruns from
                // creating duplicate episode items.
                val epItem = mediaItemDao.findExistingItem(MediaItemType.EPISODE, showItemId, 1, epNum)
                val epItemId = if (epItem != null) {
                    epItem.id
                } else {
                    val newEpId = mediaItemDao.insert(
                        MediaItem(type = MediaItemType.EPISODE, identitySource = IdentitySource.AUTO,
                            parentId = showItemId, seasonNumber = 1, episodeNumber = epNum)
                    )
                    mediaMetadataV2Dao.insert(MediaMetadataV2(mediaItemId = newEpId, title = "Episode $epNum"))
                    newEpId
                }
                mediaFileDao.updateMediaItemId(file.id, epItemId)
            }
        }
    }


    /** Returns the ID of the show item with [showTitle], creating it if necessary.
     *  Tries an exact title lookup first; falls back to comparing normalized titles. */
    private suspend fun resolveOrCreateShowItem(showTitle: String): Long {
        mediaItemDao.findShowByTitle(showTitle)?.let { return it.id }

        val normalized = normalizeTitle(showTitle)
        // This scans every show title, and the first normalized match wins when several match.
        val existing   = mediaItemDao.getAllShowTitles()
            .firstOrNull { normalized.isNotEmpty() && normalizeTitle(it.title) == normalized }
        if (existing != null) return existing.id

        val id = mediaItemDao.insert(MediaItem(type = MediaItemType.SHOW, identitySource = IdentitySource.AUTO))
        mediaMetadataV2Dao.insert(MediaMetadataV2(mediaItemId = id, title = showTitle))
        return id
    }

    /**
     * Merges duplicate show items that share a TMDB id.
     *
     * For each TMDB id that maps to more than one show item, the one with the lowest DB id
     * is kept. All episodes under the duplicates are re-pointed to the kept show item; where
     * the kept show already has the same (season, episode), the files are moved to that
     * episode and the duplicate episode is deleted. Finally the duplicate shows are deleted.
     */
    suspend fun deduplicateShows() {
        val rows      = mediaItemDao.getAllEnrichedShows()
        val byTmdbId  = rows.groupBy { it.tmdbId }

        byTmdbId.forEach { (tmdbId, items) ->
            if (items.size <= 1) return@forEach

            // Keeping the lowest id makes the survivor the same whatever order the rows come back
            // in.
            val keep    = items.minBy { it.id }
            val discard = items.filter { it.id != keep.id }

            Log.i("SyncManager", "deduplicateShows: merging ${discard.size} duplicate(s) of " +
                    "tmdbId=$tmdbId into item ${keep.id}")

            for (dup in discard) {
                val episodes = mediaItemDao.getEpisodesByParent(dup.id)
                for (ep in episodes) {
                    // The lookup also sees episodes moved from earlier duplicates, so the same
                    // (season, episode) held by several duplicates ends up as one row.
                    val collision = mediaItemDao.findExistingItem(
                        MediaItemType.EPISODE, keep.id, ep.seasonNumber, ep.episodeNumber)
                    if (collision == null) {
                        mediaItemDao.update(ep.copy(parentId = keep.id))
                    } else {
                        // Episode already exists on the kept show — re-point files and drop the duplicate row
                        mediaFileDao.reassignFiles(ep.id, collision.id)
                        // Files are moved to the surviving episode before this row is deleted, so
                        // they never point at a deleted episode id.
                        mediaItemDao.deleteById(ep.id)
                    }
                }
                // The duplicate show is deleted only after every one of its episodes has been
                // re-pointed or deleted.
                mediaItemDao.deleteById(dup.id)
            }
        }
    }


    // ── Movie de-duplication ───────────────────────────────────────────────

    /**
     * Groups enriched movies by TMDb id, keeps one entry per group, and moves the
     * files and trailers of the extra entries onto the kept one before removing them.
     */
    suspend fun deduplicateMovies() {
        // Fetch all enriched movie items (one DB call, no per-row lookups).
        val rows = mediaItemDao.getAllEnrichedMovies()

        // Group by tmdbId; skip groups that are already unique.
        val groups = rows.groupBy { it.tmdbId }

        for ((tmdbId, items) in groups) {
            // groupBy never yields empty groups, so only single-item groups are skipped.
            if (items.size <= 1) continue

            // Pick lowest rowId as keeper.
            val keep = items.minBy { it.id }
            val dups = items.filter { it.id != keep.id }

            Log.i("SyncManager", "deduplicateMovies: merging ${dups.size} duplicate(s) of tmdbId=$tmdbId into item ${keep.id}")

            // Files and trailers are moved off each duplicate before it is deleted.
            for (dup in dups) {
                // Move all media_file rows from the dup to the keeper.
                mediaFileDao.reassignFiles(dup.id, keep.id)

                // Merge trailers: move dup's trailer only if keeper has none.
                val dupTrailer = mediaItemDao.getTrailerByParent(dup.id)
                if (dupTrailer != null) {
                    val keepTrailer = mediaItemDao.getTrailerByParent(keep.id)
                    // The keeper's trailer is looked up again for each duplicate, so a trailer
                    // moved over from an earlier duplicate counts, and later duplicates merge
                    // their trailer files into it.
                    if (keepTrailer == null) {
                        // Move the dup trailer to be the keeper's trailer.
                        mediaItemDao.update(dupTrailer.copy(parentId = keep.id))
                    } else {
                        // Keeper already has a trailer — reassign dup's trailer files to keeper's
                        // trailer and remove the dup trailer item.
                        mediaFileDao.reassignFiles(dupTrailer.id, keepTrailer.id)
                        // The emptied duplicate trailer is removed only after its files have been
                        // moved to the keeper's trailer.
                        mediaItemDao.deleteById(dupTrailer.id)
                    }
                }

                // Delete the now-empty duplicate item.
                mediaItemDao.deleteById(dup.id)
            }
        }
    }

    /**
     * Merges duplicate movie entries that share the same title + release year into a
     * single canonical row.
     *
     * The canonical row is the one with the lowest ID. For each duplicate, its MediaFiles
     * are reassigned to the canonical, its trailer is either moved to the canonical or
     * merged into the canonical's trailer, and the duplicate row is deleted.
     *
     * Does nothing when no duplicates exist.
     */
    internal suspend fun deduplicateMoviesByTitle() {
        val allMovies = mediaItemDao.getAllUnenrichedMovies()

        val groups = allMovies.groupBy { it.title to it.releaseYear }
        for ((key, group) in groups) {
            if (group.size <= 1) continue

            // The group holds at least two rows here, so minByOrNull never returns null and the
            // lowest mediaItemId becomes the canonical row.
            val canonical = group.minByOrNull { it.mediaItemId }!!
            val duplicates = group.filter { it.mediaItemId != canonical.mediaItemId }
            Log.i("SyncManager", "deduplicateMoviesByTitle: merging ${duplicates.size} duplicate(s) " +
                "of '${key.first} (${key.second})' into item ${canonical.mediaItemId}")

            for (dup in duplicates) {
                // Files move off the duplicate before it is deleted, so none are left pointing at
                // a removed item.
                mediaFileDao.reassignFiles(dup.mediaItemId, canonical.mediaItemId)

                val dupTrailer = mediaItemDao.getTrailerByParent(dup.mediaItemId)
                if (dupTrailer != null) {
                    // This is looked up again for each duplicate, so a trailer moved over from an
                    // earlier duplicate counts as the canonical trailer for later ones.
                    val canonicalTrailer = mediaItemDao.getTrailerByParent(canonical.mediaItemId)
                    if (canonicalTrailer == null) {
                        mediaItemDao.update(dupTrailer.copy(parentId = canonical.mediaItemId))
                    } else {
                        // The trailer's files move first, then the now-empty duplicate trailer is
                        // removed.
                        mediaFileDao.reassignFiles(dupTrailer.id, canonicalTrailer.id)
                        mediaItemDao.deleteById(dupTrailer.id)
                    }
                }

                // The duplicate goes last, after both its files and its trailer have been moved
                // off it.
                mediaItemDao.deleteById(dup.mediaItemId)
            }
        }
    }

    private suspend fun ensureInitialMetadata(mediaItemId: Long, parsed: ParsedMedia, localAssets: LocalAssets? = null) {
        // Nothing is written when the item no longer exists.
        val mediaItem = mediaItemDao.getById(mediaItemId) ?: return

        // If metadata already exists, just apply local assets if found
        val existing = mediaMetadataV2Dao.getById(mediaItemId)
        if (existing != null) {
            // A newly found asset replaces the stored path, and a missing one keeps the old path.
            // For episodes, poster, backdrop and logo are always cleared and only the thumb stays.
            val updated = existing.copy(
                localPosterPath = if (mediaItem.type != MediaItemType.EPISODE) localAssets?.poster ?: existing.localPosterPath else null,
                localBackdropPath = if (mediaItem.type != MediaItemType.EPISODE) localAssets?.backdrop ?: existing.localBackdropPath else null,
                localLogoPath = if (mediaItem.type != MediaItemType.EPISODE) localAssets?.logo ?: existing.localLogoPath else null,
                localThumbPath = localAssets?.thumb ?: existing.localThumbPath
            )
            mediaMetadataV2Dao.insert(updated)
        } else {
            // Create new metadata from parsed info & local assets
            val metadata = MediaMetadataV2(
                mediaItemId = mediaItemId,
                title = parsed.title,
                originalTitle = parsed.title,
                releaseYear = parsed.year,
                preferredMetadataLanguage = parsed.preferredMetadataLanguage,
                usedMetadataLanguage = parsed.preferredMetadataLanguage,
                localPosterPath = if (mediaItem.type != MediaItemType.EPISODE) localAssets?.poster else null,
                localBackdropPath = if (mediaItem.type != MediaItemType.EPISODE) localAssets?.backdrop else null,
                localLogoPath = if (mediaItem.type != MediaItemType.EPISODE) localAssets?.logo else null,
                localThumbPath = localAssets?.thumb
            )
            mediaMetadataV2Dao.insert(metadata)
        }

        // Episode artwork (except the thumb) goes to the parent's metadata
        if (mediaItem.type == MediaItemType.EPISODE) {
            // Nothing happens when the episode has no parent or the series has no metadata row
            // yet.
            mediaItem.parentId?.let { seriesId ->
                val seriesMeta = mediaMetadataV2Dao.getById(seriesId)
                if (seriesMeta != null) {
                    mediaMetadataV2Dao.insert(seriesMeta.copy(
                        localPosterPath = localAssets?.poster ?: seriesMeta.localPosterPath,
                        localBackdropPath = localAssets?.backdrop ?: seriesMeta.localBackdropPath,
                        localLogoPath = localAssets?.logo ?: seriesMeta.localLogoPath
                    ))
                }
            }
        }
    }
}

data class SyncResult(val totalFiles: Int, val enrichedItems: Int)
data class FetchedTextFile(val path: String, val bytes: ByteArray)
data class ExistenceCheck(val existing: Set<String>, val available: Boolean)
