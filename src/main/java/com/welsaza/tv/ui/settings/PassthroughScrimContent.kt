/*
 * Renders the audio passthrough picker as a full-screen overlay: a click-catching dim layer sits
 * beneath a panel anchored to the centre-end that slides in and out horizontally. Both layers
 * follow the caller-owned passthroughPanelVisible flag, which is also passed to
 * closePassthroughPanel. audioPassthroughMode supplies the option shown as selected. Picking an
 * option stores it through viewModel.setAudioPassthroughMode and only then calls
 * closePassthroughPanel, while clicking the dim layer calls closePassthroughPanel without storing
 * anything.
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color

import com.welsaza.tv.data.AudioPassthroughMode

/** Dimming scrim with the audio passthrough picker sliding in from the end edge; tapping the scrim closes it. */
class PassthroughScrimContent(
    private val passthroughPanelVisible: MutableState<Boolean>,
    private val passthroughPanelFocusRequester: FocusRequester,
    private val audioPassthroughMode: State<AudioPassthroughMode>,
    private val viewModel: SettingsViewModel,
) {
    @Composable
    operator fun invoke() {
        Box(
            modifier = Modifier.fillMaxSize(),
        ) {
            // The target is re-read from passthroughPanelVisible on every recomposition and
            // tweened over 300 ms. For example, opening the panel animates from transparent to
            // black at alpha 0.7, and closing it runs the same 300 ms back to transparent.
            val scrimAlpha by animateColorAsState(
                targetValue = if (passthroughPanelVisible.value) {
                    Color.Black.copy(alpha = 0.7f)
                } else {
                    Color.Transparent
                },
                animationSpec = tween(300),
                label = "passthrough_scrim",
            )
            // Kept across recompositions by remember, and paired with indication = null so a click
            // on the dim layer draws no ripple.
            val passthroughScrimInteractionSource = remember { MutableInteractionSource() }
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(scrimAlpha)
                    .clickable(
                        interactionSource = passthroughScrimInteractionSource,
                        indication = null,
                    ) { closePassthroughPanel(passthroughPanelVisible) },
            )
            // Slide offsets use the panel's full measured width, so it enters from, and exits to,
            // a position entirely beyond the end edge.
            AnimatedVisibility(
                visible = passthroughPanelVisible.value,
                modifier = Modifier.align(Alignment.CenterEnd),
                enter = slideInHorizontally(initialOffsetX = { it }),
                exit = slideOutHorizontally(targetOffsetX = { it }),
            ) {
                // onSelect receives the chosen value, saves it through the view model, and then
                // closes the panel.
                OptionPickerPanel(
                    title = "Audio passthrough",
                    icon = Icons.Filled.VolumeUp,
                    options = PASSTHROUGH_OPTIONS,
                    selectedKey = audioPassthroughMode.value,
                    onSelect = { value ->
                        viewModel.setAudioPassthroughMode(value)
                        closePassthroughPanel(passthroughPanelVisible)
                    },
                    initialFocusRequester = passthroughPanelFocusRequester,
                )
            }
        }
    }
}
