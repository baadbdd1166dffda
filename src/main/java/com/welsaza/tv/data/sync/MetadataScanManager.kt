/*
 * Fetches metadata for media item ids in the background through a fixed pool of coroutines reading
 * one shared queue, and exposes whether queued ids remain. queueMetadataScan raises a pending
 * counter before sending; each worker lowers it after an id, and the flag turns false at zero.
 */
package com.welsaza.tv.data.sync

import com.welsaza.tv.data.db.dao.MediaItemDao
import com.welsaza.tv.data.db.dao.MediaMetadataV2Dao
import com.welsaza.tv.data.repository.TmdbRepository
import com.welsaza.tv.data.repository.UserPreferencesRepository
import javax.inject.Inject
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

private const val SCAN_CONCURRENCY = 8

@Singleton
class MetadataScanManager @Inject constructor(
    private val tmdbRepository: TmdbRepository,
    private val mediaItemDao: MediaItemDao,
    private val mediaMetadataV2Dao: MediaMetadataV2Dao,
    private val userPreferencesRepository: UserPreferencesRepository
) {
    /**
     * Unbounded, so sends never suspend; duplicate ids are not merged and each copy is fetched.
     */
    private val scanQueue = Channel<Long>(Channel.UNLIMITED)

    /** Ids queued and not yet processed; [isScanning] is true while any remain. */
    private val pendingCount = AtomicInteger(0)
    private val _isScanning = MutableStateFlow(false)
    val isScanning: StateFlow<Boolean> = _isScanning.asStateFlow()

    init {
        // Fixed pool of workers draining the scan queue; failures of a single item are ignored.
        val scope = CoroutineScope(Dispatchers.IO)
        repeat(SCAN_CONCURRENCY) {
            scope.launch {
                for (itemId in scanQueue) {
                    try {
                        // Read per item, so a language change applies to ids still waiting.
                        val lang = userPreferencesRepository.getPreferredMetadataLanguage.first()
                        tmdbRepository.getOrFetchMetadata(itemId, languageOverride = lang)
                    } catch (_: Exception) {}
                    // Runs even after a failed fetch, under the increment's lock so a finishing
                    // worker cannot clear the flag just after a new batch set it; queuing 3 ids,
                    // only the third decrement, to 0, sets false.
                    synchronized(pendingCount) { if (pendingCount.decrementAndGet() == 0) _isScanning.value = false }
                }
            }
        }
    }

    fun queueMetadataScan(itemIds: List<Long>) {
        if (itemIds.isEmpty()) return
        synchronized(pendingCount) { pendingCount.addAndGet(itemIds.size); _isScanning.value = true }
        CoroutineScope(Dispatchers.IO).launch {
            for (id in itemIds) scanQueue.send(id)
        }
    }
}
