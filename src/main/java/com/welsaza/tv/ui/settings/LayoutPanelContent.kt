/*
 * Fills an option picker with the library layout choices and marks the current LayoutViewType as
 * selected. Picking an entry stores it through SettingsViewModel, then clears layoutPanelVisible
 * to close the panel. The AnimatedVisibilityScope receiver means it can only be called from inside
 * an AnimatedVisibility content block.
 */
package com.welsaza.tv.ui.settings

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ViewModule
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester

import com.welsaza.tv.data.LayoutViewType

// ---------------------------------------------------------------------------
// Layout picker panel content
// ---------------------------------------------------------------------------

@Composable
private fun AnimatedVisibilityScope.LayoutPanelContent(
    layoutPanelFocusRequester: FocusRequester,
    layoutViewType: State<LayoutViewType>,
    viewModel: SettingsViewModel,
    layoutPanelVisible: MutableState<Boolean>,
) {
    // The focus requester is passed through so the caller can move focus into the picker once it
    // appears.
    OptionPickerPanel(
        title = "Library layout",
        titleIcon = Icons.Rounded.ViewModule,
        options = LAYOUT_OPTIONS,
        selectedValue = layoutViewType.value,
        onSelect = { layout ->
            viewModel.setLayoutViewType(layout)
            layoutPanelVisible.value = false
        },
        focusRequester = layoutPanelFocusRequester,
    )
}
