package com.welsaza.tv.source.smb

import android.content.Context
import android.net.Uri
import android.util.Log
import coil.ImageLoader
import coil.decode.DataSource
import coil.decode.ImageSource
import coil.fetch.FetchResult
import coil.fetch.Fetcher
import coil.fetch.SourceResult
import coil.request.Options
import com.welsaza.tv.data.repository.MediaSourceRepository
import java.net.URLDecoder
import java.util.concurrent.atomic.AtomicLong
import javax.inject.Inject
import javax.inject.Singleton
import jcifs.smb.SmbAuthException
import jcifs.smb.SmbFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Semaphore
import okio.buffer
import okio.source

/**
 * Tag for the batched statistics line only; per-fetch problems are logged under TAG.
 */
private const val DIAG_TAG = "WELSAZA_SMB"

private const val TAG = "SmbImageFetcher"

/**
 * Coil [Fetcher] that loads `smb://` image URLs directly via jcifs.
 *
 * The fetcher resolves which source to use by matching the URL's host against
 * the enabled-sources list, then re-uses [SmbRepo]'s per-source jcifs context.
 *
 * Concurrency: fetches are gated with a per-process [Semaphore] so that no more
 * than [PERMITS] SMB image reads run at the same time.
 */
class SmbImageFetcher(
    private val context: Context,
    private val url: String,
    private val mediaSourceRepository: MediaSourceRepository,
    private val smbRepo: SmbRepo,
) : Fetcher {

    /**
     * Returns null for a bad host, an unknown source, a missing file or any exception, so Coil
     * treats the request as failed.
     */
    override suspend fun fetch(): FetchResult? = withContext(Dispatchers.IO) {
        val permitStart = System.currentTimeMillis()
        // The permit is taken outside the try, so the finally block only runs, and only releases,
        // once the permit is held.
        imageFetchSemaphore.acquire()
        // Time spent queued for a permit, kept apart from smbMs, which starts after the permit is
        // granted.
        val permitMs = System.currentTimeMillis() - permitStart
        val smbStart = System.currentTimeMillis()
        var failed = false
        var authFailed = false
        var smbFile: SmbFile? = null
        try {
            // Decode before passing to SmbFile; fall back to the raw URL if decoding fails.
            val decodedUrl = try {
                URLDecoder.decode(url, "UTF-8")
            } catch (e: Exception) {
                Log.w(TAG, "Failed to decode URL: $url")
                url
            }
            val host = Uri.parse(decodedUrl).host
            if (host == null) {
                Log.e(TAG, "Invalid host in URL: $decodedUrl")
                failed = true
                // Returning here still runs the finally block, so the failure is counted and the
                // permit released.
                return@withContext null
            }

            // Match the URL's host to one of the user's enabled sources.
            val source = mediaSourceRepository.enabledSources
                .first()
                .firstOrNull { s -> s.host == host }
            // Hosts are compared by exact, case-sensitive string equality, and the first enabled
            // source with that host is used.
            if (source == null) {
                Log.e(TAG, "No source instance found for host: $host")
                failed = true
                return@withContext null
            }

            val ctx = smbRepo.getContextForSource(source)
            // smbFile is set here so the finally block can close it, and stays null if setup
            // failed earlier.
            val file = SmbFile(decodedUrl, ctx).also { smbFile = it }
            if (!file.exists()) {
                Log.w(TAG, "Asset does not exist on NAS: $decodedUrl")
                failed = true
                return@withContext null
            }

            file.inputStream.source().buffer().let { okioSource ->
                SourceResult(
                    source = ImageSource(okioSource, context),
                    mimeType = null,
                    dataSource = DataSource.DISK,
                )
            }
        } catch (e: SmbAuthException) {
            Log.e(TAG, "SMB Auth failed for $url: ${e.message}")
            // An auth failure is counted both as an error and as an auth error.
            failed = true; authFailed = true
            return@withContext null
        } catch (e: Exception) {
            Log.e(TAG, "Unexpected error fetching SMB image: ${e.message}", e)
            failed = true
            return@withContext null
        } finally {
            val smbMs = System.currentTimeMillis() - smbStart
            recordStats(permitMs, smbMs, failed, authFailed)
            imageFetchSemaphore.release()
            smbFile?.close()
        }
    }

    @Singleton
    class Factory @Inject constructor(
        private val mediaSourceRepository: MediaSourceRepository,
        private val smbRepo: SmbRepo,
    ) : Fetcher.Factory<Any> {
        /**
         * Returning null for other data types or schemes lets Coil try its other fetchers.
         */
        override fun create(data: Any, options: Options, imageLoader: ImageLoader): Fetcher? {
            val url = when (data) {
                is String -> data
                is Uri -> data.toString()
                else -> return null
            }
            if (!url.startsWith("smb://", ignoreCase = true)) return null
            return SmbImageFetcher(options.context, url, mediaSourceRepository, smbRepo)
        }
    }

    companion object {
        private const val PERMITS = 5

        private val imageFetchSemaphore = Semaphore(PERMITS)

        // ── Aggregated PERF logging ─────────────────────────────────
        // One log line per [STATS_REPORT_INTERVAL] fetches, not per
        // image. Counters are atomic so they can be updated from any thread.
        private const val STATS_REPORT_INTERVAL = 50
        private val fetchCount = AtomicLong(0L)
        private val totalPermitWaitMs = AtomicLong(0L)
        private val totalSmbFetchMs = AtomicLong(0L)
        private val maxPermitWaitMs = AtomicLong(0L)
        private val maxSmbFetchMs = AtomicLong(0L)
        private val errorCount = AtomicLong(0L)
        private val authErrorCount = AtomicLong(0L)

        /**
         * fetchCount is incremented last, and the thread whose increment reaches a multiple of
         * STATS_REPORT_INTERVAL emits the report.
         */
        private fun recordStats(permitMs: Long, smbMs: Long, failed: Boolean, authFailed: Boolean) {
            totalPermitWaitMs.addAndGet(permitMs)
            totalSmbFetchMs.addAndGet(smbMs)
            maxPermitWaitMs.updateMax(permitMs)
            maxSmbFetchMs.updateMax(smbMs)
            if (failed) errorCount.incrementAndGet()
            if (authFailed) authErrorCount.incrementAndGet()
            val total = fetchCount.incrementAndGet()
            if (total % STATS_REPORT_INTERVAL == 0L) reportStats()
        }

        /**
         * Compare-and-set loop: with a stored value of 120, a candidate of 80 returns at once,
         * while 200 retries until it is stored or another thread stores something at least as
         * large.
         */
        private fun AtomicLong.updateMax(candidate: Long) {
            while (true) {
                val cur = get()
                if (candidate <= cur) return
                if (compareAndSet(cur, candidate)) return
            }
        }

        private fun reportStats() {
            // Resets the count and returns early on zero, which keeps the averages below from
            // dividing by zero.
            val n = fetchCount.getAndSet(0L).takeIf { it != 0L } ?: return
            val permitTotal = totalPermitWaitMs.getAndSet(0L)
            val smbTotal = totalSmbFetchMs.getAndSet(0L)
            val permitMax = maxPermitWaitMs.getAndSet(0L)
            val smbMax = maxSmbFetchMs.getAndSet(0L)
            val errors = errorCount.getAndSet(0L)
            val authErrors = authErrorCount.getAndSet(0L)
            // Averages use integer division, so a total wait of 260 ms over 50 fetches logs
            // avgWait=5ms.
            Log.i(
                DIAG_TAG,
                "image-fetch batch n=$n" +
                    " avgWait=${permitTotal / n}ms maxWait=${permitMax}ms" +
                    " avgFetch=${smbTotal / n}ms maxFetch=${smbMax}ms" +
                    " errors=$errors auth=$authErrors permits=$PERMITS",
            )
        }
    }
}
