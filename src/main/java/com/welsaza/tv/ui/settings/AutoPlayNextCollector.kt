/*
 * Maps each incoming settings value to its autoPlayNext flag and forwards it downstream; null
 * settings are sent as false.
 */
package com.welsaza.tv.ui.settings

class AutoPlayNextCollector(
    private val collector: kotlinx.coroutines.flow.FlowCollector<Boolean>,
) : kotlinx.coroutines.flow.FlowCollector<com.welsaza.tv.data.db.entities.UserSettings?> {
  override suspend fun emit(value: com.welsaza.tv.data.db.entities.UserSettings?) {
    collector.emit(value?.autoPlayNext ?: false)
  }
}
