/*
 * Fills an animated-visibility scope with the subtitle language panel, showing the current
 * preference and saving then closing on selection.
 */
package com.welsaza.tv.ui.settings

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester

@Composable
private fun AnimatedVisibilityScope.SubtitleLanguageContent(
    subtitleLangPanelFocusRequester: FocusRequester,
    preferredSubtitleLanguage: State<String>,
    viewModel: SettingsViewModel,
    subtitleLangPanelVisible: MutableState<Boolean>,
) {
    // The setter runs before closeSubtitleLanguagePanel clears the visibility flag, so the chosen
    // language is handed over before the panel starts closing.
    SubtitleLanguagePanel(
        currentLanguage = preferredSubtitleLanguage.value,
        onLanguageSelected = { language ->
            viewModel.setPreferredSubtitleLanguage(language)
            closeSubtitleLanguagePanel(subtitleLangPanelVisible)
        },
        panelFocusRequester = subtitleLangPanelFocusRequester,
    )
}
