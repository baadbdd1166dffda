/*
 * Turns each emitted user settings value into its autoSkipSegments flag, forwarding false whenever
 * no settings value is present.
 */
package com.welsaza.tv.ui.player

import com.welsaza.tv.data.db.entities.UserSettings
import kotlinx.coroutines.flow.FlowCollector

internal class AutoSkipSegmentsCollector(private val collector: FlowCollector<Boolean>) :
    FlowCollector<UserSettings?> {
  override suspend fun emit(value: UserSettings?) {
    collector.emit(value?.autoSkipSegments ?: false)
  }
}
