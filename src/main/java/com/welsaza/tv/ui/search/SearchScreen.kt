/*
 * Shows a two-pane search page: a text input on the left and a grid of matching library items on
 * the right. Each keystroke is forwarded to the view model, and the query and result flows it
 * exposes are collected back into state that drives both panes. The grid appears only when the
 * trimmed query has at least two characters. Each result card reports when it gains focus, and its
 * id is mapped back to a grid index for the edge-focus handling. Clicking a card hides the
 * keyboard and passes the item's id and type to the caller.
 */
package com.welsaza.tv.ui.search

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.rounded.Movie
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.data.db.models.LogicalMediaItem
import com.welsaza.tv.ui.components.containGridEdgeFocus
import com.welsaza.tv.ui.theme.slate700

@Composable
fun SearchScreen(
    onItemClick: (Long, MediaItemType) -> Unit,
    model: SearchViewModel = hiltViewModel(),
) {
    // The text field's value is this collected query, so the field shows whatever the model emits
    // back after onSearchQueryChanged, not a separate local copy.
    val searchQuery by model.searchQuery.collectAsStateWithLifecycle()
    val searchResults by model.searchResults.collectAsStateWithLifecycle()

    val focusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current
    val gridState = rememberLazyGridState()
    // Saved with rememberSaveable so that when the screen's state is restored, the one-time
    // autofocus below is not repeated.
    var hasFocusedInput by rememberSaveable { mutableStateOf(false) }
    // Plain remember is enough here because this flag only colours the input's border and is
    // refreshed by onFocusChanged.
    var isInputFocused by remember { mutableStateOf(false) }
    // Stores the id rather than the index, so it still names the same card when the result list is
    // reordered; itemIndexById turns it into a position.
    var focusedItemId by remember { mutableStateOf<Long?>(null) }

    // Rebuilt whenever the result list changes. For example, ids [10, 7, 3] map to {10=0, 7=1,
    // 3=2}. An id that is no longer in the results has no entry, so the focused index becomes -1.
    val itemIndexById =
        remember(searchResults) {
            searchResults.mapIndexed { index, item -> item.item.id to index }.toMap()
        }

    // Focus the search input once on first entry.
    LaunchedEffect(Unit) {
        // The flag is checked before requesting focus, so only the first composition with unset
        // saved state moves focus to the input.
        if (!hasFocusedInput) {
            focusRequester.requestFocus()
            hasFocusedInput = true
        }
    }

    Row(
        modifier =
            Modifier
                .fillMaxSize()
                .background(Color.Black)
                .padding(top = 32.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Left: Search Input
        Column(
            modifier = Modifier.fillMaxHeight().weight(1f).padding(horizontal = 32.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // A pill-shaped container whose border turns white only while the text field inside it
            // has focus.
            Box(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .background(slate700, RoundedCornerShape(48.dp))
                        .border(2.dp, if (isInputFocused) Color.White else Color.Transparent, RoundedCornerShape(48.dp))
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                contentAlignment = Alignment.CenterStart,
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        imageVector = Icons.Default.Search,
                        contentDescription = "Search Icon",
                        modifier = Modifier.size(20.dp),
                        tint = Color.White.copy(alpha = 0.6f),
                    )

                    Spacer(modifier = Modifier.width(12.dp))

                    // The Search IME action only hides the keyboard. Results follow each query
                    // change through onValueChange, not a submit step.
                    BasicTextField(
                        value = searchQuery,
                        onValueChange = { model.onSearchQueryChanged(it) },
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                .focusRequester(focusRequester)
                                .onFocusChanged { state ->
                                    isInputFocused = state.isFocused
                                },
                        textStyle = TextStyle(color = Color.White, fontSize = 16.sp),
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                        keyboardActions =
                            KeyboardActions(
                                onSearch = { keyboardController?.hide() },
                            ),
                        singleLine = true,
                        cursorBrush = SolidColor(Color.White),
                        decorationBox = { innerTextField ->
                            if (searchQuery.isEmpty()) {
                                // The placeholder is drawn only while the query is empty and sits
                                // under innerTextField, so the cursor still shows on top of it.
                                Text(
                                    "Search...",
                                    style = TextStyle(color = Color.White.copy(alpha = 0.4f), fontSize = 16.sp),
                                )
                            }
                            innerTextField()
                        },
                    )
                }
            }
        }

        // Right: Results Grid
        Column(
            modifier = Modifier.fillMaxHeight().weight(1.5f).padding(end = 48.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The query is trimmed before its length is checked. " a " trims to length 1 and shows
            // the prompt. "ab " trims to length 2 and shows the grid. An empty result list at that
            // point shows "No results found".
            if (searchQuery.isNotBlank() && searchQuery.trim().length >= 2) {
                Text(
                    text = if (searchResults.isEmpty()) "No results found" else "${searchResults.size} results",
                    modifier = Modifier.padding(bottom = 16.dp),
                    color = Color.White.copy(alpha = 0.6f),
                    style = MaterialTheme.typography.bodyMedium,
                )
                // The edge-focus modifier gets lambdas, so it reads the focused index and last
                // index at the time of each focus event. With no results, lastIndex is -1, and
                // with no focused card the index is -1.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(GRID_COLUMNS),
                    modifier =
                        Modifier
                            .fillMaxSize()
                            .containGridEdgeFocus(
                                focusedIndex = { focusedItemId?.let { itemIndexById[it] } ?: -1 },
                                columns = GRID_COLUMNS,
                                lastIndex = { searchResults.lastIndex },
                                false,
                            ),
                    state = gridState,
                    contentPadding = PaddingValues(bottom = 32.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    // The item id is used as the key, so ids must be unique within the results,
                    // because lazy grids reject duplicate keys. Keying by id also keeps each
                    // card's remembered state attached to its item when the list changes. Using
                    // the media type as the content type lets the grid reuse cells only between
                    // items of the same type.
                    items(
                        searchResults,
                        key = { it.item.id },
                        contentType = { it.item.type },
                    ) { item ->
                        SearchResultItem(
                            item = item,
                            onClick = {
                                keyboardController?.hide()
                                onItemClick(item.item.id, item.item.type)
                            },
                            onFocus = { focusedItemId = item.item.id },
                        )
                    }
                }
            } else {
                // Shown whenever the trimmed query is shorter than two characters, including when
                // it is empty.
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = "Start typing to search your library",
                        color = Color.White.copy(alpha = 0.4f),
                        style = MaterialTheme.typography.bodyLarge,
                    )
                }
            }
        }
    }
}

