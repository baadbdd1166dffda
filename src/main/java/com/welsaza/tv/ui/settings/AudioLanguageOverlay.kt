/*
 * Draws a dimming scrim and an audio language panel that slides in at the right edge, both driven
 * by the shared audioLangPanelVisible flag. Setting that flag to true fades the scrim in and
 * slides the panel in. A tap on the scrim or a language pick sets it back to false, which reverses
 * both animations. The chosen code goes to SettingsViewModel before the panel closes.
 */
package com.welsaza.tv.ui.settings

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color

@Composable
internal fun BoxScope.AudioLanguageOverlay(
    audioLangPanelVisible: MutableState<Boolean>,
    audioLangPanelFocusRequester: FocusRequester,
    preferredAudioLanguage: State<String?>,
    viewModel: SettingsViewModel,
) {
    // Fades between transparent and 70% black over 300 ms whenever the visibility flag changes.
    val scrimAlpha by animateColorAsState(
        targetValue = if (audioLangPanelVisible.value) Color.Black.copy(alpha = 0.7f) else Color.Transparent,
        animationSpec = tween(300),
        label = "audio_lang_scrim",
    )
    // Remembered so the same source survives recomposition; with indication null, a tap on the
    // scrim shows no press ripple.
    val scrimInteraction = remember { MutableInteractionSource() }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(scrimAlpha)
            .clickable(interactionSource = scrimInteraction, indication = null) { audioLangPanelVisible.value = false },
    )
    // The panel is declared after the scrim, so it is drawn above it.
    AnimatedVisibility(
        visible = audioLangPanelVisible.value,
        modifier = Modifier.align(Alignment.CenterEnd),
        enter = slideInHorizontally { it },
        exit = slideOutHorizontally { it },
    ) {
        AudioLanguagePanel(
            selectedCode = preferredAudioLanguage.value,
            onLanguageSelected = { languageCode ->
                viewModel.setPreferredAudioLanguage(languageCode)
                audioLangPanelVisible.value = false
            },
            initialFocusRequester = audioLangPanelFocusRequester,
        )
    }
}
