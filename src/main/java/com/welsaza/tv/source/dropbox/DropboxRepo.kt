package com.welsaza.tv.source.dropbox

import android.util.Log
import com.welsaza.tv.data.db.entities.SourceInstance
import com.dropbox.core.v2.files.FolderMetadata
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val TAG = "DropboxRepo"

class DropboxRepo @Inject constructor(
    private val authManager: DropboxAuthManager
) {

    /**
     * Generates a temporary direct-download link for a Dropbox path.
     */
    suspend fun getTemporaryLink(path: String): String? = withContext(Dispatchers.IO) {
        // Any failure, including getting the client, is logged and turned into null.
        try {
            Log.d(TAG, "getTemporaryLink: Fetching link for $path")
            val client = authManager.getClient()
            // Ensure path starts with a slash
            val cleanPath = if (path.startsWith("/")) path else "/$path"
            val result = client.files().getTemporaryLink(cleanPath)
            Log.d(TAG, "getTemporaryLink: Successfully retrieved link.")
            result.link
        } catch (e: Exception) {
            Log.e(TAG, "getTemporaryLink: Failed for $path: ${e.message}")
            null
        }
    }

    /**
     * Lists folders at a given path in the Dropbox account.
     */
    suspend fun listFolders(path: String): List<FolderMetadata> = withContext(Dispatchers.IO) {
        // On failure this returns an empty list, so callers cannot tell an error from a folder
        // with no subfolders.
        try {
            Log.d(TAG, "listFolders: Listing folders at '$path'")
            val client = authManager.getClient()
            val folders = mutableListOf<FolderMetadata>()
            var result = client.files().listFolder(path)

            // Results come in pages; follow the cursor until hasMore is false, keeping only folder
            // entries from each page.
            while (true) {
                folders += result.entries.filterIsInstance<FolderMetadata>()
                if (!result.hasMore) break
                result = client.files().listFolderContinue(result.cursor)
            }

            Log.d(TAG, "listFolders: Found ${folders.size} folders at '$path'.")
            // Case-insensitive order, e.g. "alpha", "Beta", "gamma".
            folders.sortedBy { it.name.lowercase() }
        } catch (e: Exception) {
            Log.e(TAG, "listFolders: Failed at '$path': ${e.message}")
            emptyList()
        }
    }

    /**
     * Probes the connectivity of the Dropbox source.
     */
    suspend fun probeSource(source: SourceInstance): Int = withContext(Dispatchers.IO) {
        // Unlike the other methods, exceptions here are not caught and reach the caller.
        Log.d(TAG, "probeSource: Probing connectivity for ${source.id}")
        val client = authManager.getClient()
        // Try to list the root to check connectivity
        client.files().listFolderBuilder("").withLimit(1L).start()
        Log.d(TAG, "probeSource: Connectivity check successful for ${source.id}")
    }
}
