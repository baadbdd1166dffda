package com.welsaza.tv.ui.player

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map

// Re-observes the media item for every new media URI and combines both into the details.
@OptIn(ExperimentalCoroutinesApi::class)
fun PlayerViewModel.emitMediaDetails(
    mediaUri: Flow<String>,
): Flow<MediaDetails> {
    // A new URI cancels observation for the previous one, so only the latest URI is combined.
    return mediaUri.flatMapLatest { uri ->
        mediaItemDao.observeById(mediaItemId).map { item ->
            mediaDetailsMap(item, uri)
        }
    }
}
