package com.welsaza.tv.ui.details

import com.welsaza.tv.data.db.models.LogicalMediaItem
import kotlinx.coroutines.flow.FlowCollector

internal class ResumeAvailableCollector(private val downstream: FlowCollector<Boolean>) :
        FlowCollector<LogicalMediaItem?> {
    override suspend fun emit(value: LogicalMediaItem?) {
        val resumeMs = value?.userState?.resumePositionMs ?: 0L
        // A null item or state leaves resumeMs at 0, so the flag is false; a null isCompleted
        // counts as unfinished.
        val completed = value?.userState?.isCompleted == true
        // Resume is offered only for unfinished items watched for at least 30 seconds.
        val available = !completed && resumeMs >= 30_000L
        downstream.emit(available)
    }
}
