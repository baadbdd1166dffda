/*
 * Maps each emitted user settings value to its autoPlayNext flag, sending false downstream while
 * the settings are null.
 */
package com.welsaza.tv.ui.player

import com.welsaza.tv.data.db.entities.UserSettings
import kotlinx.coroutines.flow.FlowCollector

internal class AutoPlayNextCollector(private val collector: FlowCollector<Boolean>) :
    FlowCollector<UserSettings?> {
  override suspend fun emit(value: UserSettings?) {
    collector.emit(value?.autoPlayNext ?: false)
  }
}
