/*
 * Wraps an Extractor so its output passes through DvFilteringExtractorOutput, and clears buffered
 * video sample bytes after each seek; the other calls go to the delegate unchanged.
 */
package com.welsaza.tv.ui.player

import androidx.media3.extractor.Extractor
import androidx.media3.extractor.ExtractorInput
import androidx.media3.extractor.ExtractorOutput
import androidx.media3.extractor.PositionHolder
import androidx.media3.extractor.SniffFailure

/**
 * Wrapper around a Media3 Extractor that routes its output through a
 * DvFilteringExtractorOutput and resets the video track buffers on seek.
 */
@androidx.media3.common.util.UnstableApi
internal class DvFilteringExtractor(
    private val delegate: Extractor
) : Extractor {

    /**
     * Null until init(), so a seek before init only seeks the delegate.
     */
    private var output: DvFilteringExtractorOutput? = null

    override fun sniff(input: ExtractorInput): Boolean = delegate.sniff(input)

    override fun getSniffFailureDetails(): List<SniffFailure> = delegate.sniffFailureDetails

    override fun init(output: ExtractorOutput) {
        val wrapper = DvFilteringExtractorOutput(output)
        this.output = wrapper
        delegate.init(wrapper)
    }

    override fun read(input: ExtractorInput, seekPosition: PositionHolder): Int =
        delegate.read(input, seekPosition)

    /**
     * The delegate seeks first, then bytes buffered before the seek are dropped so they are not
     * committed with post-seek metadata.
     */
    override fun seek(position: Long, timeUs: Long) {
        delegate.seek(position, timeUs)
        output?.resetVideoTracks()
    }

    override fun release() {
        delegate.release()
    }

    override fun getUnderlyingImplementation(): Extractor = this
}
