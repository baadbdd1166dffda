/*
 * Passes the preferred subtitle language downstream for each settings value; absent settings or a
 * blank or whitespace-only language become null, so downstream gets either a non-blank string or
 * null.
 */
package com.welsaza.tv.ui.player

import com.welsaza.tv.data.db.entities.UserSettings

class SubtitleLanguageCollector(
    private val downstream: kotlinx.coroutines.flow.FlowCollector<String?>
) : kotlinx.coroutines.flow.FlowCollector<UserSettings?> {
    override suspend fun emit(value: UserSettings?) {
        downstream.emit(
            value?.preferredSubtitleLanguage?.takeIf { it.isNotBlank() }
        )
    }
}
