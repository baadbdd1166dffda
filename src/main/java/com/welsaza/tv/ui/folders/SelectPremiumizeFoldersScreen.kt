/*
 * Shows a full-screen folder picker for the cloud: the screen collects the ViewModel's uiState,
 * shows a spinner while the first load runs, and otherwise shows an info panel beside a folder
 * browser. The browser keeps no selection state of its own. It draws rows from the state fields it
 * receives and sends every user action back to the ViewModel through callbacks, which in turn emit
 * a new uiState. Each folder row has two separate focus targets: the name area opens the folder
 * and the square box toggles its selection. On confirm, the screen leaves only after
 * saveSelections returns normally, and any error shows a toast and leaves at once.
 */
package com.welsaza.tv.ui.folders

import androidx.activity.compose.BackHandler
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
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.welsaza.tv.ui.theme.Orange800
import com.welsaza.tv.ui.theme.Slate700
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// ── Premiumize folder selection screen ─────────────────────────────────────────

/**
 * Lets the user browse the Premiumize cloud and choose the folders to sync.
 */
@Composable
fun SelectPremiumizeFoldersScreen(
    model: SelectPremiumizeFoldersViewModel = hiltViewModel(),
    onDoneClicked: () -> Unit,
) {
    // collectAsState recomposes on every uiState emission, so every read of state below sees the
    // latest values.
    val state by model.uiState.collectAsState()
    // The scope is tied to this composition, so a save started from onConfirm is cancelled if the
    // screen leaves composition first.
    val scope = rememberCoroutineScope()
    // The context is captured here because the error effect below needs it for the Toast and
    // cannot read composition locals itself.
    val context = androidx.compose.ui.platform.LocalContext.current

    // Below the root, the Back key climbs one folder level. At the root the handler is disabled,
    // so Back passes to whatever outer handler is registered.
    BackHandler(enabled = !state.isAtRoot) { model.navigateUp() }

    // Handle errors
    LaunchedEffect(state.error) {
        // The effect is keyed on the error value, so it restarts only when that value changes. A
        // null error does nothing, and a non-null one shows a long toast and then leaves the
        // screen without offering a retry.
        state.error?.let { err ->
            android.widget.Toast.makeText(context, err, android.widget.Toast.LENGTH_LONG).show()
            onDoneClicked()
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .padding(32.dp),
    ) {
        // During the initial load only the spinner exists, so the browser and its FocusRequester
        // are not in composition at all.
        if (state.isLoading) {
            CircularProgressIndicator(
                modifier = Modifier.size(48.dp).align(Alignment.Center),
                color = Orange800,
                strokeWidth = 4.dp,
            )
        } else {
            // The two columns are weighted 1f and 2f, so the info panel takes a third of the width
            // and the browser takes two thirds.
            Row(
                modifier = Modifier.fillMaxSize(),
                verticalAlignment = Alignment.Top,
            ) {
                // Left: info panel
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .padding(end = 32.dp),
                ) {

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Welsaza Logo
                        androidx.compose.foundation.Image(
                            painter = androidx.compose.ui.res.painterResource(id = com.welsaza.tv.R.drawable.app_logo),
                            contentDescription = "Welsaza Logo",
                            modifier = Modifier.height(32.dp)
                        )
                        
                        // The icon is decorative between the two logos, and its null description
                        // keeps accessibility services from announcing it.
                        Icon(
                            Icons.Default.SwapHoriz,
                            contentDescription = null,
                            tint = androidx.compose.ui.graphics.Color.LightGray,
                            modifier = Modifier.padding(horizontal = 24.dp).size(32.dp)
                        )

                        // Provider Logo
                        androidx.compose.foundation.Image(
                            painter = androidx.compose.ui.res.painterResource(id = com.welsaza.tv.R.drawable.premiumize_logo),
                            contentDescription = "Premiumize Logo",
                            modifier = Modifier.height(32.dp)
                        )
                    }
                    
                    Spacer(modifier = Modifier.height(32.dp))

                    Text(
                        text = "Select folders to sync",
                        style = MaterialTheme.typography.headlineLarge,
                        color = Color.White,
                    )

                    Spacer(Modifier.height(8.dp))

                    Text(
                        text = "Browse your Premiumize cloud and select the folders that contain your media.",
                        style = MaterialTheme.typography.bodyLarge,
                        color = Color.White.copy(alpha = 0.7f),
                    )
                }

                // Right: folder browser (wider)
                Column(
                    modifier = Modifier
                        .weight(2f)
                        .fillMaxHeight(),
                ) {
                    // remember keeps one requester across recompositions. It is passed down so the
                    // browser's focus effect and the first list row share the same instance.
                    val focusRequester = remember { FocusRequester() }
                    
                    // Every argument is read straight from state and every callback only forwards
                    // to the model, so the browser redraws purely from the next emitted state.
                    PremiumizeFolderBrowser(
                        folders = state.folders,
                        atRoot = state.isAtRoot,
                        breadcrumb = state.breadcrumb,
                        selectedCount = state.selectedCount,
                        loadingSubfolder = state.isLoadingSubfolder,
                        rootSelected = state.isRootSelected,
                        onToggle = { model.toggleFolderSelection(it) },
                        onToggleRoot = { model.toggleRootSelection() },
                        onNavigateInto = { model.navigateIntoFolder(it) },
                        onNavigateUp = { model.navigateUp() },
                        onSelectAll = { model.selectAllVisible() },
                        onUnselectAll = { model.unselectAllVisible() },
                        onConfirm = {
                            scope.launch {
                                // onDoneClicked runs only after saveSelections returns. If it
                                // throws, the coroutine ends without leaving the screen.
                                if (runCatching { model.saveSelections() }.isFailure) return@launch
                                // This is reached only when runCatching recorded no failure.
                                // Because runCatching catches every Throwable, a cancellation also
                                // ends here without leaving the screen.
                                onDoneClicked()
                            }
                        },
                        focusRequester = focusRequester,
                    )
                }
            }
        }
    }
}

