/*
 * Queues media paths and looks up their stored metadata in a background consumer, asking
 * TmdbRepository to fetch or reuse details for each. Callers push paths through queueMetadataScan,
 * and the unbounded channel hands them to the single collector started at construction, so scans
 * run one after another.
 */
package com.welsaza.tv.data

import com.welsaza.tv.data.db.MediaMetadataDao
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

@Singleton
class MetadataScanManager @Inject constructor(
    private val tmdbRepository: TmdbRepository,
    private val mediaMetadataDao: MediaMetadataDao
) {
    private val scanQueue = Channel<String>(Channel.UNLIMITED)

    init {
        CoroutineScope(Dispatchers.IO).launch {
            scanQueue.receiveAsFlow().collect { pathLower ->
                val metadata = mediaMetadataDao.getByPath(pathLower.lowercase())
                // Paths with no stored row are skipped.
                if (metadata != null) {
                    tmdbRepository.getOrFetchMetadata(metadata.pathLower, metadata.title ?: "", metadata.releaseYear)
                }
            }
        }
    }

    fun queueMetadataScan(paths: List<String>) {
        CoroutineScope(Dispatchers.IO).launch {
            // Sends never suspend on an unlimited channel, and each call keeps its list order.
            paths.forEach { scanQueue.send(it) }
        }
    }
}
