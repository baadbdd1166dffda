/*
 * Turns each emitted item into a watched fraction from 0 to 1 and forwards it; a missing item, a
 * missing state or a non-positive duration gives 0. Example: 2,700,000 of 5,400,000 ms emits 0.5.
 */
package com.welsaza.tv.ui.details

import com.welsaza.tv.data.db.models.LogicalMediaItem
import kotlinx.coroutines.flow.FlowCollector

internal class ProgressCollector(private val downstream: FlowCollector<Float>) :
        FlowCollector<LogicalMediaItem?> {
    override suspend fun emit(value: LogicalMediaItem?) {
        val resumeMs = value?.userState?.resumePositionMs ?: 0L
        val durationMs = value?.userState?.durationMs ?: 0L
        val progress =
                when {
                    durationMs <= 0L -> 0f
                    else -> (resumeMs.toFloat() / durationMs.toFloat()).coerceIn(0f, 1f)
                }
        downstream.emit(progress)
    }
}