// ── Premiumize-specific FolderBrowser ────────────────────────────────────────

/**
 * A root-level item is shown whenever [atRoot] is true so the user
 * can select the entire Premiumize cloud tree without opening a folder first.
 */
@Composable
private fun PremiumizeFolderBrowser(
    folders: List<PremiumizeFolderRow>,
    atRoot: Boolean,
    breadcrumb: List<Pair<String, String>>,        // second = display name
    selectedCount: Int,
    loadingSubfolder: Boolean,
    rootSelected: Boolean,
    onToggle: (PremiumizeFolderRow) -> Unit,
    onToggleRoot: () -> Unit,
    onNavigateInto: (PremiumizeFolderRow) -> Unit,
    onNavigateUp: () -> Unit,
    onSelectAll: () -> Unit,
    onUnselectAll: () -> Unit,
    onConfirm: () -> Unit,
    focusRequester: FocusRequester,
) {
    // Focus the first item whenever breadcrumb depth changes
    LaunchedEffect(breadcrumb.size) {
        // The effect runs on first composition and again whenever the breadcrumb depth changes,
        // using the folders list captured at that composition. A list change at the same depth
        // does not move focus, and an empty list requests nothing.
        if (folders.isNotEmpty()) {
            // The short delay gives the LazyColumn time to lay out and attach the requester to row
            // 0 before focus is asked for.
            delay(50)
            try {
                // requestFocus throws if the requester is attached to nothing, for example while
                // the subfolder spinner replaces the list. The empty catch keeps that from
                // crashing the effect.
                focusRequester.requestFocus()
            } catch (_: Exception) {}
        }
    }

    // From top to bottom the column holds the action row with the path, the root row (only at the
    // root), the folder area and the confirm button.
    Column(modifier = Modifier.fillMaxSize()) {

        // ── Breadcrumb row ──────────────────────────────────────────────────
        if (!atRoot || loadingSubfolder || folders.isNotEmpty()) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Back button
                if (!atRoot) {
                    // Each focus target keeps its own flag to paint its highlight. onFocusChanged
                    // sits before clickable so it observes clickable's focus, and background sits
                    // before padding so the highlight covers the padded area.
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
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(
                            Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "Go back",
                            tint = Color.White,
                            modifier = Modifier.size(20.dp),
                        )
                        Spacer(Modifier.width(8.dp))
                        Text("Back", style = MaterialTheme.typography.bodyMedium, color = Color.White)
                    }
                }
                
                // The weighted spacer pushes the select buttons to the right edge whether or not
                // the Back button is present.
                Spacer(modifier = Modifier.weight(1f))
                
                // Select/Unselect buttons
                run {
                    // The remember calls inside run are positional like any other, so each button
                    // keeps its own focus flag across recompositions.
                    var isSelectFocused by remember { mutableStateOf(false) }
                    Text(
                        text = "Select All",
                        style = MaterialTheme.typography.bodyMedium,
                        color = Color.White,
                        modifier = Modifier
                            .onFocusChanged { isSelectFocused = it.isFocused }
                            .clickable { onSelectAll() }
                            .background(
                                if (isSelectFocused) Color.White.copy(alpha = 0.1f) else Color.Transparent,
                                RoundedCornerShape(8.dp)
                            )
                            .padding(horizontal = 12.dp, vertical = 8.dp)
                    )
                    
                    Spacer(Modifier.width(4.dp))
                    
                    // Unselect All is drawn at 0.6 alpha, dimmer than Select All, and uses the
                    // same focus-highlight pattern.
                    var isUnselectFocused by remember { mutableStateOf(false) }
                    Text(
                        text = "Unselect All",
                        style = MaterialTheme.typography.bodyMedium,
                        color = Color.White.copy(alpha = 0.6f),
                        modifier = Modifier
                            .onFocusChanged { isUnselectFocused = it.isFocused }
                            .clickable { onUnselectAll() }
                            .background(
                                if (isUnselectFocused) Color.White.copy(alpha = 0.1f) else Color.Transparent,
                                RoundedCornerShape(8.dp)
                            )
                            .padding(horizontal = 12.dp, vertical = 8.dp)
                    )
                }
            }
            
            // Breadcrumb display
            val breadcrumbString = remember(breadcrumb) { breadcrumb.joinToString(" / ") { it.second } }
            // The path is the display names (second of each pair) joined with " / ". For
            // [("a","Movies"), ("b","2020")] this gives "Movies / 2020". It is recomputed only
            // when the breadcrumb list changes by equality.
            Text(
                text = breadcrumbString,
                style = MaterialTheme.typography.labelSmall,
                color = Color.White.copy(alpha = 0.4f),
                modifier = Modifier.padding(vertical = 16.dp, horizontal = 4.dp)
            )
        }

        // ── Root-level selection item ("/" = Root folder) ────────────────────
        if (atRoot) {
            // The root row toggles through onToggleRoot, which is separate from the per-row
            // onToggle, so selecting the whole tree does not depend on which folders are listed.
            PremiumizeRootFolderItem(
                selected = rootSelected,
                onToggle = onToggleRoot,
            )
            Spacer(Modifier.height(4.dp))
        }

        // ── Folder list ─────────────────────────────────────────────────────
        when {
            // The branches are checked in order, so loading wins over empty and "No subfolders"
            // never appears while a subfolder fetch is running.
            loadingSubfolder -> {
                // Each branch takes weight(1f), so the folder area fills the height left over and
                // the confirm button stays at the bottom.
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
            }

            folders.isEmpty() -> {
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        "No subfolders",
                        style = MaterialTheme.typography.bodyMedium,
                        color = Color.White.copy(alpha = 0.4f),
                    )
                }
            }

            else -> {
                // focusGroup makes D-pad traversal treat the list as one group, so focus moving
                // into the list lands on a row inside it.
                LazyColumn(
                    modifier = Modifier
                        .weight(1f)
                        .focusGroup(),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // Rows are keyed by id so each row keeps its identity and focus state when the
                    // list changes. LazyColumn throws if two folders share an id. Only index 0
                    // carries the FocusRequester.
                    itemsIndexed(
                        items = folders,
                        key = { _, f -> f.id },
                    ) { index, folder ->
                        PremiumizeFolderItem(
                            modifier = if (index == 0)
                                Modifier.focusRequester(focusRequester)
                            else
                                Modifier,
                            row = folder,
                            onToggle = { onToggle(folder) },
                            onNavigateInto = { onNavigateInto(folder) },
                        )
                    }
                }
            }
        }

        Spacer(Modifier.height(16.dp))
        // For example, an empty list shows "Sync this location" and is enabled even with
        // selectedCount 0. A non-empty list with selectedCount 3 shows "Confirm (3)". A non-empty
        // list with selectedCount 0 shows "Confirm" disabled.
        com.welsaza.tv.ui.components.ButtonPrimary(
            text = if (folders.isEmpty()) "Sync this location" else if (selectedCount > 0) "Confirm ($selectedCount)" else "Confirm",
            onClick = onConfirm,
            enabled = selectedCount > 0 || folders.isEmpty(),
        )
    }
}

