/*
 * Moves focus to the subtitle results panel through its focus requester.
 */
package com.welsaza.tv.ui.player

import androidx.compose.ui.focus.FocusRequester

private suspend fun focusSubtitleResultsPanel(subtitleResultsPanelFocusRequester: FocusRequester) {
    subtitleResultsPanelFocusRequester.requestFocus()
}
