/*
 * Shows a side panel that turns a set of files into episodes of one TV show. State comes from
 * BulkEpisodeReclassifyViewModel flows: mode, query, results, searching flag, selected show and
 * mappings. The top-level composable picks one of three private stage composables by mode. User
 * actions go back as view-model calls: onSearchQueryChanged, onShowSelected, applyBulkSplit and
 * goBackToPicker. One-shot view-model events leave the panel as the onSuccess callback or as a
 * toast. The caller's focus requester is also attached to the search field, and focus is requested
 * after a delay each time the picker stage appears.
 */
package com.welsaza.tv.ui.details

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.welsaza.tv.ui.components.ButtonPrimary
import com.welsaza.tv.ui.theme.orange800
import com.welsaza.tv.ui.theme.slate700
import com.welsaza.tv.ui.theme.slate950

// Side panel that splits a set of files into episodes of a TV show picked from a TMDb search.
// Stages: Search-show → Confirm → Applying.
//
// Focus rules:
//   - Panel is a focus group and focus can't exit it.
//   - `clickable(enabled = false) {}` sink prevents clicks-through at the panel root.
//   - Initial focus on the search field.
//   - `BackHandler` on Confirm mode returns to Search so a mis-picked show is recoverable
//     without closing + reopening the panel.

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun BulkEpisodeReclassifyPanel(
    modifier: Modifier = Modifier,
    initialFocusRequester: FocusRequester,
    onSuccess: (Long) -> Unit = {},
    viewModel: BulkEpisodeReclassifyViewModel = hiltViewModel(),
) {
    // Read during composition because the toast is raised later inside a coroutine, where
    // composition locals cannot be read.
    val context = LocalContext.current
    // Each collectAsState recomposes the panel when its flow emits, so the stage, header and lists
    // below always reflect the latest view-model values.
    val mode by viewModel.mode.collectAsState()
    val searchQuery by viewModel.searchQuery.collectAsState()
    val searchResults by viewModel.searchResults.collectAsState()
    val isSearching by viewModel.isSearching.collectAsState()
    val selectedShow by viewModel.selectedShow.collectAsState()
    val mappings by viewModel.mappings.collectAsState()

    // Collect view-model events — success is passed to the caller, errors surface a toast.
    LaunchedEffect(Unit) {
        // A LaunchedEffect keyed on Unit starts once when the panel enters composition and is
        // cancelled when it leaves, so events arriving while the panel is gone are not delivered
        // here.
        viewModel.onSuccess.collect { onSuccess(it) }
    }
    // Kept in its own effect because collect suspends for as long as the flow lives; placed after
    // the success collector in the same coroutine, this collector would never start.
    LaunchedEffect(Unit) {
        viewModel.errorEvents.collect { message ->
            android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_LONG).show()
        }
    }

    // Focus the search field whenever the picker stage is shown.
    LaunchedEffect(mode) {
        // The effect is keyed on mode, so a mode change cancels a pending delay. If the panel goes
        // from ShowPicker to Confirm within 600 ms, the search-field focus request never runs.
        if (mode is BulkReclassifyMode.ShowPicker) {
            // The wait outlasts the 300 ms slide-out of the options panel, which shares this
            // requester and would otherwise take the focus away with it, and lets the search
            // field attach before focus is requested. A requester
            // that isn't attached to a node throws, so any failure is only logged and never
            // crashes the panel.
            kotlinx.coroutines.delay(600)
            try {
                initialFocusRequester.requestFocus()
            } catch (e: Exception) {
                android.util.Log.w(TAG, "Focus restore failed: ${e.message}")
            }
        }
    }

    // Back handling: Confirm → Search; during Applying Back is consumed without action.
    BackHandler(enabled = mode is BulkReclassifyMode.Confirm || mode is BulkReclassifyMode.Applying) {
        // The handler is also enabled during Applying, but only Confirm acts, so Back is swallowed
        // there. In ShowPicker the handler is disabled and Back reaches outer handlers, for
        // example to close the panel.
        if (mode is BulkReclassifyMode.Confirm) {
            viewModel.goBackToPicker()
        }
    }

    // Modifier order matters. The outer padding comes before width, so the 16 dp margin sits
    // outside the painted panel. The inner padding comes last, so content is inset inside the
    // background. Content width is 320 − 2×24 = 272 dp.
    Box(
        modifier =
            modifier
                .padding(top = 16.dp, end = 16.dp, bottom = 16.dp)
                .fillMaxHeight()
                .width(PANEL_WIDTH)
                .clip(RoundedCornerShape(16.dp))
                .background(slate950)
                .clickable(enabled = false) { }
                .focusProperties { exit = { FocusRequester.Cancel } }
                .focusGroup()
                .padding(CONTENT_PADDING),
        contentAlignment = Alignment.TopStart,
    ) {
        // The header pair is derived from mode on every recomposition, so title and subtitle
        // switch together with the stage body.
        Column(modifier = Modifier.fillMaxSize()) {
            // Header — title + subtitle that change with mode.
            val (title, subtitle) =
                when (mode) {
                    is BulkReclassifyMode.ShowPicker ->
                        "Split into episodes" to "Pick the TV show these files belong to. We'll create one episode per file."
                    is BulkReclassifyMode.Confirm ->
                        "Confirm split" to "Review the mapping. This can't be undone from the app — a resync would rebuild the library from scratch."
                    is BulkReclassifyMode.Applying ->
                        "Splitting…" to "Reassigning files and creating episodes."
                }
            Text(
                title,
                color = Color.White,
                style = MaterialTheme.typography.bodyLarge,
                modifier = Modifier.padding(bottom = 4.dp),
            )
            Text(
                subtitle,
                color = Color.White.copy(alpha = 0.7f),
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.padding(bottom = 16.dp),
            )

            // Only the body for the current mode is composed. Leaving ShowPicker removes the
            // search field, which detaches initialFocusRequester until the picker returns.
            when (mode) {
                is BulkReclassifyMode.ShowPicker -> ShowPickerContent(
                    searchQuery = searchQuery,
                    onSearchQueryChanged = viewModel::onSearchQueryChanged,
                    searchResults = searchResults,
                    isSearching = isSearching,
                    onShowSelected = { result ->
                        if (result is TmdbSearchResult.TvShow) {
                            // Clicks on results other than TvShow are ignored, so only a TV show
                            // can move the view model to Confirm.
                            viewModel.onShowSelected(result.show)
                        }
                    },
                    initialFocusRequester = initialFocusRequester,
                )
                is BulkReclassifyMode.Confirm -> {
                    // A null selected show yields an empty name, so the headline shows empty
                    // quotes instead of crashing.
                    ConfirmContent(
                        showName = selectedShow?.name.orEmpty(),
                        mappings = mappings,
                        onApply = { viewModel.applyBulkSplit() },
                    )
                }
                is BulkReclassifyMode.Applying -> {
                    ApplyingContent()
                }
            }
        }
    }
}