/**
 * Special row for the Premiumize cloud root — selectable but not navigable
 * (there's nothing above "/").
 */
@Composable
private fun PremiumizeRootFolderItem(
    selected: Boolean,
    onToggle: () -> Unit,
) {
    // The row has two focus targets, the label area and the checkbox box, and each gets its own
    // flag. Here both of them call onToggle, so either one selects the whole tree.
    var isNavFocused by remember { mutableStateOf(false) }
    var isCheckFocused by remember { mutableStateOf(false) }

    // The label turns black while focused because its background becomes solid white at that time.
    val textColor = if (isNavFocused) Color.Black else Color.White

    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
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
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                Icons.Default.Folder,
                contentDescription = null,
                tint = Orange800,
                modifier = Modifier.size(24.dp),
            )
            Spacer(Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = "Root folder",
                    style = MaterialTheme.typography.bodyLarge,
                    color = textColor,
                )
                Text(
                    text = "All Premiumize files",
                    style = MaterialTheme.typography.bodySmall,
                    color = textColor.copy(alpha = 0.5f),
                )
            }
        }

        // The 48dp box is what receives focus and clicks. The Checkbox inside only shows the
        // state.
        Box(
            modifier = Modifier
                .size(48.dp)
                .onFocusChanged { isCheckFocused = it.isFocused }
                .clickable { onToggle() }
                .background(
                    if (isCheckFocused) Color.White.copy(alpha = 0.1f) else Color.Transparent,
                    RoundedCornerShape(4.dp)
                ),
            contentAlignment = Alignment.Center,
        ) {
            // With onCheckedChange set to null the Checkbox is not interactive, so it does not
            // take a second focus stop inside the box.
            Checkbox(
                checked = selected,
                onCheckedChange = null,
                colors = CheckboxDefaults.colors(
                    checkedColor = Orange800,
                    uncheckedColor = Orange800,
                    checkmarkColor = Color.White
                )
            )
        }
    }
}

