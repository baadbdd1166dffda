/*
 * Shows the whole-show admin panel and turns each of its five actions into state changes the
 * caller owns. The watched-toggle and metadata-refresh actions call the view model and then close
 * the panel. The metadata, hide and delete actions close it and set the flag that opens their
 * follow-up panel or confirmation.
 */
package com.welsaza.tv.ui.seasons

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester

/**
 * Admin panel for the whole show; every action closes the panel.
 */
@Composable
private fun SeasonsAdminPanelVisibility(
    adminPanelFocusRequester: FocusRequester,
    allEpisodesWatched: State<Boolean>,
    viewModel: SeasonsViewModel,
    showAdminPanel: MutableState<Boolean>,
    showMetadataOverride: MutableState<Boolean>,
    showHideConfirmation: MutableState<Boolean>,
    showDeleteConfirmation: MutableState<Boolean>,
) {
    // The checked state comes from the caller's allEpisodesWatched value, so the panel shows
    // whatever that state currently holds.
    SeasonsAdminPanel(
        focusRequester = adminPanelFocusRequester,
        isWatched = allEpisodesWatched.value,
        onToggleWatched = {
            viewModel.toggleAllWatched()
            showAdminPanel.value = false
        },
        onMetadataOverride = {
            showAdminPanel.value = false
            showMetadataOverride.value = true
        },
        onRefreshMetadata = {
            viewModel.refreshShowMetadata()
            showAdminPanel.value = false
        },
        onHide = {
            showAdminPanel.value = false
            showHideConfirmation.value = true
        },
        onDelete = {
            showAdminPanel.value = false
            showDeleteConfirmation.value = true
        }
    )
}
