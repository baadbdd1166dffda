/*
 * Shows a full-screen TV picker for choosing which Dropbox folders to sync. SelectFoldersScreen
 * collects the view model's UI state and shows a spinner while it loads; otherwise it shows a
 * fixed intro on the left and DropboxFolderBrowser on the right. The browser and its row
 * composables hold no data of their own, only focus flags for highlighting. They draw the folders,
 * breadcrumb and buttons from the values passed in and send every click back through lambdas to
 * the view model, which then emits a new state that recomposes the screen. Back presses move up
 * one level until the root, and an error ends the screen.
 */
package com.welsaza.tv.ui.folders

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.NavigateNext
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TriStateCheckbox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.welsaza.tv.R
import com.welsaza.tv.ui.components.ButtonPrimary
import com.welsaza.tv.ui.theme.orange800
import com.welsaza.tv.ui.theme.slate700
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Entry composable for the picker. onDoneClicked is called both after a successful confirm and
 * after any error, so the caller treats both the same way and leaves the screen.
 */
@Composable
fun SelectFoldersScreen(
  model: SelectFoldersViewModel = hiltViewModel(),
  onDoneClicked: () -> Unit
) {
  val uiState by model.uiState.collectAsState()
  val coroutineScope = rememberCoroutineScope()
  val context = LocalContext.current

  // Enabled only below the root, so at the root the back press falls through to the next handler
  // instead of calling navigateUp.
  BackHandler(enabled = !uiState.isAtRoot) {
    model.navigateUp()
  }

  // Keyed on the error value, so the effect restarts only when the error changes; a null error
  // does nothing, and the same message emitted twice in a row does not show a second toast. Any
  // non-null error shows a long toast and then leaves through onDoneClicked.
  LaunchedEffect(uiState.error) {
    uiState.error?.let { error ->
      Toast.makeText(context, error, Toast.LENGTH_LONG).show()
      onDoneClicked()
    }
  }

  Box(
    modifier = Modifier
      .fillMaxSize()
      .background(Color.Black)
      .padding(32.dp),
    contentAlignment = Alignment.TopStart
  ) {
    if (uiState.isLoading) {
      CircularProgressIndicator(
        modifier = Modifier
          .size(48.dp)
          .align(Alignment.Center),
        color = orange800,
        strokeWidth = 4.dp
      )
    } else {
      Row(modifier = Modifier.fillMaxSize()) {
        Column(
          modifier = Modifier
            .weight(1f)
            .fillMaxHeight()
            .padding(end = 32.dp)
        ) {
          Row(modifier = Modifier.fillMaxWidth()) {
            Image(
              painter = painterResource(R.drawable.app_logo),
              contentDescription = "Welsaza Logo",
              modifier = Modifier.height(32.dp)
            )
            Icon(
              imageVector = Icons.Default.SwapHoriz,
              contentDescription = null,
              modifier = Modifier
                .padding(horizontal = 24.dp)
                .size(32.dp),
              tint = Color.LightGray
            )
            Image(
              painter = painterResource(R.drawable.dropbox_logo),
              contentDescription = "Dropbox Logo",
              modifier = Modifier.height(32.dp)
            )
          }
          Spacer(Modifier.height(32.dp))
          Text(
            "Select folders to sync",
            color = Color.White,
            style = MaterialTheme.typography.headlineLarge
          )
          Spacer(Modifier.height(8.dp))
          Text(
            "Browse your Dropbox and select the folders that contain your media.",
            color = Color.White.copy(alpha = 0.7f),
            style = MaterialTheme.typography.bodyLarge
          )
        }

        Column(
          modifier = Modifier
            .weight(2f)
            .fillMaxHeight()
        ) {
          // Remembered so the same requester survives recompositions; the browser attaches it to
          // the first folder row and requests focus on it after each path change.
          val focusRequester = remember { FocusRequester() }

          DropboxFolderBrowser(
            folders = uiState.folders,
            atRoot = uiState.isAtRoot,
            currentPath = uiState.currentPath,
            selectedCount = uiState.selectedCount,
            loadingSubfolder = uiState.isLoadingSubfolder,
            rootSelected = uiState.isRootSelected,
            onToggle = { folder -> model.toggleFolderSelection(folder) },
            onToggleRoot = { model.toggleRootSelection() },
            onNavigateInto = { folder -> model.navigateIntoFolder(folder) },
            onNavigateUp = { model.navigateUp() },
            onSelectAll = { model.selectAllVisible() },
            onUnselectAll = { model.unselectAllVisible() },
            onConfirm = {
              coroutineScope.launch {
                // Runs in the composition's scope, so the save is cancelled if the screen leaves
                // composition before it finishes.
                saveSelectionsAndDone(model, onDoneClicked)
              }
            },
            focusRequester = focusRequester
          )
        }
      }
    }
  }
}

