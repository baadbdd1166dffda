/*
 * Turns each settings value into the preferred audio language, emitting null when settings are
 * absent or the language is blank.
 */
package com.welsaza.tv.ui.player

import com.welsaza.tv.data.db.entities.UserSettings

class AudioLanguageCollector(
    private val downstream: kotlinx.coroutines.flow.FlowCollector<String?>
) : kotlinx.coroutines.flow.FlowCollector<UserSettings?> {
    override suspend fun emit(value: UserSettings?) {
        downstream.emit(value?.preferredAudioLanguage?.takeIf { it.isNotBlank() })
    }
}
