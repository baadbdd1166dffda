/*
 * Moves focus into the person panel after a short pause each time its visibility flag turns true;
 * a change to false does nothing.
 */
package com.welsaza.tv.ui.seasons

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

/**
 * Moves focus to the person panel shortly after it becomes visible.
 */
@Composable
private fun PersonPanelFocusRequest(
    personPanelVisible: MutableState<Boolean>,
    personPanelFocusRequester: FocusRequester,
) {
    val isPersonPanelVisible = personPanelVisible.value
    // Keying on the visibility value restarts the effect on every change, which cancels a pending
    // delay. Any exception from requestFocus, such as an unattached requester, is swallowed.
    LaunchedEffect(isPersonPanelVisible) {
        if (!personPanelVisible.value) return@LaunchedEffect
        delay(150)
        try { personPanelFocusRequester.requestFocus() } catch (_: Exception) {}
    }
}
