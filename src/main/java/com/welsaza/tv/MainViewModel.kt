/*
 * Runs startup routing, Dropbox sign-in and queued library syncs for the main screen. The init
 * block launches concurrent coroutines that call launchInitialSync, markSplashFinished and
 * watchPendingSyncQueue, and one that copies the metadata scan flag into UiState.
 * checkAuthAndTriggerInitialSync folds the token, folder, user-count and staleness checks into one
 * UiState update that carries a StartupDestination. Sync requests live in a persistent queue, and
 * drainSyncQueue empties it one request at a time under a mutex.
 */
package com.welsaza.tv

import android.content.SharedPreferences
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welsaza.tv.data.db.AppDatabase
import com.welsaza.tv.data.db.entities.User
import com.welsaza.tv.data.repository.TmdbCollectionRepository
import com.welsaza.tv.data.repository.TmdbRepository
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.data.repository.UserRepository
import com.welsaza.tv.data.repository.UserSessionRepository
import com.welsaza.tv.data.sync.MetadataScanManager
import com.welsaza.tv.data.sync.SyncManager
import com.welsaza.tv.data.sync.SyncProgress
import com.welsaza.tv.source.dropbox.DropboxAuthManager
import com.welsaza.tv.source.dropbox.DropboxRepo
import com.welsaza.tv.source.realdebrid.RealdebridRepo
import com.welsaza.tv.source.smb.SmbRepo
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

/** The startup sync is skipped if the last one was within this window. */
private const val SYNC_THRESHOLD_MS = 60L * 60 * 1000

