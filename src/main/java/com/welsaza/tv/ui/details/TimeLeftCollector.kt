/*
 * Turns each emitted item into a remaining-time label and forwards it; a missing item, a missing
 * state or a non-positive duration yields null. Remaining time is duration minus resume position,
 * truncated to whole minutes and split into hours and minutes.
 */
package com.welsaza.tv.ui.details

import com.welsaza.tv.data.db.models.LogicalMediaItem
import kotlinx.coroutines.flow.FlowCollector
import java.util.concurrent.TimeUnit

internal class TimeLeftCollector(private val downstream: FlowCollector<String?>) :
        FlowCollector<LogicalMediaItem?> {
    override suspend fun emit(value: LogicalMediaItem?) {
        val resumeMs = value?.userState?.resumePositionMs ?: 0L
        val durationMs = value?.userState?.durationMs ?: 0L
        val label =
                when {
                    durationMs <= 0L -> null
                    else -> {
                        val remainingMs = durationMs - resumeMs
                        val totalMinutes = TimeUnit.MILLISECONDS.toMinutes(remainingMs)
                        val hours = totalMinutes / 60
                        val minutes = totalMinutes % 60
                        when {
                            // Examples: 5,430,000 ms left is 90 minutes, shown as "1h30 left";
                            // 125,000 ms gives "2m left"; under a minute, or a resume past the
                            // end, gives "Less than 1m left".
                            hours > 0L -> "${hours}h%02d left".format(minutes)
                            totalMinutes > 0L -> "${totalMinutes}m left"
                            else -> "Less than 1m left"
                        }
                    }
                }
        downstream.emit(label)
    }
}
