/*
 * Renders icon-only pills inside PillWrapper for switching between list, grid and, optionally,
 * carousel layouts. Each pill is selected when currentViewType matches its layout and calls its
 * own handler. Each also takes an optional FocusRequester so the caller can move focus to it.
 */
package com.welsaza.tv.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.ViewCarousel
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester

import com.welsaza.tv.data.LayoutViewType

@Composable
fun ViewModePill(
    currentViewType: LayoutViewType, 
    onListClick: () -> Unit, 
    onGridClick: () -> Unit,
    listRequester: FocusRequester? = null,
    gridRequester: FocusRequester? = null,
    showCarousel: Boolean = false,
    onCarouselClick: (() -> Unit)? = null,
    carouselRequester: FocusRequester? = null
) {
    PillWrapper {
        Pill("", currentViewType == LayoutViewType.LIST, onListClick, width = PillWidth.HUG, focusRequester = listRequester) {
            Icon(Icons.Default.List, contentDescription = null)
        }
        Pill("", currentViewType == LayoutViewType.GRID, onGridClick, width = PillWidth.HUG, focusRequester = gridRequester) {
            Icon(Icons.Default.GridView, contentDescription = null)
        }
        // The carousel pill needs both showCarousel and a handler. Without either, a CAROUSEL
        // currentViewType leaves no pill selected.
        if (showCarousel && onCarouselClick != null) {
            Pill("", currentViewType == LayoutViewType.CAROUSEL, onCarouselClick, width = PillWidth.HUG, focusRequester = carouselRequester) {
                Icon(Icons.Default.ViewCarousel, contentDescription = null)
            }
        }
    }
}
