/*
 * Fetches the info of every torrent concurrently, each request holding a permit from the shared
 * semaphore, and returns torrent/info pairs in input order for the ones that succeeded. A failed
 * request is logged and counted in the shared counter instead of failing the whole scan.
 */
package com.welsaza.tv.source.realdebrid

import com.welsaza.tv.network.RealdebridTorrent
import com.welsaza.tv.network.RealdebridTorrentInfo
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * récupère l'info de chaque torrent en parallèle derrière un Semaphore
 * (limite la concurrence). compte les échecs d'info via infoFailures.
 */
internal class InfoScan(
    private val torrents: List<RealdebridTorrent>,
    private val semaphore: Semaphore,
    private val repo: RealdebridRepo,
    private val infoFailures: AtomicInteger,
) {
    /**
     * Each async runs in the caller's scope; awaitAll then waits for all of them.
     */
    suspend operator fun invoke(
        scope: kotlinx.coroutines.CoroutineScope,
    ): List<Pair<RealdebridTorrent, RealdebridTorrentInfo>> = torrents
        .map { torrent ->
            scope.async {
                semaphore.withPermit {
                    try {
                        val info = repo.authedCall { token -> repo.api.getTorrentInfo(token, torrent.id) }
                        torrent to info
                    } catch (e: Exception) {
                        android.util.Log.w(
                            "RealdebridRepo",
                            "Failed to fetch info for torrent ${torrent.id} (\"${torrent.filename}\"): ${e.message}"
                        )
                        infoFailures.incrementAndGet()
                        // The null marks a failure and filterNotNull drops it, so 5 torrents with
                        // 2 failures give 3 pairs and add 2 to infoFailures.
                        null
                    }
                }
            }
        }
        .awaitAll()
        .filterNotNull()
}