@HiltViewModel
class MainViewModel @Inject constructor(
    internal val appDatabase: AppDatabase,
    internal val authManager: DropboxAuthManager,
    private val tmdbRepository: TmdbRepository,
    private val sharedPreferences: SharedPreferences,
    private val metadataScanManager: MetadataScanManager,
    private val realdebridRepo: RealdebridRepo,
    private val smbRepo: SmbRepo,
    private val syncManager: SyncManager,
    internal val userPreferencesRepository: UserPreferencesRepository,
    private val tmdbCollectionRepository: TmdbCollectionRepository,
    private val userSessionRepository: UserSessionRepository,
    internal val userRepository: UserRepository,
) : ViewModel() {

    /**
     * In this class it changes only through _uiState.update with copy, which retries on concurrent
     * writes, so coroutines that set different fields do not overwrite each other.
     */
    data class UiState(
        val isAuthenticated: Boolean = false,
        val isLoading: Boolean = true,
        val needsAuth: Boolean = false,
        val authCheckCompleted: Boolean = false,
        val minSplashTimeElapsed: Boolean = false,
        val hasCompletedFolderSelection: Boolean = false,
        val errorMessage: String? = null,
        val deviceCode: String? = null,
        val deviceCodeVerificationUri: String? = null,
        val pairingUrl: String? = null,
        val isPairing: Boolean = false,
        val isInitialDashboardLoading: Boolean = false,
        val isRefreshingMetadata: Boolean = false,
        val startupDestination: StartupDestination = StartupDestination.NONE,
    )

    internal val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    /**
     * Live sync progress from [SyncManager].
     */
    val syncProgress: StateFlow<SyncProgress> = syncManager.syncProgress

    /**
     * One-shot, user-facing message for failures during the reachability
     * probe that runs at the start of a sync.
     *
     * Distinct from [UiState.errorMessage]: that field carries sticky errors,
     * while probe failures are transient and only emitted once.
     */
    val probeFailureMessage: SharedFlow<String> =
        syncManager.probeFailureEvent
            .map { fileNames ->
                "No disponible: ${fileNames.joinToString(", ")}. Revisá el enlace o el servidor. Se omitió para continuar con la sync."
            }
            .shareIn(viewModelScope, SharingStarted.Eagerly)


    /**
     * Blocking reads run on Dispatchers.IO, and preferences are read once with first rather than
     * observed. The method may set the active user. It calls triggerSync only when auto-refresh is
     * on, a token, Real-Debrid connection or folder exists, and the last sync is stale.
     */
    internal suspend fun checkAuthAndTriggerInitialSync() {

        // ── Dropbox token ────────────────────────────────────────────────
        val isDropboxTokenValid = withContext(Dispatchers.IO) {
            authManager.isAuthenticated()
        }
        val isRealdebridConnected = userPreferencesRepository.getIsRealdebridConnected.first()

        // ── Folder state ─────────────────────────────────────────────────
        val hasFolders = withContext(Dispatchers.IO) {
            hasAnyFolders()
        }

        // ── Staleness check ──────────────────────────────────────────────
        val isStale = isSyncStale()

        // ── Active user + splash routing ──────────────────────────────────
        val userCount = withContext(Dispatchers.IO) {
            appDatabase.userDao().getCount()
        }
        // With no users, an admin is ensured and made active. With exactly one user, that user
        // becomes active. With several users, the active user is left unchanged here.
        if (userCount == 0) {
            // Safety net: ensure an admin user exists
            val adminId = withContext(Dispatchers.IO) {
                appDatabase.userDao().ensureAdminExists()
            }
            userSessionRepository.setActiveUser(adminId)
        } else if (userCount == 1) {
            // Single user: auto-set and skip selection page
            val soleUser = withContext(Dispatchers.IO) {
                appDatabase.userDao().getSoleUser()
            }
            // If the DAO returns null despite a count of one, no active user is set.
            soleUser?.let { userSessionRepository.setActiveUser(it.id) }
        }
        // A profile is asked for only when there are several users and the sync is stale, so
        // reopening the app within the hour keeps the current profile.
        val shouldSelectProfile = userCount > 1 && isStale

        // Release splash
        val startupDestination = when {
            // The first matching branch wins, so missing folders lead to ONBOARDING whatever the
            // user count. Example: with three users, folders present and the last sync 90 minutes
            // ago, the result is USER_SELECTION. With a sync 20 minutes ago it is NONE.
            !hasFolders -> StartupDestination.ONBOARDING
            userCount == 1 -> StartupDestination.NONE
            shouldSelectProfile -> StartupDestination.USER_SELECTION
            else -> StartupDestination.NONE
        }
        // Both branches end loading, mark the check completed and set the same destination. Only
        // the invalid-token branch sets needsAuth; the valid branch leaves needsAuth as it was.
        if (!isDropboxTokenValid) {
            _uiState.update {
                it.copy(
                    isAuthenticated = false,
                    isLoading = false,
                    needsAuth = true,
                    authCheckCompleted = true,
                    startupDestination = startupDestination,
                )
            }
        } else {
            initializeAuthAndRepo()
            _uiState.update {
                it.copy(
                    isAuthenticated = true,
                    isLoading = false,
                    authCheckCompleted = true,
                    startupDestination = startupDestination,
                )
            }
        }

        // Skip auto-sync when auto-refresh is turned off in settings
        val isAutoRefreshEnabled = userPreferencesRepository.getAutoRefreshLibrary.first()
        // When auto-refresh is on but there is no token, no Real-Debrid connection and no folders,
        // no sync runs and nothing is logged.
        if (isAutoRefreshEnabled && (isDropboxTokenValid || isRealdebridConnected || hasFolders)) {
            if (isStale) {
                triggerSync()
            } else {
                Log.d("MainViewModel", "Skipping initial sync — last sync was within the 60-minute threshold.")
            }
        } else if (!isAutoRefreshEnabled) {
            Log.d("MainViewModel", "Auto-refresh disabled — skipping startup sync.")
        }
    }

    /**
     * Besides the startup check, this is the only writer of startupDestination in this class.
     */
    fun clearStartupDestination() {
        _uiState.update { it.copy(startupDestination = StartupDestination.NONE) }
    }

    /**
     * Checks whether more than 60 minutes have passed since the last sync refresh.
     */
    private suspend fun isSyncStale(): Boolean {
        val lastSync = userPreferencesRepository.getLastSyncRefresh.first()
        // A missing timestamp counts as stale, so a first launch syncs whenever the auto-sync
        // conditions hold.
        if (lastSync == null) return true
        val elapsed = System.currentTimeMillis() - lastSync
        // The comparison is strict. With the 3,600,000 ms threshold, a sync 3,660,000 ms ago is
        // stale, while one exactly 3,600,000 ms ago is not. A clock set back gives a negative
        // elapsed time, which reads as fresh.
        return elapsed > SYNC_THRESHOLD_MS
    }

    fun triggerSync(force: Boolean = false, sourceInstanceId: String? = null) {
        // The request is persisted before draining. If another drain holds the mutex, that loop
        // reads the new entry at the queue head, and this coroutine later finds whatever remains.
        viewModelScope.launch {
            // Queue the request, then drain the queue
            userPreferencesRepository.enqueueSync(force = force, resetOverrides = false, sourceInstanceId = sourceInstanceId)
            drainSyncQueue()
        }
    }

    private var dropboxRepo: DropboxRepo? = null

    /**
     * Makes drain loops run one after another, never interleaved.
     */
    private val drainSyncMutex = Mutex()

    /**
     * Drains and executes all queued sync requests in order.
     */
    internal suspend fun drainSyncQueue(): Unit = drainSyncMutex.withLock {
        // Each pass rereads the queue head instead of working from a snapshot, so requests added
        // during a sync are picked up. Example: the queue [A, B] runs A, removes A, runs B,
        // removes B, then finds null and stops.
        while (true) {
            val request = userPreferencesRepository.pendingSyncQueue.first().firstOrNull() ?: break
            try {
                syncManager.performFullSync(request.force, request.resetOverrides, request.sourceInstanceId)
            } catch (e: Exception) {
                android.util.Log.e("MainViewModel", "Queued sync failed for $request", e)
            }
            // Removal follows the attempt whether it succeeded or failed. A failure is only
            // logged, so that request is not retried by this loop and the next one still runs.
            userPreferencesRepository.dequeueSync(request)
        }
    }

    private var pairingJob: Job? = null

    // Stub.
    fun startPhonePairing() {}

    private suspend fun initializeAuthAndRepo() {}

    /**
     * Opens the authorize URL with ACTION_VIEW. Any error, such as having no activity to handle
     * the intent, is only logged, and UiState stays unchanged.
     */
    fun startOAuthViaBrowser(activity: androidx.activity.ComponentActivity) {
        try {
            // Build the authorize URL using a PKCE flow
            val url = authManager.startOAuthPKCERequest()
            val intent = android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url))
            activity.startActivity(intent)
        } catch (error: Exception) {
            android.util.Log.e("MainViewModel", "Error starting OAuth via browser", error)
        }
    }

    /**
     * Created with no replay and no buffer. With no collector an emitted value is dropped; with
     * collectors, emit suspends until each one has received it.
     */
    private val _dropboxSignedIn = MutableSharedFlow<Unit>()

    /** The browser sign-in's redirect gave a token: the connect_dropbox route saves the source as the pairing does. */
    val dropboxSignedIn: SharedFlow<Unit> = _dropboxSignedIn.asSharedFlow()

    /**
     * Marks the user signed in and clears needsAuth and errorMessage before dropboxSignedIn is
     * emitted, so collectors see the authenticated state. The queue drain starts only after the
     * emit returns.
     */
    fun handleSuccessfulAuth() {
        viewModelScope.launch {
            initializeAuthAndRepo()
            _uiState.update {
                it.copy(
                    isAuthenticated = true,
                    isLoading = false,
                    needsAuth = false,
                    errorMessage = null
                )
            }
            _dropboxSignedIn.emit(Unit)
            // Drain any syncs that queued before authentication
            drainSyncQueue()
        }
    }

    val redirectUriString: String get() = authManager.redirectUri

    fun dismissAuthPrompt() {}

    fun updateAuthError(msg: String?) {}

    override fun onCleared() {
        super.onCleared()
    }

    /**
     * The callback runs once, on viewModelScope's dispatcher after the IO work. It receives (true,
     * null) on success and (false, "OAuth failed") when the manager returns false. On an exception
     * it receives false with the exception's message, or a fallback text when there is none.
     */
    fun tryFinishOAuthFromRedirect(uri: android.net.Uri, callback: (Boolean, String?) -> Unit) {
        viewModelScope.launch {
            // Redirect handling runs on IO; the caller moves on to handleSuccessfulAuth on success.
            val result = runCatching {
                withContext(Dispatchers.IO) { authManager.tryFinishFromRedirect(uri) }
            }
            result.fold(
                onSuccess = { success -> callback(success, if (success) null else "OAuth failed") },
                onFailure = { error ->
                    android.util.Log.e("MainViewModel", "OAuth redirect failed", error)
                    callback(false, error.localizedMessage ?: "Error desconocido")
                }
            )
        }
    }

    /**
     * True when any enabled source is Real-Debrid, or is SMB with a non-blank host; every other
     * type counts as not connected. Example: a single SMB source with a blank host gives false.
     * The value starts as false until the DAO emits.
     */
    val isAnyAccountConnected: StateFlow<Boolean> =
        appDatabase.sourceInstanceDao().getEnabledSources()
            .map { sources ->
                sources.any { s ->
                    when (s.sourceType) {
                        com.welsaza.tv.data.db.entities.SourceType.REALDEBRID -> true
                        com.welsaza.tv.data.db.entities.SourceType.SMB -> !s.host.isNullOrBlank()
                        else -> false
                    }
                }
            }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    /** True only when at least one source exists in the DB. */
    val isAnySourceConfigured: StateFlow<Boolean> =
        appDatabase.sourceInstanceDao().getAllSources()
            .map { sources -> sources.isNotEmpty() }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    /** Source types that have a configured source. */
    val connectedSourceTypes: StateFlow<Set<com.welsaza.tv.data.db.entities.SourceType>> =
        appDatabase.sourceInstanceDao().getAllSources()
            .map { sources -> sources.map { it.sourceType }.toSet() }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptySet())

    /** Currently selected user. */
    val currentUser: StateFlow<User?> = userSessionRepository.currentUser

    /**
     * These coroutines run concurrently; launch order does not decide which finishes first.
     */
    init {
        // The init block follows every property. viewModelScope runs on
        // Dispatchers.Main.immediate, so a launch on the main thread starts at once; placing this
        // block above the field declarations could let these coroutines see unset fields.
        viewModelScope.launch {
            launchInitialSync()
        }
        viewModelScope.launch {
            markSplashFinished()
        }
        viewModelScope.launch {
            // Collects for the ViewModel's whole lifetime, copying each scanning value into
            // isRefreshingMetadata.
            metadataScanManager.isScanning.collect { scanning ->
                _uiState.update { it.copy(isRefreshingMetadata = scanning) }
            }
        }
        viewModelScope.launch {
            // Resume any requests left in the persistent queue, and drain new ones as they come
            watchPendingSyncQueue()
        }
    }
}