// ───────── Search stage ─────────

@Composable
private fun ShowPickerContent(
    searchQuery: String,
    onSearchQueryChanged: (String) -> Unit,
    searchResults: List<TmdbSearchResult>,
    isSearching: Boolean,
    onShowSelected: (TmdbSearchResult) -> Unit,
    initialFocusRequester: FocusRequester,
) {
    // Local UI state only. It drives the white border, because BasicTextField draws no focus
    // indicator of its own.
    var isInputFocused by remember { mutableStateOf(false) }
    val keyboard = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current

    Box(
        modifier =
            Modifier
                .fillMaxWidth()
                .background(slate700, RoundedCornerShape(48.dp))
                .border(
                    width = 2.dp,
                    color = if (isInputFocused) Color.White else Color.Transparent,
                    shape = RoundedCornerShape(48.dp),
                )
                .padding(horizontal = 16.dp, vertical = 8.dp),
        contentAlignment = Alignment.CenterStart,
    ) {
        androidx.compose.foundation.layout.Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                imageVector = Icons.Default.Search,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = Color.White.copy(alpha = 0.6f),
            )
            Spacer(modifier = Modifier.width(12.dp))
            // Every keystroke is pushed to the view model. The Search IME action only hides the
            // keyboard and does not start a search.
            BasicTextField(
                value = searchQuery,
                onValueChange = { onSearchQueryChanged(it.replace("\n", "")) },
                textStyle = TextStyle(color = Color.White, fontSize = 16.sp),
                singleLine = true,
                maxLines = 1,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { keyboard?.hide() }),
                cursorBrush = SolidColor(Color.White),
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .focusRequester(initialFocusRequester)
                        .onFocusChanged { isInputFocused = it.isFocused }
                        .onPreviewKeyEvent { event ->
                            if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionDown) {
                                // D-pad down moves focus from the field into the result list.
                                focusManager.moveFocus(FocusDirection.Down)
                                // Returning true consumes the Down key so the text field does not
                                // handle it. Focus then lands on the first focusable result.
                                true
                            } else {
                                // Any other key, including Down key-up, passes through to normal
                                // text editing.
                                false
                            }
                        },
                decorationBox = { inner ->
                    if (searchQuery.isEmpty()) {
                        // The placeholder appears only while the query is empty. inner() is still
                        // drawn after it, so the cursor stays visible over the hint.
                        Text(
                            "Search TV shows on TMDb…",
                            style = TextStyle(color = Color.White.copy(alpha = 0.4f), fontSize = 16.sp),
                        )
                    }
                    inner()
                },
            )
        }
    }

    Spacer(modifier = Modifier.height(12.dp))

    // While a search runs, the list is replaced by a spinner, so there are no results to move
    // focus into.
    if (isSearching) {
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(modifier = Modifier.size(24.dp), color = orange800)
        }
    } else {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            contentPadding =
                androidx.compose.foundation.layout
                    .PaddingValues(vertical = 8.dp),
        ) {
            // Items have no key, so they are tracked by position. A result that is not a TvShow
            // renders with an empty name but can still be clicked, and onShowSelected then ignores
            // it.
            itemsIndexed(searchResults) { _, result ->
                val name = (result as? TmdbSearchResult.TvShow)?.show?.name.orEmpty()
                Text(
                    name,
                    color = Color.White,
                    style = MaterialTheme.typography.bodyMedium,
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .clickable { onShowSelected(result) }
                            .padding(8.dp),
                )
            }
        }
    }
}