/**
 * Draws one directory level. It holds no folder data itself: every action calls back to the
 * caller, and the view changes only when new parameters arrive.
 */
@Composable
private fun DropboxFolderBrowser(
  folders: List<DropboxFolder>,
  atRoot: Boolean,
  currentPath: String,
  selectedCount: Int,
  loadingSubfolder: Boolean,
  rootSelected: Boolean,
  onToggle: (folder: DropboxFolder) -> Unit,
  onToggleRoot: () -> Unit,
  onNavigateInto: (folder: DropboxFolder) -> Unit,
  onNavigateUp: () -> Unit,
  onSelectAll: () -> Unit,
  onUnselectAll: () -> Unit,
  onConfirm: () -> Unit,
  focusRequester: FocusRequester,
) {
  // Runs on each path change so that focus lands on the first row of the new level. The 50 ms
  // delay gives the list a frame to lay out. requestFocus throws if the requester is not yet
  // attached, for example while a subfolder is loading or the list is empty; the catch leaves
  // focus where it was.
  LaunchedEffect(currentPath) {
    if (folders.isNotEmpty()) {
      delay(50)
      try {
        focusRequester.requestFocus()
      } catch (e: Exception) {
        // not attached yet
      }
    }
  }

  Column(modifier = Modifier.fillMaxSize()) {
    // Navigation header: back button + select all/unselect all
    if (!atRoot || loadingSubfolder || folders.isNotEmpty()) {
      // The header and breadcrumb are hidden only at the root when nothing is loading and the list
      // is empty.
      Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
      ) {
        // The Back control mirrors the BackHandler above: it exists only below the root and calls
        // the same navigateUp.
        if (!atRoot) {
          // onFocusChanged sits before clickable so it observes the focus of the clickable's focus
          // target; the flag then drives the highlight drawn by background.
          var isBackFocused by remember { mutableStateOf(false) }
          Row(
            modifier = Modifier
              .onFocusChanged { isBackFocused = it.isFocused }
              .clickable { onNavigateUp() }
              .background(
                if (isBackFocused) Color.White.copy(alpha = 0.1f) else Color.Transparent,
                RoundedCornerShape(8.dp)
              )
              .padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
          ) {
            Icon(
              imageVector = Icons.AutoMirrored.Filled.ArrowBack,
              contentDescription = "Go back",
              modifier = Modifier.size(20.dp),
              tint = Color.White
            )
            Spacer(Modifier.width(8.dp))
            Text(
              text = "Back",
              color = Color.White,
              style = MaterialTheme.typography.bodyMedium
            )
          }
        }

        // Takes all free width, so Select All and Unselect All stay at the right edge whether or
        // not Back is shown.
        Spacer(Modifier.weight(1f))

        var isSelectAllFocused by remember { mutableStateOf(false) }
        Text(
          text = "Select All",
          modifier = Modifier
            .onFocusChanged { isSelectAllFocused = it.isFocused }
            .clickable { onSelectAll() }
            .background(
              if (isSelectAllFocused) Color.White.copy(alpha = 0.1f) else Color.Transparent,
              RoundedCornerShape(8.dp)
            )
            .padding(horizontal = 12.dp, vertical = 8.dp),
          color = Color.White,
          style = MaterialTheme.typography.bodyMedium
        )
        Spacer(Modifier.width(4.dp))
        var isUnselectAllFocused by remember { mutableStateOf(false) }
        Text(
          text = "Unselect All",
          modifier = Modifier
            .onFocusChanged { isUnselectAllFocused = it.isFocused }
            .clickable { onUnselectAll() }
            .background(
              if (isUnselectAllFocused) Color.White.copy(alpha = 0.1f) else Color.Transparent,
              RoundedCornerShape(8.dp)
            )
            .padding(horizontal = 12.dp, vertical = 8.dp),
          color = Color.White.copy(alpha = 0.6f),
          style = MaterialTheme.typography.bodyMedium
        )
      }

      // Breadcrumb
      val breadcrumb = remember(currentPath) {
        (listOf("Dropbox") + currentPath.split("/").filter { it.isNotBlank() })
          .joinToString(" / ")
      }
      // The breadcrumb above splits the path on slashes and drops blank parts. For example,
      // "/Photos/2020" gives "", "Photos", "2020", which becomes "Dropbox / Photos / 2020"; an
      // empty path gives just "Dropbox". It is recomputed only when currentPath changes.
      Text(
        text = breadcrumb,
        modifier = Modifier
          .padding(horizontal = 4.dp, vertical = 16.dp),
        color = Color.White.copy(alpha = 0.4f),
        style = MaterialTheme.typography.labelSmall
      )
    }

    // Root selection item (only at root)
    if (atRoot) {
      // Shown only at the root. It toggles the root itself rather than navigating, and it sits
      // outside the list, so it is not the focus target that the path-change effect asks for.
      DropboxRootFolderItem(
        rootSelected = rootSelected,
        onToggle = onToggleRoot
      )
      Spacer(Modifier.height(4.dp))
    }

    // Folder list
    if (loadingSubfolder) {
      // Loading is checked before emptiness, so a pending subfolder load never shows "No
      // subfolders". weight(1f) fills the free height and keeps the confirm button at the bottom.
      Box(
        modifier = Modifier.weight(1f).fillMaxWidth(),
        contentAlignment = Alignment.Center
      ) {
        CircularProgressIndicator(color = Color.White, strokeWidth = 2.dp)
      }
    } else if (folders.isEmpty()) {
      Box(
        modifier = Modifier.weight(1f).fillMaxWidth(),
        contentAlignment = Alignment.Center
      ) {
        Text(
          text = "No subfolders",
          color = Color.White.copy(alpha = 0.4f),
          style = MaterialTheme.typography.bodyMedium
        )
      }
    } else {
      // focusGroup groups the rows as one unit for D-pad focus traversal.
      LazyColumn(
        modifier = Modifier.weight(1f).focusGroup(),
        verticalArrangement = Arrangement.spacedBy(4.dp)
      ) {
        // Rows are keyed by path, so each row's remembered focus flags follow its folder when the
        // list changes. LazyColumn throws on duplicate keys, so paths must be unique within one
        // level.
        itemsIndexed(folders, key = { _, folder -> folder.path }) { index, folder ->
          val itemModifier = if (index == 0) {
            // Only the first row carries the requester, which makes it the target of the focus
            // effect on path change.
            Modifier.focusRequester(focusRequester)
          } else {
            Modifier
          }
          DropboxFolderItem(
            modifier = itemModifier,
            folder = folder,
            onToggle = { onToggle(folder) },
            onNavigateInto = { onNavigateInto(folder) }
          )
        }
      }
    }

    Spacer(Modifier.height(16.dp))

    // Enabled when anything is selected, or when the current level has no subfolders and the
    // location itself can be synced. Examples: no folders and 0 selected gives an enabled "Sync
    // this location"; 3 folders and 2 selected gives "Confirm (2)"; 3 folders and 0 selected gives
    // a disabled "Confirm". The empty-list label wins even when the count is above zero.
    ButtonPrimary(
      onClick = onConfirm,
      enabled = selectedCount > 0 || folders.isEmpty(),
      text = if (folders.isEmpty()) {
        "Sync this location"
      } else if (selectedCount > 0) {
        "Confirm ($selectedCount)"
      } else {
        "Confirm"
      }
    )
  }
}

