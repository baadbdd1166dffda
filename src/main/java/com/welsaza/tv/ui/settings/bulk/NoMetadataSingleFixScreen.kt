package com.welsaza.tv.ui.settings.bulk

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import com.welsaza.tv.ui.details.MetadataOverridePanel

/**
 * The single-item fix opened from the no-metadata page (route no_metadata_fix/{mediaItemId}): the
 * manual TMDB match of the details screen, whose view model reads the item id from the route.
 * A successful match goes back to the list, which then no longer holds the item.
 */
@Composable
fun NoMetadataSingleFixScreen(onNavigateBack: () -> Unit) {
    val initialFocus = remember { FocusRequester() }
    BackHandler(onBack = onNavigateBack)
    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        MetadataOverridePanel(
            initialFocusRequester = initialFocus,
            onSuccess = onNavigateBack,
            onShowFixSuccess = { onNavigateBack() },
        )
    }
}
