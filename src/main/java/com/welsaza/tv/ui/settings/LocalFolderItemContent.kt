/*
 * Draws the folder row at a given list index, giving only row 0 the shared focus requester and
 * binding the toggle and navigate-into callbacks to that row's folder.
 */
package com.welsaza.tv.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import com.welsaza.tv.source.local.LocalFolder

class LocalFolderItemContent(
    private val items: List<LocalFolder>,
    private val focusRequester: FocusRequester,
    private val onToggle: (LocalFolder) -> Unit,
    private val onNavigateInto: (LocalFolder) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if the index is outside items; the folder captured here is the one both callbacks
        // receive.
        val folder = items[index]
        LocalFolderItem(
            modifier = Modifier
                .let { modifier ->
                    if (index == 0) modifier.focusRequester(focusRequester) else modifier
                },
            folder = folder,
            onToggle = { onToggle(folder) },
            onNavigateInto = { onNavigateInto(folder) }
        )
    }
}
