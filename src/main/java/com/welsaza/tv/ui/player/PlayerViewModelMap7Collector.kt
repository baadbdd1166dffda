/*
 * Turns each item into a resume position in milliseconds, or null when there is nothing to resume.
 */
package com.welsaza.tv.ui.player

import com.welsaza.tv.data.db.models.LogicalMediaItem

import kotlinx.coroutines.flow.FlowCollector

class PlayerViewModelMap7Collector(private val collector: FlowCollector<Long?>) : FlowCollector<LogicalMediaItem?> {
    override suspend fun emit(value: LogicalMediaItem?) {
        val userState = value?.userState
        // isCompleted takes precedence, so a finished item emits null whatever resumePositionMs
        // holds.
        collector.emit(if (userState == null || userState.isCompleted) null else userState.resumePositionMs)
    }
}
