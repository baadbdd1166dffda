/*
 * Exposes a boolean flow that does nothing until collected, then collects the settings source
 * through AutoSkipSegmentsCollector, so each settings emission yields exactly one flag.
 */
package com.welsaza.tv.ui.player

import com.welsaza.tv.data.db.entities.UserSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class AutoSkipSegmentsFlow(private val source: Flow<UserSettings?>) : Flow<Boolean> {
  override suspend fun collect(collector: FlowCollector<Boolean>) {
    source.collect(AutoSkipSegmentsCollector(collector))
  }
}