/**
 * Draws one poster card at a 2:3 ratio. The card scales down while pressed, has a white border
 * while focused, and calls onFocus each time it gains focus.
 */
@Composable
fun SearchResultItem(
    item: LogicalMediaItem,
    onClick: () -> Unit,
    onFocus: () -> Unit = {},
) {
    // Local focus flag used only for the border. The screen tracks which card is focused
    // separately, through onFocus.
    var isFocused by remember { mutableStateOf(false) }
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()

    // Animates between 1.0 and 0.95 as the press state from the shared interaction source changes.
    val scale by animateFloatAsState(targetValue = if (isPressed) 0.95f else 1.0f, label = "scale")

    val metadata = item.metadata
    // Show the poster; episodes prefer their thumbnail and fall back to the poster
    val remoteThumbUrl =
        if (item.item.type == MediaItemType.EPISODE) {
            // Episodes use their thumbnail and fall back to the poster. Other types use the poster
            // only. With no metadata the image model is null.
            metadata?.remoteThumbUrl ?: metadata?.remotePosterUrl
        } else {
            metadata?.remotePosterUrl
        }

    // Scale is applied first, so the border and content shrink together. onFocusChanged comes
    // before clickable and focusable in the chain, so it receives their focus changes.
    Box(
        modifier =
            Modifier.fillMaxWidth()
                .aspectRatio(2f / 3f)
                .scale(scale)
                .onFocusChanged {
                    isFocused = it.isFocused
                    // Reports focus only on gain, so the screen keeps the last focused card's id
                    // after focus moves back to the input.
                    if (it.isFocused) onFocus()
                }
                .clip(RoundedCornerShape(8.dp))
                .border(2.dp, if (isFocused) Color.White else Color.Transparent, RoundedCornerShape(8.dp))
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = onClick,
                )
                .focusable(),
        contentAlignment = Alignment.TopStart,
    ) {
        // Fallback icon
        Box(
            modifier = Modifier.fillMaxSize().padding(4.dp).clip(RoundedCornerShape(4.dp)).background(slate700),
            contentAlignment = Alignment.Center,
        ) {
            // The fallback icon is drawn first, and AsyncImage is stacked over it in the Box. The
            // icon stays visible while the image loads, when the URL is null, or when the load
            // fails.
            Icon(
                imageVector = Icons.Rounded.Movie,
                contentDescription = null,
                modifier = Modifier.size(32.dp),
                tint = Color.White.copy(alpha = 0.2f),
            )
        }

        // Actual thumbnail on top
        AsyncImage(
            model = remoteThumbUrl,
            contentDescription = metadata?.title ?: "Unknown",
            modifier = Modifier.fillMaxSize().padding(4.dp).clip(RoundedCornerShape(4.dp)),
            contentScale = ContentScale.Crop,
        )
    }
}

/**
 * The same column count is used for the grid cells and for containGridEdgeFocus, so both map
 * indices to rows the same way. For example, index 5 falls in row 1, column 1.
 */
private const val GRID_COLUMNS = 4
