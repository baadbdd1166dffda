/*
 * Renders a TV-style Google Drive folder picker. The top-level screen reads one UI state from its
 * view model and passes its fields, plus view-model method references, down to a stateless browser
 * composable. That browser draws the header, breadcrumb, optional My Drive row, folder list and
 * confirm button. User actions flow back up only through those callbacks, and every composable
 * here just redraws from the latest state. Each interactive area keeps its own remembered focus
 * flag to recolor itself, since D-pad focus rather than touch drives highlighting. After each
 * change in breadcrumb depth, focus is moved onto the first list row.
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
import androidx.compose.material.icons.filled.CloudQueue
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.FolderShared
import androidx.compose.material.icons.filled.PeopleAlt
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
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
 * Drill-down folder picker for Google Drive (my drive folders, folders shared
 * with me, and shared drives).
 *
 * The user opens any row to list its children, can toggle the folder's
 * checkbox to include it in the sync, and can go back up via the Back row.
 */
@Composable
fun SelectGoogleDriveFoldersScreen(
    model: SelectGoogleDriveFoldersViewModel = hiltViewModel(),
    onDoneClicked: () -> Unit,
) {
    // collectAsState recomposes this screen whenever the view model's state flow emits, and every
    // branch below reads from this single snapshot.
    val uiState by model.uiState.collectAsState()
    // Scope tied to this composition; the confirm handler launches the save in it.
    val scope = rememberCoroutineScope()
    // Captured for the Toast shown by the error effect below.
    val context = LocalContext.current

    // Intercept system back when the user is deeper than the root list.
    BackHandler(enabled = !uiState.isAtRoot) { model.navigateUp() }

    // Surface fatal errors and leave the screen.
    LaunchedEffect(uiState.error) {
        // The effect is keyed on the error value, so it restarts only when that value changes. A
        // null error does nothing, and re-emitting an equal non-null error shows no second Toast.
        uiState.error?.let { err ->
            Toast.makeText(context, err, Toast.LENGTH_LONG).show()
            // The done callback runs right after the Toast, so any non-null error ends the screen
            // instead of leaving the user on the list.
            onDoneClicked()
        }
    }

    // Black full-screen backdrop with 32dp padding around both panels and the spinner.
    Box(
        modifier =
            Modifier
                .fillMaxSize()
                .background(Color.Black)
                .padding(32.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // isLoading covers the whole screen, so only the spinner is drawn while it is true.
        // isLoadingSubfolder, by contrast, replaces just the list area inside the browser.
        if (uiState.isLoading) {
            CircularProgressIndicator(
                modifier =
                    Modifier
                        .size(48.dp)
                        .align(Alignment.Center),
                color = orange800,
                strokeWidth = 4.dp,
            )
        } else {
            // Two columns weighted 1 to 2: the text panel takes one third of the width and the
            // browser takes two thirds.
            Row(
                modifier = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // Left panel: logos and explanatory text only, with nothing focusable or clickable
                // in it.
                Column(
                    modifier =
                        Modifier
                            .weight(1f)
                            .fillMaxHeight()
                            .padding(end = 32.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Logo strip: app logo, a swap icon and the Drive logo side by side, each 32dp
                    // high.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                    ) {
                        Image(
                            painter = painterResource(id = R.drawable.app_logo),
                            contentDescription = "Reelbox Logo",
                            modifier = Modifier.height(32.dp),
                        )
                        // Decorative icon, so its content description is null and screen readers
                        // skip it.
                        Icon(
                            imageVector = Icons.Default.SwapHoriz,
                            contentDescription = null,
                            modifier =
                                Modifier
                                    .padding(horizontal = 24.dp)
                                    .size(32.dp),
                            tint = Color.LightGray,
                        )
                        Image(
                            painter = painterResource(id = R.drawable.google_drive_logo),
                            contentDescription = "Google Drive Logo",
                            modifier = Modifier.height(32.dp),
                        )
                    }
                    Spacer(Modifier.height(32.dp))
                    Text(
                        text = "Select folders to sync",
                        color = Color.White,
                        style = MaterialTheme.typography.headlineLarge,
                    )
                    Spacer(Modifier.height(8.dp))
                    Text(
                        text = "Browse your Google Drive — including folders shared with you and any Shared Drives you're a member of — and pick what to sync.",
                        color = Color.White.copy(alpha = 0.7f),
                        style = MaterialTheme.typography.bodyLarge,
                    )
                }
                Column(
                    modifier = Modifier
                        .weight(2f)
                        .fillMaxHeight(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Handed to the browser, which requests focus on the list
                    // after each navigation.
                    val requester = remember { FocusRequester() }

                    // The browser is given plain values and callbacks rather than the view model.
                    // The method references forward each user action straight to the matching
                    // view-model method. The screen itself redraws only from uiState.
                    GoogleDriveFolderBrowser(
                        folders = uiState.folders,
                        isAtRoot = uiState.isAtRoot,
                        breadcrumb = uiState.breadcrumb,
                        selectedCount = uiState.selectedCount,
                        isLoadingSubfolder = uiState.isLoadingSubfolder,
                        showMyDriveRootRow = uiState.showMyDriveRootRow,
                        isMyDriveRootSelected = uiState.isMyDriveRootSelected,
                        onToggle = model::toggleFolderSelection,
                        onToggleMyDriveRoot = model::toggleMyDriveRootSelection,
                        onNavigateInto = model::navigateInto,
                        onNavigateUp = model::navigateUp,
                        onSelectAll = model::selectAllVisible,
                        onUnselectAll = model::unselectAllVisible,
                        onConfirm = {
                            // Runs in the composition's scope, so it is cancelled if the
                            // screen leaves composition before the save finishes.
                            scope.launch(block = SaveSelectionsAndDone(model, onDoneClicked))
                        },
                        focusRequester = requester,
                    )
                }
            }
        }
    }
}

/**
 * Stateless browser panel: it draws the navigation header, breadcrumb, optional My Drive row, one
 * of three list states (spinner, empty message or lazy list) and the confirm button. Every action
 * is reported through its callbacks, and rows appear in the order given in folders.
 */
@Composable
private fun GoogleDriveFolderBrowser(
    folders: List<GoogleDriveFolderRow>,
    isAtRoot: Boolean,
    breadcrumb: List<Pair<String, String>>,
    selectedCount: Int,
    isLoadingSubfolder: Boolean,
    showMyDriveRootRow: Boolean,
    isMyDriveRootSelected: Boolean,
    onToggle: (GoogleDriveFolderRow) -> Unit,
    onToggleMyDriveRoot: () -> Unit,
    onNavigateInto: (GoogleDriveFolderRow) -> Unit,
    onNavigateUp: () -> Unit,
    onSelectAll: () -> Unit,
    onUnselectAll: () -> Unit,
    onConfirm: () -> Unit,
    focusRequester: FocusRequester,
) {
    // Keyed on breadcrumb depth, so this reruns when the user goes into a folder or back up, not
    // on every new folder list. The folders value read inside is the one from the composition that
    // launched the effect. When that list is empty, no row carries the requester, so no focus is
    // requested.
    LaunchedEffect(breadcrumb.size) {
        if (folders.isNotEmpty()) {
            // Let layout settle, then focus so D-pad works out of the gate.
            delay(50)
            // requestFocus throws when the requester is not attached to a composed node, for
            // example if the first row is not laid out yet. That exception is swallowed, so the
            // screen simply starts without initial focus.
            try { focusRequester.requestFocus() } catch (_: Exception) {}
        }
    }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Navigation row: shows "Back" when inside a subtree, and "Select All" /
        // "Unselect All" when any row has a checkbox.
        if (!isAtRoot ||
            isLoadingSubfolder ||
            folders.isNotEmpty()
        ) {
            // This header is shown inside a subtree, while a subfolder loads, or when rows exist. It
            // is hidden only at the root once it finished loading with no rows.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The Back control exists only below the root. At the root, BackHandler is
                // disabled too, so system back falls through to the default handling.
                if (!isAtRoot) {
                    // Remembered inside this branch, so the focus flag resets whenever the Back
                    // control leaves and re-enters the tree.
                    var isBackFocused by remember { mutableStateOf(false) }
                    // onFocusChanged sits before clickable so it observes the focus target that
                    // clickable adds. background comes before padding, so the highlight also
                    // covers the padded area.
                    Row(
                        modifier = Modifier
                            .onFocusChanged { isBackFocused = it.isFocused }
                            .clickable { onNavigateUp() }
                            .background(
                                if (isBackFocused) Color.White.copy(alpha = 0.1f) else Color.Transparent,
                                shape = RoundedCornerShape(8.dp),
                            )
                            .padding(horizontal = 12.dp, vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "Go back",
                            modifier = Modifier.size(20.dp),
                            tint = Color.White,
                        )
                        Spacer(Modifier.width(8.dp))
                        Text(
                            text = "Back",
                            color = Color.White,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                }

                // Weighted spacer pushes the selection controls to the right edge, whether or not
                // Back is shown.
                Spacer(Modifier.weight(1f))

                // Section rows have no checkbox, so a list made only of sections gets no Select
                // All or Unselect All. One row of any other kind is enough to show both.
                if (folders.any { it.kind != GoogleDriveFolderRow.Kind.SECTION }) {
                    var isSelectAllFocused by remember { mutableStateOf(false) }
                    var isUnselectAllFocused by remember { mutableStateOf(false) }
                    // Same modifier order as Back: focus observer, click target, highlight, then
                    // padding.
                    Text(
                        text = "Select All",
                        modifier = Modifier
                            .onFocusChanged { isSelectAllFocused = it.isFocused }
                            .clickable { onSelectAll() }
                            .background(
                                if (isSelectAllFocused) Color.White.copy(alpha = 0.1f) else Color.Transparent,
                                shape = RoundedCornerShape(8.dp),
                            )
                            .padding(horizontal = 12.dp, vertical = 8.dp),
                        color = Color.White,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Spacer(Modifier.width(4.dp))
                    // Identical to Select All apart from dimmer text and its own focus flag.
                    Text(
                        text = "Unselect All",
                        modifier = Modifier
                            .onFocusChanged { isUnselectAllFocused = it.isFocused }
                            .clickable { onUnselectAll() }
                            .background(
                                if (isUnselectAllFocused) Color.White.copy(alpha = 0.1f) else Color.Transparent,
                                shape = RoundedCornerShape(8.dp),
                            )
                            .padding(horizontal = 12.dp, vertical = 8.dp),
                        color = Color.White.copy(alpha = 0.6f),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }

            // Breadcrumb path display — names only so it reads like a real path.
            val breadcrumbText =
                remember(breadcrumb) {
                    // Only the second element of each pair is shown. For pairs ("a", "My Drive")
                    // and ("b", "Photos") the text is "My Drive / Photos". remember recomputes
                    // this only when the breadcrumb list changes.
                    breadcrumb.joinToString(" / ") { it.second }
                }
            Text(
                text = breadcrumbText,
                modifier = Modifier.padding(horizontal = 4.dp, vertical = 16.dp),
                color = Color.White.copy(alpha = 0.4f),
                style = MaterialTheme.typography.labelSmall,
            )
        }

        // "My Drive" root row, rendered above the list so it isn't scrolled away.
        if (showMyDriveRootRow) {
            // Toggling here goes to its own callback, not onToggle, because this row is not one of
            // the folders entries.
            GoogleDriveMyDriveRootItem(
                selected = isMyDriveRootSelected,
                onToggle = onToggleMyDriveRoot,
            )
            // Small gap separating the fixed My Drive row from the scrolling list below it.
            Spacer(Modifier.height(4.dp))
        }

        // List state
        if (isLoadingSubfolder) {
            // While a subfolder loads, the spinner takes the list's weighted space, so the header
            // and confirm button stay where they are.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(
                    color = Color.White,
                    strokeWidth = 2.dp,
                )
            }
        } else if (folders.isEmpty()) {
            // Loaded but empty list: only a message is drawn. This is also the case in which the
            // confirm button reads "Sync this location" and stays enabled.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = "No subfolders",
                    color = Color.White.copy(alpha = 0.4f),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        } else {
            // focusGroup groups the rows for D-pad focus search. weight(1f) gives the list all the
            // height left between the header and the button, and it scrolls within that space.
            LazyColumn(
                modifier = Modifier
                    .weight(1f)
                    .focusGroup(),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // Keys combine kind and id, so rows of different kinds with equal ids stay
                // distinct, e.g. FOLDER:x and SHARED_DRIVE:x. LazyColumn requires keys to be
                // unique within the list. Stable keys also keep each row's remembered focus flags
                // attached to that row when the list changes.
                itemsIndexed(folders, key = { _, f -> "${f.kind}:${f.id}" }) { index, row ->
                    val itemModifier =
                        if (index == 0) {
                            // Only the first row holds the shared requester, so the focus effect
                            // above always lands on the top row.
                            Modifier.focusRequester(focusRequester)
                        } else {
                            Modifier
                        }
                    // Each callback is wrapped so the view model receives this exact row object.
                    GoogleDriveFolderItem(
                        modifier = itemModifier,
                        row = row,
                        onToggle = { onToggle(row) },
                        onNavigateInto = { onNavigateInto(row) },
                    )
                }
            }
        }

        // Fixed gap that keeps the confirm button off the bottom of the list.
        Spacer(Modifier.height(16.dp))

        // Confirm button — disabled while the list has rows but none are picked.
        ButtonPrimary(
            onClick = onConfirm,
            enabled = selectedCount > 0 || folders.isEmpty(),
            text = when {
                // Checked before the count, so an empty list always reads "Sync this location" and
                // enables the button, even when selectedCount is above zero.
                folders.isEmpty() -> "Sync this location"
                // Example: five rows with two picked gives "Confirm (2)"; five rows with none
                // picked gives a disabled "Confirm".
                selectedCount > 0 -> "Confirm ($selectedCount)"
                else -> "Confirm"
            },
        )
    }
}

/**
 * "My Drive" root row. Both the name row and the trailing checkbox box
 * toggle the [selected] state; the checkbox itself only mirrors `selected`.
 */
@Composable
private fun GoogleDriveMyDriveRootItem(
    selected: Boolean,
    onToggle: () -> Unit,
) {
    // Separate focus flags for the name area and the checkbox box, because both are focusable and
    // highlight differently. The name area fills white with black text, while the box only gets a
    // faint tint.
    var isNavFocused by remember { mutableStateOf(false) }
    var isCheckFocused by remember { mutableStateOf(false) }
    // Text turns black only while the name area has focus, so it stays readable on the white
    // highlight.
    val textColor = if (isNavFocused) Color.Black else Color.White
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Unlike folder rows, the name area here toggles selection. This item is given no callback
        // for browsing into My Drive.
        Row(
            modifier = Modifier
                .weight(1f)
                .onFocusChanged { isNavFocused = it.isFocused }
                .clickable { onToggle() }
                .background(
                    if (isNavFocused) Color.White else Color.Transparent,
                    shape = RoundedCornerShape(8.dp),
                )
                .padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Orange folder icon, matching the tint used for top-level entries in the list.
            Icon(
                imageVector = Icons.Default.Folder,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = orange800,
            )
            Spacer(Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = "My Drive",
                    color = textColor,
                    style = MaterialTheme.typography.bodyLarge,
                )
                Text(
                    text = "All files in your personal Drive",
                    color = textColor.copy(alpha = 0.5f),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }

        // A 48dp square that is the actual focus and click target for the checkbox.
        Box(
            modifier =
                Modifier
                    .size(48.dp)
                    .onFocusChanged { isCheckFocused = it.isFocused }
                    .clickable { onToggle() }
                    .background(
                        if (isCheckFocused) Color.White.copy(alpha = 0.1f) else Color.Transparent,
                        shape = RoundedCornerShape(4.dp),
                    ),
            contentAlignment = Alignment.Center,
        ) {
            // enabled false and a null onCheckedChange keep the checkbox from taking focus or
            // clicks, so the surrounding box handles both.
            Checkbox(
                checked = selected,
                enabled = false,
                onCheckedChange = null,
                colors =
                    CheckboxDefaults.colors(
                        checkedColor = orange800,
                        uncheckedColor = orange800,
                        checkmarkColor = Color.White,
                    ),
            )
        }
    }
}

/**
 * One list row: a wide name area that browses into the row, and, for every kind except SECTION, a
 * trailing box that toggles selection. Icon, tint and checkbox state are all derived from the row
 * on each recomposition.
 */
@Composable
private fun GoogleDriveFolderItem(
    modifier: Modifier = Modifier,
    row: GoogleDriveFolderRow,
    onToggle: () -> Unit,
    onNavigateInto: () -> Unit,
) {
    // Focus flags live inside the lazy item, so they follow the row's key.
    var isNavFocused by remember { mutableStateOf(false) }
    var isCheckFocused by remember { mutableStateOf(false) }
    val textColor = if (isNavFocused) Color.Black else Color.White

    // Sections can only be browsed: the checkbox box below is skipped for them.
    val isSection = row.kind == GoogleDriveFolderRow.Kind.SECTION
    // Both whens list every Kind without an else, so adding a Kind makes them fail to compile
    // until it is given an icon and a tint.
    val iconVector: ImageVector =
        when (row.kind) {
            // Sections and meta buckets pick their icon by id. The two known ids get the people
            // and cloud icons, and any other id falls back to a plain folder.
            GoogleDriveFolderRow.Kind.SECTION,
            GoogleDriveFolderRow.Kind.META_BUCKET,
            ->
                when (row.id) {
                    "@shared_with_me" -> Icons.Default.PeopleAlt
                    "@shared_drives" -> Icons.Default.CloudQueue
                    else -> Icons.Default.Folder
                }
            GoogleDriveFolderRow.Kind.SHARED_DRIVE -> Icons.Default.FolderShared
            GoogleDriveFolderRow.Kind.FOLDER -> Icons.Default.Folder
        }
    // Every kind except a plain FOLDER is tinted orange, which sets top-level entries apart from
    // ordinary folders.
    val iconTint = when (row.kind) {
        GoogleDriveFolderRow.Kind.SECTION,
        GoogleDriveFolderRow.Kind.META_BUCKET,
        GoogleDriveFolderRow.Kind.SHARED_DRIVE,
        -> orange800
        GoogleDriveFolderRow.Kind.FOLDER -> slate700
    }

    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Same focus pattern as the My Drive row, but clicking here navigates into the row rather
        // than toggling its selection.
        Row(
            modifier =
                Modifier
                    .weight(1f)
                    .onFocusChanged { isNavFocused = it.isFocused }
                    .clickable { onNavigateInto() }
                    .background(
                        if (isNavFocused) Color.White else Color.Transparent,
                        shape = RoundedCornerShape(8.dp),
                    ).padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = iconVector,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = iconTint,
            )
            Spacer(Modifier.width(12.dp))
            // The weight lets a long name take the free width while keeping the chevron at the
            // right end.
            Text(
                text = row.name,
                modifier = Modifier.weight(1f),
                color = textColor,
                style = MaterialTheme.typography.bodyLarge,
            )
            Spacer(Modifier.width(8.dp))
            // The chevron is derived from textColor, so it turns dark on the white focus
            // highlight.
            Icon(
                imageVector = Icons.AutoMirrored.Filled.NavigateNext,
                contentDescription = "Browse into folder",
                modifier = Modifier.size(20.dp),
                tint = textColor.copy(alpha = 0.4f),
            )
        }

        // Without this box, a section row has a single focus stop.
        if (!isSection) {
            Box(
                modifier =
                    Modifier
                        .size(48.dp)
                        .onFocusChanged { isCheckFocused = it.isFocused }
                        .clickable { onToggle() }
                        .background(
                            if (isCheckFocused) Color.White.copy(alpha = 0.1f) else Color.Transparent,
                            shape = RoundedCornerShape(4.dp),
                        ),
                contentAlignment = Alignment.Center,
            ) {
                // Selected wins, so a row that is selected and also has selected descendants shows
                // On. Indeterminate appears only for unselected rows with a selected descendant;
                // every other row shows Off. A null onClick with enabled false leaves clicks to
                // the box.
                TriStateCheckbox(
                    state =
                        when {
                            row.isSelected -> ToggleableState.On
                            row.hasSelectedDescendant -> ToggleableState.Indeterminate
                            else -> ToggleableState.Off
                        },
                    onClick = null,
                    enabled = false,
                    colors =
                        CheckboxDefaults.colors(
                            checkedColor = orange800,
                            uncheckedColor = orange800,
                            checkmarkColor = Color.White,
                        ),
                )
            }
        }
    }
}
