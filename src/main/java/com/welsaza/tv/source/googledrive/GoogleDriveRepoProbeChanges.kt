package com.welsaza.tv.source.googledrive

import android.util.Log
import retrofit2.HttpException

internal suspend fun GoogleDriveRepo.probeChangesFrom(savedCursor: String?): GoogleDriveRepo.ChangesProbe {
    // No saved cursor: fetch a start token so the caller can persist one for next time.
    if (savedCursor.isNullOrBlank()) {
        val fresh = api.changesStartPageToken()
        return GoogleDriveRepo.ChangesProbe.CursorMissing(fresh.startPageToken)
    }
    return try {
        var pageToken: String? = savedCursor
        var foundChanges = false
        var newStartPageToken: String? = null

        while (pageToken != null) {
            val page = api.changesList(pageToken = pageToken)
            // One non-empty page anywhere in the chain is enough to report changes.
            if (page.changes.isNotEmpty()) foundChanges = true
            pageToken = page.nextPageToken
            // Keep the newest newStartPageToken seen across the pages.
            if (page.newStartPageToken != null) newStartPageToken = page.newStartPageToken
        }

        // If no page returned a newStartPageToken, keep the saved cursor so the next probe starts
        // from the same place.
        val token = newStartPageToken ?: savedCursor
        if (foundChanges) GoogleDriveRepo.ChangesProbe.HasChanges(token)
        else GoogleDriveRepo.ChangesProbe.NoChanges(token)
    } catch (e: HttpException) {
        // Only 404 and 410 are treated as a lost cursor. Any other HTTP error propagates to the
        // caller.
        if (e.code() == 404 || e.code() == 410) {
            // The saved change token is no longer valid; hand back a fresh start token instead.
            Log.w("GoogleDriveRepo",
                "probeChanges: cursor invalidated (${e.code()}); requesting fresh start token")
            val fresh = api.changesStartPageToken()
            GoogleDriveRepo.ChangesProbe.CursorMissing(fresh.startPageToken)
        } else {
            throw e
        }
    }
}
