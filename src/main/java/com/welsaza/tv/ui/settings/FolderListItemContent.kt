package com.welsaza.tv.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

// Row content of the folder list; only the first row takes the focus requester.
internal fun folderListItemContent(
    items: List<SmbFolder>,
    focusRequester: FocusRequester,
    onToggle: (SmbFolder) -> Unit,
    onNavigateInto: (SmbFolder) -> Unit
): @Composable LazyItemScope.(Int) -> Unit = { index ->
  val folder = items[index]
  SmbFolderItem(modifier = if (index == 0) Modifier.focusRequester(focusRequester = focusRequester) else Modifier,
      folder = folder, onToggle = FolderToggleCallback(onToggle, folder), onNavigateInto =
      FolderNavigateCallback(onNavigateInto, folder))
}