/**
 * Unlike a folder row, both the wide part and the checkbox box call the same toggle, because the
 * root has no level to browse into. The two parts are separate focus targets with separate
 * highlights.
 */
@Composable
private fun DropboxRootFolderItem(
  rootSelected: Boolean,
  onToggle: () -> Unit
) {
  var isNavFocused by remember { mutableStateOf(false) }
  var isCheckFocused by remember { mutableStateOf(false) }
  // Switches to black while the wide part is focused, because its background turns solid white.
  val textColor = if (isNavFocused) Color.Black else Color.White

  Row(
    modifier = Modifier.fillMaxWidth(),
    verticalAlignment = Alignment.CenterVertically
  ) {
    Row(
      modifier = Modifier
        .weight(1f)
        .onFocusChanged { isNavFocused = it.isFocused }
        .clickable { onToggle() }
        .background(
          if (isNavFocused) Color.White else Color.Transparent,
          RoundedCornerShape(8.dp)
        )
        .padding(horizontal = 16.dp, vertical = 12.dp),
      verticalAlignment = Alignment.CenterVertically
    ) {
      Icon(
        imageVector = Icons.Default.Folder,
        contentDescription = null,
        modifier = Modifier.size(24.dp),
        tint = orange800
      )

      Spacer(Modifier.width(12.dp))

      Column(modifier = Modifier.weight(1f)) {
        Text(
          text = "Root folder",
          color = textColor,
          style = MaterialTheme.typography.bodyLarge
        )
        Text(
          text = "/",
          color = textColor.copy(alpha = 0.5f),
          style = MaterialTheme.typography.bodySmall
        )
      }
    }

    Box(
      modifier = Modifier
        .size(48.dp)
        .onFocusChanged { isCheckFocused = it.isFocused }
        .clickable { onToggle() }
        .background(
          if (isCheckFocused) Color.White.copy(alpha = 0.1f) else Color.Transparent,
          RoundedCornerShape(4.dp)
        ),
      contentAlignment = Alignment.Center
    ) {
      // Display only: with a null callback and enabled false it takes no clicks and no focus, so
      // the surrounding Box handles both the click and the focus highlight.
      Checkbox(
        checked = rootSelected,
        onCheckedChange = null,
        enabled = false,
        colors = CheckboxDefaults.colors(
          checkedColor = orange800,
          uncheckedColor = orange800,
          checkmarkColor = Color.White
        )
      )
    }
  }
}

