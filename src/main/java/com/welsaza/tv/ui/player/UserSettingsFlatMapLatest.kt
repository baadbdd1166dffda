/*
 * Acts as a suspend transform from a user id to that user's settings: a non-null id streams the
 * DAO's settings for that user, and a null id emits a single null.
 */
package com.welsaza.tv.ui.player

import com.welsaza.tv.data.db.entities.UserSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

internal class UserSettingsFlatMapLatest(private val model: PlayerViewModel) :
    suspend (FlowCollector<UserSettings?>, String?) -> Unit {
  override suspend fun invoke(collector: FlowCollector<UserSettings?>, userId: String?) {
    val result: Flow<UserSettings?> =
      if (userId != null) {
        model.userSettingsDao.getSettingsForUser(userId)
      } else {
        flowOf(null)
      }
    // Keeps forwarding settings until the chosen flow ends or this invocation is cancelled.
    collector.emitAll(result)
  }
}
