/*
 * Shows the metadata override panel and clears the showMetadataOverride flag when it is dismissed
 * or when it navigates to a show.
 */
package com.welsaza.tv.ui.seasons

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.welsaza.tv.ui.details.MetadataOverridePanel

/**
 * Metadata override panel; dismissing it or navigating to a show closes it.
 */
@Composable
private fun SeasonsMetadataOverrideVisibility(
    metadataOverrideFocusRequester: FocusRequester,
    onNavigateToShow: (Long) -> Unit,
    showMetadataOverride: MutableState<Boolean>,
) {
    MetadataOverridePanel(
        focusRequester = metadataOverrideFocusRequester,
        onDismiss = { showMetadataOverride.value = false },
        onNavigateToShow = { showId ->
            showMetadataOverride.value = false
            onNavigateToShow(showId)
        }
    )
}
