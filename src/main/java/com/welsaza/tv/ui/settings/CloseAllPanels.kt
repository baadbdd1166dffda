/*
 * Hides all five settings side panels in one call, handing each visibility flag to the close
 * helper for that panel.
 */
package com.welsaza.tv.ui.settings

import androidx.compose.runtime.MutableState

/**
 * Closes all open panels
 */
suspend fun closeAllPanels(
    panelVisible: MutableState<Boolean>,
    subtitleLangPanelVisible: MutableState<Boolean>,
    audioLangPanelVisible: MutableState<Boolean>,
    layoutPanelVisible: MutableState<Boolean>,
    passthroughPanelVisible: MutableState<Boolean>
) {
    // The plain panelVisible flag belongs to the metadata language panel.
    closeMetadataLanguagePanel(panelVisible)
    closeSubtitleLanguagePanel(subtitleLangPanelVisible)
    closeAudioLanguagePanel(audioLangPanelVisible)
    closeLayoutPanel(layoutPanelVisible)
    closePassthroughPanel(passthroughPanelVisible)
}
