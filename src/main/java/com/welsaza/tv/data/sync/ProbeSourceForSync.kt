/*
 * Checks that a source is reachable before a sync, choosing the repository probe by source type. A
 * WebDAV probe returns a boolean, which is turned into an exception here. Local drives get up to
 * three attempts.
 */
package com.welsaza.tv.data.sync

import android.util.Log
import com.welsaza.tv.data.db.entities.SourceInstance
import com.welsaza.tv.data.db.entities.SourceType

internal suspend fun SyncManager.probeSourceForSync(source: SourceInstance) {
    when (source.sourceType) {
        SourceType.SMB -> smbRepo.probeSource(source)
        SourceType.WEBDAV -> {
            val accessible = webDavRepo.probeSource(source)
            // Throwing makes an unreachable WebDAV source fail the same way as the other error
            // paths in this function.
            if (!accessible) throw Exception("WebDAV not accessible: ${source.rootPath}")
        }
        SourceType.DROPBOX -> dropboxRepo.probeSource(source)
        SourceType.GOOGLE_DRIVE -> googleDriveRepo.probeSource(source)
        SourceType.REALDEBRID -> realdebridRepo.probeSource(source)
        SourceType.TORBOX -> torboxRepo.probeSource(source)
        SourceType.ALLDEBRID -> alldebridRepo.probeSource(source)
        SourceType.PREMIUMIZE -> premiumizeRepo.probeSource(source)
        SourceType.LOCAL -> {
            // The drive may not be mounted yet, so retry a few times before failing.
            val maxRetries = 3
            // Null means the last probe succeeded, and only a non-null value at the end causes a
            // failure.
            var lastError: String? = null
            // Attempts 0, 1 and 2 make three probes, so the most extra waiting before failing is
            // two 2000ms delays, 4000ms in total.
            for (attempt in 0 until maxRetries) {
                // A null root path is probed as an empty string rather than skipped.
                if (localStorageRepo.probeSource(source.rootPath ?: "")) {
                    lastError = null
                    break
                }
                
                lastError = "Drive not accessible: ${source.rootPath}"
                // No delay follows the last attempt, so a final failure is reported at once.
                if (attempt < maxRetries - 1) {
                    Log.d("SyncManager", "LOCAL source not yet mounted, retrying in 2000ms (attempt ${attempt + 1}/$maxRetries): ${source.rootPath}")
                    kotlinx.coroutines.delay(2000)
                }
            }
            if (lastError != null) throw Exception(lastError)
        }
        else -> Unit
    }
}
