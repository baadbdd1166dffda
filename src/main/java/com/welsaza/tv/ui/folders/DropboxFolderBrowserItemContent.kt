/*
 * Renders one lazy-list row for the folder at a given index. The toggle and navigate-into
 * callbacks are bound to that row's folder. The shared focus requester is attached to row 0 only,
 * so requesting focus through it lands on the first row.
 */
package com.welsaza.tv.ui.folders

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

class DropboxFolderBrowserItemContent(
    val items: List<DropboxFolder>,
    @JvmField val focusRequester: FocusRequester,
    @JvmField val onToggle: Function1<DropboxFolder, Unit>,
    @JvmField val onNavigateInto: Function1<DropboxFolder, Unit>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val folder = this.items[index]
        // Only the first row receives the initial focus.
        val modifier = scope.run {
            if (index == 0) {
                Modifier.focusRequester(this@DropboxFolderBrowserItemContent.focusRequester)
            } else {
                Modifier
            }
        }
        // Each wrapper lambda captures this row's folder, so DropboxFolderItem can call its
        // callbacks without passing an argument.
        DropboxFolderItem(
            modifier = modifier,
            folder = folder,
            onToggle = { this.onToggle.invoke(folder) },
            onNavigateInto = { this.onNavigateInto.invoke(folder) },
        )
    }
}
