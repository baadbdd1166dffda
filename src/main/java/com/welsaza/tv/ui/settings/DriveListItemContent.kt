/*
 * Draws the drive row at a given list index, attaching the shared focus requester only to row 0 so
 * whoever holds it can move focus to the first drive, and sends clicks on that row's drive to the
 * selection callback.
 */
package com.welsaza.tv.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import com.welsaza.tv.source.local.LocalDrive

class DriveListItemContent(
    private val items: List<LocalDrive>,
    private val focusRequester: FocusRequester,
    private val onDriveSelected: (LocalDrive) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if the index is outside items.
        val drive = items[index]
        DriveItem(
            modifier = Modifier
                .let { modifier ->
                    if (index == 0) modifier.focusRequester(focusRequester) else modifier
                },
            drive = drive,
            onClick = { onDriveSelected(drive) }
        )
    }
}
