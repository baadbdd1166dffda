/*
 * Draws a full-screen overlay for the source action panel, driven by the shared
 * sourceActionPanelVisible flag. A scrim fills the screen and fades between transparent and 70%
 * black over 300 ms. Tapping the scrim passes the flag to settingsScreenCloseSourceActionPanel.
 * The panel slides in from the right edge while the flag is true, and every source, health status
 * and navigation object is passed straight through to SourceActionPanelContent.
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
import androidx.navigation.NavController

import com.welsaza.tv.data.db.entities.SourceInstance

/**
 * The states are passed as objects, not values, so the panel content reads and writes the same
 * selection, visibility and pendingDeletion state as the caller.
 */
@Composable
internal fun SettingsScreenLambda29(
    sourceActionPanelVisible: MutableState<Boolean>,
    selectedSourceForPanel: MutableState<SourceInstance?>,
    localNetworkSources: State<List<SourceInstance>>,
    localStorageSources: State<List<SourceInstance>>,
    dropboxSource: State<SourceInstance?>,
    realdebridSource: State<SourceInstance?>,
    torboxSource: State<SourceInstance?>,
    alldebridSource: State<SourceInstance?>,
    premiumizeSource: State<SourceInstance?>,
    googleDriveSource: State<SourceInstance?>,
    sourceActionPanelFocusRequester: FocusRequester,
    realdebridUserType: State<String?>,
    torboxHealthStatus: State<TorboxHealthStatus>,
    alldebridHealthStatus: State<AlldebridHealthStatus>,
    premiumizeHealthStatus: State<PremiumizeHealthStatus>,
    googleDriveHealthStatus: State<GoogleDriveHealthStatus>,
    dropboxHealthStatus: State<DropboxHealthStatus>,
    viewModel: SettingsViewModel,
    navController: NavController,
    pendingDeletion: MutableState<PendingSourceDeletion?>,
) {
    // Overlay to close panel when clicking outside
    Box(modifier = Modifier.fillMaxSize()) {
        // Animated scrim; clicking it closes the panel
        val scrimColor by animateColorAsState(
            targetValue = if (sourceActionPanelVisible.value) {
                // The dark tint is the target only while the panel is visible; animateColorAsState
                // interpolates toward it, so the scrim fades instead of snapping.
                Color.Black.copy(alpha = 0.7f)
            } else {
                // When the panel is hidden the scrim fades to fully transparent, but the clickable
                // Box stays in composition and still fills the screen.
                Color.Transparent
            },
            animationSpec = tween(300),
            label = "source_action_scrim",
        )
        // It is remembered so the same interaction source survives recomposition, and together
        // with indication = null, taps on the scrim show no ripple or highlight.
        val backgroundInteractionSource = remember { MutableInteractionSource() }
        // It is declared before AnimatedVisibility, so it is drawn beneath the panel in the Box's
        // stacking order.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(scrimColor)
                .clickable(
                    interactionSource = backgroundInteractionSource,
                    indication = null,
                    onClick = { settingsScreenCloseSourceActionPanel(sourceActionPanelVisible) },
                ),
        )

        // Panel
        AnimatedVisibility(
            visible = sourceActionPanelVisible.value,
            modifier = Modifier.align(Alignment.CenterEnd),
            enter = slideInHorizontally(initialOffsetX = { it }),
            exit = slideOutHorizontally(targetOffsetX = { it }),
        ) {
            // The slide offsets use the panel's full width (it), so the panel enters and leaves
            // entirely off screen to the right; the result of SourceActionPanelContent is invoked
            // with this AnimatedVisibilityScope as its argument.
            SourceActionPanelContent(
                selectedSourceForPanel = selectedSourceForPanel,
                localNetworkSources = localNetworkSources,
                localStorageSources = localStorageSources,
                dropboxSource = dropboxSource,
                realdebridSource = realdebridSource,
                torboxSource = torboxSource,
                alldebridSource = alldebridSource,
                premiumizeSource = premiumizeSource,
                googleDriveSource = googleDriveSource,
                sourceActionPanelFocusRequester = sourceActionPanelFocusRequester,
                realdebridUserType = realdebridUserType,
                torboxHealthStatus = torboxHealthStatus,
                alldebridHealthStatus = alldebridHealthStatus,
                premiumizeHealthStatus = premiumizeHealthStatus,
                googleDriveHealthStatus = googleDriveHealthStatus,
                dropboxHealthStatus = dropboxHealthStatus,
                viewModel = viewModel,
                sourceActionPanelVisible = sourceActionPanelVisible,
                navController = navController,
                pendingDeletion = pendingDeletion,
            )(this)
        }
    }
}
