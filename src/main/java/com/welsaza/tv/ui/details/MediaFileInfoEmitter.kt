/*
 * Turns a list of files into a live list of info rows. Each file gets its own inner combine, and
 * an outer combine joins them. When any source changes, buildMediaFileInfo rebuilds that file's
 * row and a new full list is emitted.
 */
package com.welsaza.tv.ui.details

import com.welsaza.tv.data.db.entities.MediaFile
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

/**
 * Combines the per-file source, track, extraction-in-progress and Dolby Vision
 * preference flows and emits a fresh `List<MediaFileInfo>` whenever any of them change.
 */
internal suspend fun FlowCollector<List<MediaFileInfo>>.emitMediaFileInfos(
    viewModel: DetailsViewModel,
    files: List<MediaFile>,
) {
    val flow: Flow<List<MediaFileInfo>> = if (files.isEmpty()) {
        // combine over an empty list of flows would emit nothing, so one empty list is emitted
        // instead.
        flowOf(emptyList())
    } else {
        // Rows keep the order of files. Nothing is emitted until every inner flow has produced a
        // value.
        combine(
            files.map { file ->
                combine(
                    viewModel.infoSourceFlow(file),
                    viewModel.mediaTrackDao.observeTracksForFile(file.id),
                    viewModel._extractingFileIds,
                    viewModel.userPreferencesRepository.getDisableDolbyVisionProfile7,
                ) { instance, tracks, extracting, disableDv7 ->
                    buildMediaFileInfo(file, instance, tracks, extracting, disableDv7)
                }
            },
        ) { it.toList() }
    }
    // Suspends here for as long as the combined flow keeps running.
    emitAll(flow)
}