// ───────── Confirm stage ─────────

@Composable
private fun ConfirmContent(
    showName: String,
    mappings: List<BulkReclassifyMapping>,
    onApply: () -> Unit,
) {
    // The two filters split mappings by whether an episode number was found. Every mapping lands
    // in exactly one group, and order is kept in each.
    val mappedFiles = mappings.filter { it.episodeNumber != null }
    val unmatchedFiles = mappings.filter { it.episodeNumber == null }
    // Explicit initial focus on Apply.
    val applyFocus = remember { FocusRequester() }
    // The 150 ms wait lets the Apply button attach its requester first. A failed request is only
    // logged, leaving focus wherever it was.
    LaunchedEffect(Unit) {
        kotlinx.coroutines.delay(150)
        try {
            applyFocus.requestFocus()
        } catch (e: Exception) {
            android.util.Log.w(TAG, "Apply-button focus failed: ${e.message}")
        }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        // Only a count of exactly 1 drops the "s": 0 gives "0 episodes", 1 gives "1 episode", 2
        // gives "2 episodes".
        Text(
            "Create ${mappedFiles.size} episode${if (mappedFiles.size == 1) "" else "s"} under \"$showName\"",
            color = Color.White,
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.padding(bottom = 12.dp),
        )

        LazyColumn(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            contentPadding =
                androidx.compose.foundation.layout
                    .PaddingValues(vertical = 4.dp),
        ) {
            // A section heading is emitted only when its group has rows, so an empty group leaves
            // no orphan title.
            if (mappedFiles.isNotEmpty()) {
                item { Text("Will become episodes:", color = Color.White, fontWeight = FontWeight.Bold) }
                // Both groups share one LazyColumn, and LazyColumn throws on duplicate keys. The
                // groups do not overlap, so a clash happens only if mappings repeats a file id.
                items(mappedFiles, key = { it.file.id }) { m ->
                    MappingRow(m.file.filename, "→ S1E${m.episodeNumber}")
                }
            }
            // Unmatched files are shown only for information. Nothing on this screen assigns them.
            if (unmatchedFiles.isNotEmpty()) {
                item {
                    Text(
                        "Unmatched — skipped this pass:",
                        color = Color.White.copy(alpha = 0.7f),
                        fontWeight = FontWeight.Bold,
                    )
                }
                items(unmatchedFiles, key = { it.file.id }) { m ->
                    MappingRow(m.file.filename, "unmapped", dimmed = true)
                }
            }
        }

        Spacer(modifier = Modifier.height(12.dp))

        // Apply is disabled when no file has an episode number, so applyBulkSplit cannot be
        // triggered with nothing to create.
        com.welsaza.tv.ui.components.ButtonPrimary(
            text = "APPLY",
            onClick = onApply,
            modifier = Modifier.focusRequester(applyFocus),
            enabled = mappedFiles.isNotEmpty(),
        )
    }
}

@Composable
private fun MappingRow(
    filename: String,
    label: String,
    dimmed: Boolean = false,
) {
    // Dimmed rows use the same 50% white for filename and label. Normal rows use near-white for
    // the filename and the accent colour for the label.
    val baseColor = if (dimmed) Color.White.copy(alpha = 0.5f) else Color.White.copy(alpha = 0.9f)
    val labelColor = if (dimmed) Color.White.copy(alpha = 0.5f) else orange800
    androidx.compose.foundation.layout.Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .background(Color.White.copy(alpha = 0.05f), RoundedCornerShape(6.dp))
                .padding(horizontal = 8.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) lets the filename take only the space the label leaves free, so long names
        // are truncated with an ellipsis and the label is never pushed off the row.
        Text(
            filename,
            color = baseColor,
            style = MaterialTheme.typography.labelSmall,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f),
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(label, color = labelColor, style = MaterialTheme.typography.labelSmall)
    }
}

@Composable
private fun ApplyingContent() {
    // Holds no focusable element, so during Applying focus cannot move inside the panel.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            CircularProgressIndicator(modifier = Modifier.size(32.dp), color = orange800)
            Spacer(modifier = Modifier.height(12.dp))
            Text("Creating episodes…", color = Color.White.copy(alpha = 0.7f), style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * Fixed width before inner padding. With CONTENT_PADDING of 24 dp each side, content gets 272 dp.
 */
private val PANEL_WIDTH = 320.dp
private val CONTENT_PADDING = 24.dp
/**
 * Log tag for both focus-request failures in this panel.
 */
private const val TAG = "BulkReclassifyPanel"
