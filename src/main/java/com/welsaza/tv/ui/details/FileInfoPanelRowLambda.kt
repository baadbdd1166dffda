package com.welsaza.tv.ui.details

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.welsaza.tv.ui.components.Pill

// Tab pills of the file info panel; only the "File" pill gets the initial focus requester.
internal fun fileInfoPanelRowLambda(
    initialFocusRequester: FocusRequester,
    selectedTab: MutableState<Int>,
): @Composable RowScope.() -> Unit = {
    Pill(
        "File",
        selectedTab.value == 0,
        remember { { selectedTab.value = 0 } },
        focusRequester = initialFocusRequester,
    )
    Pill("Subtitles", selectedTab.value == 1, remember { { selectedTab.value = 1 } })
}
