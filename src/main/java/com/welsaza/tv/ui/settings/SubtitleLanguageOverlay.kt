/*
 * Overlays a subtitle language picker on the enclosing Box. A full-size scrim darkens while
 * subtitleLangPanelVisible is true, and under the same flag a panel slides in from the right edge.
 * The caller owns both the flag and the FocusRequester, so it decides when the panel opens and can
 * send focus to its first entry. The panel closes when the scrim is tapped or a language is
 * selected.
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

// ---------------------------------------------------------------------------
// Subtitle language panel overlay helper
// ---------------------------------------------------------------------------

@Composable
internal fun BoxScope.SubtitleLanguageOverlay(
    subtitleLangPanelVisible: MutableState<Boolean>,
    subtitleLangPanelFocusRequester: FocusRequester,
    preferredSubtitleLanguage: State<String?>,
    viewModel: SettingsViewModel,
) {
    // The animated color goes from Color.Transparent to black at 0.7 alpha over 300 ms, and back
    // when the flag clears.
    val scrimAlpha by animateColorAsState(
        targetValue = if (subtitleLangPanelVisible.value) Color.Black.copy(alpha = 0.7f) else Color.Transparent,
        animationSpec = tween(300),
        label = "subtitle_lang_scrim",
    )
    val scrimInteraction = remember { MutableInteractionSource() }
    // Drawn first and filling the Box, the scrim sits under the panel, and its click handler only
    // clears the flag.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(scrimAlpha)
            .clickable(interactionSource = scrimInteraction, indication = null) { subtitleLangPanelVisible.value = false },
    )
    // slideInHorizontally { it } starts the panel one full width to the right, so it enters from
    // off screen; the exit mirrors that path.
    AnimatedVisibility(
        visible = subtitleLangPanelVisible.value,
        modifier = Modifier.align(Alignment.CenterEnd),
        enter = slideInHorizontally { it },
        exit = slideOutHorizontally { it },
    ) {
        // The new code reaches the ViewModel before the flag is cleared and the exit animation
        // starts.
        SubtitleLanguagePanel(
            selectedCode = preferredSubtitleLanguage.value,
            onLanguageSelected = { languageCode ->
                viewModel.setPreferredSubtitleLanguage(languageCode)
                subtitleLangPanelVisible.value = false
            },
            initialFocusRequester = subtitleLangPanelFocusRequester,
        )
    }
}
