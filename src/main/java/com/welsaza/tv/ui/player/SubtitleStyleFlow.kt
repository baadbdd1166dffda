/*
 * Exposes stored style JSON as a SubtitleStyle stream, decoding every upstream string through
 * SubtitleStyleCollector on each collection.
 */
package com.welsaza.tv.ui.player

import com.welsaza.tv.data.model.SubtitleStyle

class SubtitleStyleFlow(
    private val upstream: kotlinx.coroutines.flow.Flow<String?>
) : kotlinx.coroutines.flow.Flow<SubtitleStyle> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<SubtitleStyle>) {
        upstream.collect(SubtitleStyleCollector(collector))
    }
}
