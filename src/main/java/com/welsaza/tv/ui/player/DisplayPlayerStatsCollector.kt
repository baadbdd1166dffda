/*
 * Forwards the displayPlayerStats flag of each settings emission downstream, substituting false
 * whenever the settings value itself is null.
 */
package com.welsaza.tv.ui.player

import com.welsaza.tv.data.db.entities.UserSettings
import kotlinx.coroutines.flow.FlowCollector

internal class DisplayPlayerStatsCollector(private val collector: FlowCollector<Boolean>) :
    FlowCollector<UserSettings?> {
  override suspend fun emit(value: UserSettings?) {
    collector.emit(value?.displayPlayerStats ?: false)
  }
}
