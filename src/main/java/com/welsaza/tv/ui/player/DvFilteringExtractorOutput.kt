package com.welsaza.tv.ui.player

import androidx.media3.common.C
import androidx.media3.extractor.ExtractorOutput
import androidx.media3.extractor.SeekMap
import androidx.media3.extractor.TrackOutput

/**
 * Wall between delegate extractor and ExoPlayer's pipeline. Decides which
 * track() calls get a DvFilteringTrackOutput wrapper (video only) and which
 * pass through unchanged.
 */
@androidx.media3.common.util.UnstableApi
internal class DvFilteringExtractorOutput(
    private val delegate: ExtractorOutput
) : ExtractorOutput {

    /**
     * Keyed by track id. getOrPut returns the same wrapper on repeated track() calls, so buffered
     * bytes and filter state survive. The wrapper keeps the first downstream it was given.
     */
    private val wrappers = HashMap<Int, DvFilteringTrackOutput>()

    override fun track(id: Int, type: Int): TrackOutput {
        val downstream = delegate.track(id, type)
        if (type != C.TRACK_TYPE_VIDEO) return downstream
        return wrappers.getOrPut(id) { DvFilteringTrackOutput(downstream) }
    }

    override fun endTracks() = delegate.endTracks()

    override fun seekMap(seekMap: SeekMap) = delegate.seekMap(seekMap)

    /**
     * Reaches only video tracks already opened through track().
     */
    fun resetVideoTracks() {
        wrappers.values.forEach { it.resetForSeek() }
    }
}
