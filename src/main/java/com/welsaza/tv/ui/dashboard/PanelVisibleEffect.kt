package com.welsaza.tv.ui.dashboard

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

/**
 * Marks the panel as visible when the effect runs.
 */
private class PanelVisibleEffect(
    private val panelVisible: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {

    /**
     * The scope is unused; running the effect again just sets the flag true again.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        panelVisible.value = true
    }
}