// ── Premiumize folder list item ───────────────────────────────────────────────
@Composable
internal fun PremiumizeFolderItem(
    modifier: Modifier = Modifier,
    row: PremiumizeFolderRow,
    onToggle: () -> Unit,
    onNavigateInto: () -> Unit,
    ) {
    // These are separate flags so the label area and the checkbox box can each show their own
    // highlight independently.
    var isNavFocused by remember { mutableStateOf(false) }
    var isCheckFocused by remember { mutableStateOf(false) }

    val textColor = if (isNavFocused) Color.Black else Color.White

    // The caller's modifier goes on the outer Row rather than on either inner target, and for the
    // first row it carries the shared FocusRequester.
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Unlike the root row, clicking the label area opens the folder. Selection changes only
        // through the box on the right.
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
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                Icons.Default.Folder,
                contentDescription = null,
                tint = Slate700,
                modifier = Modifier.size(24.dp),
            )
            Spacer(Modifier.width(12.dp))
            // The name takes the weighted space, so a long name shrinks itself instead of pushing
            // the chevron out of the row.
            Text(
                text = row.name,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodyLarge,
                color = textColor,
            )
            Spacer(Modifier.width(8.dp))
            // A "Navigate Into" chevron (>) to differentiate from Selection
            Icon(
                Icons.AutoMirrored.Filled.NavigateNext,
                contentDescription = "Browse into folder",
                modifier = Modifier.size(20.dp),
                tint = textColor.copy(alpha = 0.4f),
            )
        }

        // This box is the only place in a folder row that toggles selection, and it highlights at
        // 0.1 white alpha when focused.
        Box(
            modifier = Modifier
                .size(48.dp)
                .onFocusChanged { isCheckFocused = it.isFocused }
                .clickable { onToggle() }
                .background(
                    if (isCheckFocused) Color.White.copy(alpha = 0.1f) else Color.Transparent,
                    RoundedCornerShape(4.dp)
                ),
            contentAlignment = Alignment.Center,
        ) {
            // Selection of the folder itself wins. For example, isSelected=false with
            // hasSelectedDescendant=true shows Indeterminate, and isSelected=true shows On
            // whatever its descendants are. The null onClick keeps the checkbox display-only.
            TriStateCheckbox(
                state = when {
                    row.isSelected -> ToggleableState.On
                    row.hasSelectedDescendant -> ToggleableState.Indeterminate
                    else -> ToggleableState.Off
                },
                onClick = null,
                colors = CheckboxDefaults.colors(
                    checkedColor = Orange800,
                    uncheckedColor = Orange800,
                    checkmarkColor = Color.White
                )
            )
        }
    }
}