/**
 * One folder row. The wide part browses into the folder and the 48 dp box toggles its selection.
 * The caller's modifier goes on the outer Row, so a focus request made through it moves focus to
 * the first focusable inside, which is the browse part.
 */
@Composable
fun DropboxFolderItem(
  modifier: Modifier = Modifier,
  folder: DropboxFolder,
  onToggle: () -> Unit,
  onNavigateInto: () -> Unit,
) {
  var isNavFocused by remember { mutableStateOf(false) }
  var isCheckFocused by remember { mutableStateOf(false) }
  val textColor = if (isNavFocused) Color.Black else Color.White

  Row(
    modifier = modifier.fillMaxWidth(),
    verticalAlignment = Alignment.CenterVertically
  ) {
    Row(
      modifier = Modifier
        .weight(1f)
        .onFocusChanged { isNavFocused = it.isFocused }
        .clickable { onNavigateInto() }
        .background(
          if (isNavFocused) Color.White else Color.Transparent,
          RoundedCornerShape(8.dp)
        )
        .padding(horizontal = 16.dp, vertical = 12.dp),
      verticalAlignment = Alignment.CenterVertically
    ) {
      Icon(
        imageVector = Icons.Default.Folder,
        contentDescription = null,
        modifier = Modifier.size(24.dp),
        tint = slate700
      )

      Spacer(Modifier.width(12.dp))

      Text(
        text = folder.name,
        modifier = Modifier.weight(1f),
        color = textColor,
        style = MaterialTheme.typography.bodyLarge
      )

      Spacer(Modifier.width(8.dp))

      Icon(
        imageVector = Icons.AutoMirrored.Filled.NavigateNext,
        contentDescription = "Browse into folder",
        modifier = Modifier.size(20.dp),
        tint = textColor.copy(alpha = 0.4f)
      )
    }

    Box(
      modifier = Modifier
        .size(48.dp)
        .onFocusChanged { isCheckFocused = it.isFocused }
        .clickable { onToggle() }
        .background(
          if (isCheckFocused) Color.White.copy(alpha = 0.1f) else Color.Transparent,
          RoundedCornerShape(4.dp)
        ),
      contentAlignment = Alignment.Center
    ) {
      // A folder's own selection wins over its descendants. A folder that is unselected but has a
      // selected descendant shows the indeterminate mark; a selected folder shows On whatever its
      // descendants are.
      TriStateCheckbox(
        state = when {
          folder.isSelected -> ToggleableState.On
          folder.hasSelectedDescendant -> ToggleableState.Indeterminate
          else -> ToggleableState.Off
        },
        onClick = null,
        enabled = false,
        colors = CheckboxDefaults.colors(
          checkedColor = orange800,
          uncheckedColor = orange800,
          checkmarkColor = Color.White
        )
      )
    }
  }
}
