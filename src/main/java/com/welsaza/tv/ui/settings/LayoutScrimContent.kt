/*
 * Draws the grid-type picker as an overlay: one full-size box holds an animated dimming layer that
 * catches clicks and, aligned to the centre-end, a panel that slides in horizontally. The caller
 * owns layoutPanelVisible, which drives both the dim colour and the panel's visibility, and the
 * same flag is handed to closeLayoutPanel. layoutViewType marks the current choice in the panel. A
 * selection calls viewModel.setLayoutViewType before closeLayoutPanel, while a click on the dim
 * layer only calls closeLayoutPanel.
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
import androidx.compose.material.icons.filled.ViewQuilt
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color

import com.welsaza.tv.data.LayoutViewType

/** Dimming scrim with the layout picker sliding in from the end edge; tapping the scrim closes it. */
class LayoutScrimContent(
    private val layoutPanelVisible: MutableState<Boolean>,
    private val layoutPanelFocusRequester: FocusRequester,
    private val layoutViewType: State<LayoutViewType>,
    private val viewModel: SettingsViewModel,
) {
    @Composable
    operator fun invoke() {
        Box(
            modifier = Modifier.fillMaxSize(),
        ) {
            // Reading layoutPanelVisible here re-targets the colour on each recomposition, and the
            // colour fades between black at 0.7 alpha and transparent over 300 ms in both
            // directions.
            val scrimAlpha by animateColorAsState(
                targetValue = if (layoutPanelVisible.value) Color.Black.copy(alpha = 0.7f) else Color.Transparent,
                animationSpec = tween(300),
                label = "layout_scrim",
            )
            // Remembered so the same interaction source survives recompositions; together with
            // indication = null below, a click on the dim layer shows no ripple or highlight.
            val layoutScrimInteractionSource = remember { MutableInteractionSource() }
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(scrimAlpha)
                    .clickable(
                        interactionSource = layoutScrimInteractionSource,
                        indication = null,
                    ) { closeLayoutPanel(layoutPanelVisible) },
            )
            // The offset lambdas receive the panel's own measured width, so the panel starts and
            // ends exactly one width past the end edge, fully off screen.
            AnimatedVisibility(
                visible = layoutPanelVisible.value,
                modifier = Modifier.align(Alignment.CenterEnd),
                enter = slideInHorizontally(initialOffsetX = { it }),
                exit = slideOutHorizontally(targetOffsetX = { it }),
            ) {
                OptionPickerPanel(
                    title = "Grid type",
                    icon = Icons.Filled.ViewQuilt,
                    options = LAYOUT_OPTIONS,
                    selectedKey = layoutViewType.value,
                    onSelect = { value ->
                        viewModel.setLayoutViewType(value)
                        closeLayoutPanel(layoutPanelVisible)
                    },
                    initialFocusRequester = layoutPanelFocusRequester,
                )
            }
        }
    }
}
