/*
 * Tears down the source action popup after its panel is hidden: waits 300 ms, unmounts the popup,
 * clears the selected source, then refocuses the source row a frame later.
 */
package com.welsaza.tv.ui.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester

import com.welsaza.tv.data.db.entities.SourceInstance

import kotlinx.coroutines.delay

suspend fun hideSourceActionPanel(
    sourceActionRowFocusRequester: FocusRequester,
    sourceActionPanelVisible: MutableState<Boolean>,
    sourceActionPopupMounted: MutableState<Boolean>,
    selectedSourceForPanel: MutableState<SourceInstance?>
) {
    // Does nothing while the panel is visible or once the popup is unmounted.
    if (sourceActionPanelVisible.value || !sourceActionPopupMounted.value) {
        return
    }
    delay(300L)
    sourceActionPopupMounted.value = false
    selectedSourceForPanel.value = null
    withFrameNanos { }
    try {
        sourceActionRowFocusRequester.requestFocus()
    } catch (_: Exception) {
        // Focus target can be unavailable during transition/teardown.
    }
}
