package com.welsaza.tv.source.premiumize

import android.util.Log
import com.welsaza.tv.data.db.dao.MediaFileDao
import com.welsaza.tv.data.db.entities.SourceInstance
import com.welsaza.tv.data.db.entities.SyncedFolderV2
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.network.PremiumizeAccountInfo
import com.welsaza.tv.network.PremiumizeApi
import com.welsaza.tv.network.PremiumizeFolderItem
import com.welsaza.tv.source.reconcileDebridSourceFiles
import com.welsaza.tv.source.smb.LocalAssets
import com.welsaza.tv.util.resolvePackName
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.collections.ArrayDeque
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import retrofit2.HttpException

private val VIDEO_EXTENSIONS = setOf("mkv", "mp4", "avi", "m4v", "webm", "ts", "mov")

private val ARCHIVE_EXTENSIONS = setOf("rar", "zip", "7z", "tar", "gz", "bz2")

/**
 * Matches a whole dotless extension such as "r00" or "r123", meaning r plus two or three digits.
 */
private val RAR_PART_REGEX = Regex("""^r\d{2,3}$""")

/**
 * Talks to Premiumize's REST API: scans the account's items and folders
 * into [MediaFileDao] and resolves item ids to stream links.
 */
@Singleton
class PremiumizeRepo @Inject constructor(
    private val api: PremiumizeApi,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val mediaFileDao: MediaFileDao,
) {

    /**
     * Serialises token refreshes so concurrent 401s don't fire parallel
     * refresh requests.
     */
    private val refreshMutex = Mutex()

    /**
     * Lightweight credential check: hits the account-info endpoint and
     * throws when no key is configured or the status isn't "success".
     */
    suspend fun probeSource(source: SourceInstance) {
        val info = authedCall { api.getAccountInfo(it) }
            ?: throw Exception("No Premiumize API key configured")
        if (info.status != "success") {
            throw Exception("Premiumize API error: ${info.status}")
        }
    }

    /**
     * Bulk-lists every item in the account, emits video files via
     * [onFileDiscovered], then reconciles files no longer on the account.
     */
    suspend fun scanSource(
        source: SourceInstance,
        onFileDiscovered: suspend (
            instanceId: String,
            stablePath: String,
            fileName: String,
            folderName: String?,
            sizeBytes: Long?,
            scannedAt: Long,
        ) -> Unit,
    ) = withContext(Dispatchers.IO) {
        // Any listing failure returns before the reconcile below, so a failed or empty-key call
        // never marks stored files unavailable or deletes them.
        val resp = try {
            authedCall { api.listAllItems(it) }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to list Premiumize items", e)
            return@withContext
        } ?: return@withContext
        // A non-success reply also skips the reconcile; only a successful listing may shrink the
        // stored set.
        if (resp.status != "success") {
            Log.w(TAG, "Premiumize listall returned non-success status: ${resp.status} message=${resp.message}")
            return@withContext
        }

        // Collect every video and record its lowercased id so the post-scan
        // reconcile knows what's still live on the account.
        val seenIds = mutableSetOf<String>()
        // Items with neither link are skipped because getStreamingUrl could not resolve them, and
        // archives are dropped even when their MIME type says video.
        resp.files.orEmpty().forEach { item ->
            if (item.link.isNullOrBlank() && item.streamLink.isNullOrBlank()) return@forEach
            if (!isVideo(item.mimeType, item.name)) return@forEach
            if (isArchive(item.name)) return@forEach
            // Only the set entry is lowercased; the callback still gets the id as the API returned
            // it.
            val liveId = item.id.lowercase()
            seenIds.add(liveId)
            // createdAt is in seconds; fall back to now when absent.
            val ts = item.createdAt?.let { it * 1000L } ?: System.currentTimeMillis()
            // The bulk listing has no folder structure, so folderName is always null here.
            onFileDiscovered(
                source.id,
                item.id,
                item.name,
                null,
                item.size,
                ts,
            )
        }

        // Reconcile stored files of this source against the ids seen above.
        val keepUnavailable = userPreferencesRepository.getKeepUnavailableItems.first()
        val result = reconcileDebridSourceFiles(
            mediaFileDao,
            source.id,
            seenIds,
            keepUnavailable,
        )
        if (result.markedUnavailable > 0 || result.deleted > 0) {
            Log.i(
                TAG,
                "scanSource: reconcile marked=${result.markedUnavailable} deleted=${result.deleted}",
            )
        }
    }

    /**
     * Walks a single synced folder depth-first via Premiumize's `folder/list`
     * endpoint, emitting video files together with their resolved pack name.
     */
    suspend fun scanSingleFolder(
        folder: SyncedFolderV2,
        sourceId: String,
        onFileDiscovered: suspend (
            instanceId: String,
            stablePath: String,
            title: String,
            packName: String?,
            fileSize: Long,
            addedAt: Long,
            selectedSubtitleInfo: List<String>,
            localAssets: LocalAssets,
        ) -> Unit,
    ) = withContext(Dispatchers.IO) {
        val path = folder.path ?: ""
        val rootFolderId: String? = path.takeIf { it.isNotBlank() }
        val rootDisplayName: String? = folder.displayName?.takeIf { it.isNotBlank() }

        // Each entry pairs a folder id with its parent's folder name; a null id lists the account
        // root. Popping from the end makes the walk depth-first.
        val stack = ArrayDeque<Pair<String?, String?>>()
        stack.addLast(rootFolderId to null)

        val visitedFolderIds = HashSet<String>()
        var visited = 0
        // Upper bound on visited folders, guarding against runaway traversal.
        val visitCap = 4096

        while (stack.isNotEmpty()) {
            // The count covers every pop, including duplicates skipped below, so the cap can be
            // reached with fewer than 4096 distinct folders.
            if (++visited > visitCap) {
                Log.w(TAG, "Premiumize folder traversal cap reached ($visitCap) — bailing")
                return@withContext
            }
            val (currentFolderId, currentPackName) = stack.removeLast()
            // The root's null id is stored as "", so the root is listed once. A folder is marked
            // visited before listing, so one that fails is not retried in this walk.
            if (!visitedFolderIds.add(currentFolderId ?: "")) {
                Log.d(TAG, "Premiumize folder traversal: skipping already-visited folder id=$currentFolderId")
                continue
            }

            val resp = try {
                authedCall { api.listFolderContents(it, currentFolderId) }
            } catch (e: Exception) {
                Log.w(TAG, "Premiumize folder/list failed for id=$currentFolderId: ${e.message}")
                continue
            } ?: continue
            if (resp.status != "success") {
                Log.w(TAG, "Premiumize folder/list non-success for id=$currentFolderId: ${resp.message}")
                continue
            }
            val children = resp.content ?: continue
            // If the API gives no name, the root uses the configured display name and any other
            // folder inherits its parent's name.
            val thisFolderName = resp.name?.takeIf { it.isNotBlank() }
                ?: if (currentFolderId == rootFolderId) rootDisplayName else currentPackName
            val thisPackName = resolvePackName(thisFolderName, currentPackName)

            for (child in children) {
                when (child.type.lowercase()) {
                    "folder" -> stack.addLast(child.id to thisFolderName)
                    "file" -> emitFile(sourceId, child, thisPackName, onFileDiscovered)
                }
            }
        }
    }

    private suspend fun emitFile(
        sourceId: String,
        entry: PremiumizeFolderItem,
        packName: String?,
        onFileDiscovered: suspend (
            instanceId: String, stablePath: String, title: String, packName: String?,
            fileSize: Long, addedAt: Long,
            selectedSubtitleInfo: List<String>, localAssets: LocalAssets,
        ) -> Unit,
    ) {
        if (entry.link.isNullOrBlank() && entry.streamLink.isNullOrBlank()) return
        if (!isVideo(entry.mimeType, entry.name)) return
        if (isArchive(entry.name)) return
        // createdAt is in seconds, so 90 becomes 90_000 ms; without it the scan time is used.
        val ts = entry.createdAt?.let { it * 1000L } ?: System.currentTimeMillis()
        onFileDiscovered(
            sourceId,
            entry.id,
            entry.name,
            packName,
            entry.size ?: 0L,
            ts,
            emptyList(),
            LocalAssets(),
        )
    }

    /**
     * Lists the subfolders of [folderId], sorted by name. Returns an empty
     * list when no key is configured, on non-success or on any error.
     */
    suspend fun listFolders(folderId: String? = null): List<PremiumizeFolderItem> =
        withContext(Dispatchers.IO) {
            try {
                val resp = authedCall { api.listFolderContents(it, folderId) }
                // A null reply means no API key is configured and yields the same empty list as a
                // failure.
                if (resp == null || resp.status != "success") return@withContext emptyList()
                resp.content
                    ?.filter { it.type.equals("folder", ignoreCase = true) }
                    ?.sortedBy { it.name.lowercase() }
                    ?: emptyList()
            } catch (e: Exception) {
                Log.w(TAG, "listFolders failed for id=$folderId: ${e.message}")
                emptyList()
            }
        }

    /**
     * Resolves a Premiumize item id to a streamable link. Returns null on
     * any failure.
     */
    suspend fun getStreamingUrl(stablePath: String): String? {
        // The prefix check also matches "https", since the comparison ignores case.
        if (stablePath.startsWith("http", ignoreCase = true)) {
            // Already a URL; pass it through unchanged.
            return stablePath
        }
        val detail = try {
            authedCall { api.getItemDetails(it, stablePath) }
        } catch (e: Exception) {
            Log.w(TAG, "Premiumize item/details lookup failed for id=$stablePath: ${e.message}")
            return null
        }
        if (detail == null) return null
        if (detail.status != "success") {
            Log.w(TAG, "Premiumize item/details non-success for id=$stablePath: ${detail.message}")
            return null
        }
        // The direct link wins over streamLink; a blank value counts as absent.
        return detail.link?.takeIf { it.isNotBlank() }
            ?: detail.streamLink?.takeIf { it.isNotBlank() }
    }

    suspend fun getAccountInfo(): PremiumizeAccountInfo? {
        return try {
            // Null here means either no key or a failed call; callers cannot tell them apart.
            authedCall { api.getAccountInfo(it) }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to get Premiumize account info", e)
            null
        }
    }

    /**
     * Runs [block] with the current auth header; on a 401 it refreshes the
     * token once and retries. Returns null when no API key is configured.
     */
    private suspend fun <T> authedCall(block: suspend (String) -> T): T? {
        val auth = getAuth() ?: return null
        return try {
            // Only the first attempt is guarded: a 401 from the retry below propagates, so there
            // is at most one refresh per call.
            block(auth)
        } catch (e: HttpException) {
            // Non-401 HTTP errors and non-HTTP exceptions propagate unchanged to the caller.
            if (e.code() != 401) throw e
            Log.w(TAG, "Got 401, attempting Premiumize token refresh")
            val newAuth = refreshAccessToken() ?: run {
                Log.e(TAG, "Premiumize token refresh failed, re-throwing 401")
                throw e
            }
            block(newAuth)
        }
    }

    /**
     * Refresh the OAuth access token with single-flight serialisation.
     *
     * Returns `Bearer <new-token>` on success, null if the refresh token or
     * client credentials are missing or the refresh call fails. Persists the
     * new access token and any rotated refresh token.
     */
    private suspend fun refreshAccessToken(): String? = refreshMutex.withLock {
        // withLock is inline, so each early return leaves refreshAccessToken directly and the lock
        // is still released.
        val refreshToken = userPreferencesRepository.getPremiumizeRefreshToken.first()
        if (refreshToken == null) {
            Log.e(TAG, "No refresh token available — user must re-pair Premiumize")
            return null
        }
        // The refresh also requires the client credentials.
        val clientId = userPreferencesRepository.getPremiumizeClientId.first()
        if (clientId == null) {
            Log.e(TAG, "No client_id available for refresh — re-pair required")
            return null
        }
        val clientSecret = userPreferencesRepository.getPremiumizeClientSecret.first()
        if (clientSecret == null) {
            Log.e(TAG, "No client_secret available for refresh — re-pair required")
            return null
        }
        return try {
            Log.d(TAG, "Refreshing Premiumize access token")
            // Callers queued on the mutex do not reuse a token saved by an earlier holder; each
            // makes its own refresh request.
            val response = api.refreshToken(clientId, clientSecret, refreshToken)
            // Only a non-blank rotated refresh token is passed on.
            val rotatedRefresh = response.refreshToken?.takeIf { it.isNotBlank() }
            // The last two fields are passed as null on a token refresh.
            userPreferencesRepository.savePremiumizeCredentials(
                response.accessToken,
                rotatedRefresh,
                null,
                null,
            )
            Log.i(TAG, "Premiumize token refreshed (expires in ${response.expiresIn ?: "?"}s)")
            "Bearer ${response.accessToken}"
        } catch (e: Exception) {
            Log.e(TAG, "Failed to refresh Premiumize token", e)
            null
        }
    }

    private suspend fun getAuth(): String? {
        val key = userPreferencesRepository.getPremiumizeApiKey.first() ?: return null
        return "Bearer $key"
    }

    /** MIME prefix OR known video extension. */
    private fun isVideo(mimeType: String?, name: String): Boolean {
        if (mimeType?.lowercase()?.startsWith("video/") == true) return true
        // A name without a dot yields an empty extension, which matches no entry.
        val ext = name.substringAfterLast('.', "").lowercase()
        return ext in VIDEO_EXTENSIONS
    }

    private fun isArchive(path: String): Boolean {
        val ext = path.substringAfterLast('.', "").lowercase()
        // Split RAR volumes are caught by the regex, since their extensions are not in the fixed
        // list.
        return ext in ARCHIVE_EXTENSIONS || ext.matches(RAR_PART_REGEX)
    }

    companion object {
        private const val TAG = "PremiumizeRepo"
    }
}
