/*
 * Runs track extraction for one media file through the view model's repository, then removes that
 * file's id from the view model's extracting ids.
 */
package com.welsaza.tv.ui.details

import com.welsaza.tv.data.db.entities.MediaFile
import com.welsaza.tv.data.repository.MediaTrackRepository
import kotlinx.coroutines.flow.update

class ExtractAndSaveTracksTask(
    private val model: DetailsViewModel,
    private val file: MediaFile,
    private val url: String
) {
    suspend fun run(): Unit {
        val repository: MediaTrackRepository = model.mediaTrackRepository
        repository.extractAndSaveTracks(file.id, url)
        // This runs only after extraction returns, so if extractAndSaveTracks throws, the id stays
        // in the extracting ids.
        model._extractingFileIds.update { it - file.id }
    }
}
