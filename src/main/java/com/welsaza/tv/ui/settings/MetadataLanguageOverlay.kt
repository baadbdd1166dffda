/*
 * Draws a full-screen overlay for choosing the metadata language, made of a dimming scrim behind a
 * panel that slides in from the right edge. One shared MutableState flag drives both the scrim
 * colour and the panel's visibility. Tapping the scrim and picking a language both close the panel
 * by passing that same flag to closeMetadataLanguagePanel. A picked language is handed to the view
 * model before the close call.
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
internal fun MetadataLanguageOverlay(
    panelVisible: MutableState<Boolean>,
    metadataLanguagePanelFocusRequester: FocusRequester,
    preferredMetadataLanguage: State<String?>,
    viewModel: SettingsViewModel,
) {
    Box(modifier = Modifier.fillMaxSize()) {
        // Fades between 70% black and transparent over 300 ms, so the scrim dims in and out
        // instead of switching at once.
        val scrimAlpha by animateColorAsState(
            targetValue = if (panelVisible.value) Color.Black.copy(alpha = 0.7f) else Color.Transparent,
            animationSpec = tween(durationMillis = 300),
            label = "scrim",
        )
        // Remembered so the same source survives recomposition; with indication set to null below,
        // a tap on the scrim shows no ripple.
        val scrimInteractionSource = remember { MutableInteractionSource() }
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(scrimAlpha)
                .clickable(
                    interactionSource = scrimInteractionSource,
                    indication = null,
                    onClick = { closeMetadataLanguagePanel(panelVisible) },
                ),
        )
        // The offset lambdas receive the panel's full width, so it enters from and leaves to just
        // past the right edge of the screen.
        AnimatedVisibility(
            visible = panelVisible.value,
            modifier = Modifier.align(Alignment.CenterEnd),
            enter = slideInHorizontally(initialOffsetX = { it }),
            exit = slideOutHorizontally(targetOffsetX = { it }),
        ) {
            // The stored code can be null when no preference is set and is passed to the panel
            // unchanged.
            MetadataLanguagePanel(
                selectedCode = preferredMetadataLanguage.value,
                onLanguageSelected = { language ->
                    viewModel.setPreferredMetadataLanguage(language)
                    closeMetadataLanguagePanel(panelVisible)
                },
                initialFocusRequester = metadataLanguagePanelFocusRequester,
            )
        }
    }
}
