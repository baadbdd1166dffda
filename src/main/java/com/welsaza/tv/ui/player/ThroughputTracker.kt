package com.welsaza.tv.ui.player

import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.TransferListener

/**
 * Counts the bytes the streaming data sources read, so the stats overlay can show the network
 * rate.
 */
class ThroughputTracker : TransferListener {
    private var bytes = 0L
    private var sinceMs = System.currentTimeMillis()

    override fun onTransferInitializing(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {}

    override fun onTransferStart(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {}

    @Synchronized
    override fun onBytesTransferred(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean, bytesTransferred: Int) {
        bytes += bytesTransferred
    }

    override fun onTransferEnd(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {}

    /** Bytes per second since the previous call, then starts a new interval. */
    @Synchronized
    fun getAndResetBytesPerSecond(): Long {
        val now = System.currentTimeMillis()
        val elapsedMs = (now - sinceMs).coerceAtLeast(1L)
        val rate = bytes * 1000L / elapsedMs
        bytes = 0L
        sinceMs = now
        return rate
    }
}
