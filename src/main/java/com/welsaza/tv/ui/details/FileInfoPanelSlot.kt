/*
 * Forwards the view model and focus requester to FileInfoPanel; as an AnimatedVisibilityScope
 * extension it can only be called inside animated visibility content.
 */
package com.welsaza.tv.ui.details

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester

@Composable
fun AnimatedVisibilityScope.FileInfoPanelSlot(
    detailsViewModel: DetailsViewModel,
    fileInfoPanelFocusRequester: FocusRequester
) {
    FileInfoPanel(
        detailsViewModel = detailsViewModel,
        fileInfoPanelFocusRequester = fileInfoPanelFocusRequester
    )
}
