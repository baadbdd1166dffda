/*
 * A TV side panel for correcting an item's metadata: the user searches TMDb for a movie or show,
 * and for a show can then pick a specific episode. MetadataOverridePanel draws only what the
 * MetadataOverrideViewModel flows hold. The mode flow switches between Search (query field,
 * movie/show filter, result list) and the episode picker (season pills over an episode list).
 * Query edits, filter changes, selections and Back go straight to the view model, and its
 * onSuccess and onShowFixSuccess event flows are relayed to the caller's callbacks. After each
 * mode change focus is moved into the panel on a delay and then kept inside it, while the two row
 * composables only render one result or episode and recolour their text on focus.
 */
package com.welsaza.tv.ui.details

import android.util.Log
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.horizontalScroll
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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import com.welsaza.tv.ui.components.Pill
import com.welsaza.tv.ui.components.PillWrapper
import com.welsaza.tv.ui.components.primaryClickable
import com.welsaza.tv.ui.theme.orange800
import com.welsaza.tv.ui.theme.slate700
import com.welsaza.tv.ui.theme.slate950
import kotlinx.coroutines.delay

/**
 * Used only as the log tag for the warnings written when a focus request fails.
 */
private const val TAG = "MetadataOverridePanel"

/**
 * The panel is driven by view model state plus one local season choice. initialFocusRequester is
 * attached to the search field and is requested whenever the panel is in Search mode.
 * onShowFixSuccess receives each Long emitted by the view model's onShowFixSuccess flow.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun MetadataOverridePanel(
    modifier: Modifier = Modifier,
    initialFocusRequester: FocusRequester,
    onSuccess: () -> Unit = {},
    onShowFixSuccess: (Long) -> Unit = {},
    viewModel: MetadataOverrideViewModel = hiltViewModel(),
) {
    // Each collectAsState subscribes for the panel's lifetime, and any new value recomposes it;
    // mode alone decides which of the two layouts below is drawn.
    val searchQuery by viewModel.searchQuery.collectAsState()
    val searchResults by viewModel.searchResults.collectAsState()
    val isSearching by viewModel.isSearching.collectAsState()
    val searchFilter by viewModel.searchFilter.collectAsState()
    val itemType by viewModel.itemType.collectAsState()
    val mode by viewModel.mode.collectAsState()
    val selectedShow by viewModel.selectedShow.collectAsState()
    val episodeRows by viewModel.episodeRows.collectAsState()
    val isLoadingEpisodes by viewModel.isLoadingEpisodes.collectAsState()

    // Track search input focus
    var isInputFocused by remember { mutableStateOf(false) }

    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current

    // Each event flow needs its own effect, because collect suspends for as long as the flow stays
    // open, so a second collect in the same coroutine would never start.
    LaunchedEffect(Unit) {
        viewModel.onSuccess.collect { onSuccess() }
    }
    LaunchedEffect(Unit) {
        viewModel.onShowFixSuccess.collect { onShowFixSuccess(it) }
    }

    // Derive distinct season numbers from flattened rows
    val seasons = remember(episodeRows) {
        // Only SeasonHeader rows count here, and distinct keeps first-seen order, so headers for
        // seasons 1, 2, 2, 0 yield [1, 2, 0].
        episodeRows
            .filterIsInstance<EpisodePickerRow.SeasonHeader>()
            .map { it.seasonNumber }
            .distinct()
    }
    // Keyed on seasons, so when a new set of rows arrives the choice resets to the first season;
    // with no seasons it falls back to 0, and then only EpisodeRows with season 0 would be listed.
    var selectedSeason by remember(seasons) {
        mutableStateOf(seasons.firstOrNull() ?: 0)
    }

    // Focus target for the selected season pill.
    val seasonPillFocusRequester = remember { FocusRequester() }

    // After a short delay, move focus to the season pills (episode picker) or the search input.
    LaunchedEffect(mode, seasons, isLoadingEpisodes) {
        // The effect restarts on every change of mode, seasons or loading flag, cancelling any
        // pending delay. While episodes are still loading nothing is requested; the effect runs
        // again once loading ends. Seasons must be non-empty because the requester is only
        // attached to the selected season pill.
        if (mode is OverridePanelMode.EpisodePicker && !isLoadingEpisodes && seasons.isNotEmpty()) {
            // Gives the season pills time to be composed and attached before focus is requested.
            delay(250)
            try {
                seasonPillFocusRequester.requestFocus()
            } catch (e: Exception) {
                Log.w(TAG, "Failed to focus season pill: ${e.message}")
            }
        } else if (mode is OverridePanelMode.Search) {
            // The search field gets a longer wait before its first focus request.
            delay(350)
            // Retry once on failure.
            try {
                initialFocusRequester.requestFocus()
            } catch (e: Exception) {
                Log.w(TAG, "First requestFocus on search input failed (${e.message}); retrying")
                // One retry 150 ms later, so focus is attempted at most twice, within about 500 ms
                // of the trigger; a second failure is only logged.
                delay(150)
                try {
                    initialFocusRequester.requestFocus()
                } catch (e2: Exception) {
                    Log.w(TAG, "Retry requestFocus on search input also failed: ${e2.message}")
                }
            }
        }
    }

    // Back returns to search while in the episode picker
    BackHandler(enabled = mode is OverridePanelMode.EpisodePicker) {
        // Enabled only in the picker, so in Search mode Back is left to whatever other handlers or
        // the activity would do with it.
        viewModel.goBackToSearch()
    }

    // The outer padding sits outside the clipped background as a margin, and the last padding
    // insets the content 24 dp inside it. With exit cancelled on the focus group, D-pad moves that
    // would leave the panel go nowhere, so focus stays within its 320 dp column.
    Box(
        modifier =
            modifier
                .padding(top = 16.dp, end = 16.dp, bottom = 16.dp)
                .fillMaxHeight()
                .width(320.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(slate950)
                .clickable(enabled = false) {}
                // Keep focus inside the panel.
                .focusProperties { exit = { FocusRequester.Cancel } }
                .focusGroup()
                .padding(24.dp),
    ) {
        Column {
            Text(
                text = if (mode is OverridePanelMode.EpisodePicker) "Select Episode" else "Fix Metadata",
                color = Color.White,
                style = MaterialTheme.typography.bodyLarge,
                modifier = Modifier.padding(bottom = 4.dp),
            )
            // In the picker the subtitle is the chosen show's name, or an empty string while
            // selectedShow is null.
            Text(
                text = if (mode is OverridePanelMode.EpisodePicker) {
                    selectedShow?.name ?: ""
                } else {
                    "Search for the correct movie or show on TMDb"
                },
                color = Color.White.copy(alpha = 0.7f),
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.padding(bottom = 16.dp),
            )

            // Only Search gets the search layout; any other mode falls to the episode picker
            // branch below.
            if (mode is OverridePanelMode.Search) {
                // Search Input Box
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
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            imageVector = Icons.Default.Search,
                            contentDescription = "Search Icon",
                            modifier = Modifier.size(20.dp),
                            tint = Color.White.copy(alpha = 0.6f),
                        )
                        Spacer(Modifier.width(12.dp))
                        // The field shows searchQuery from the view model, so typed text appears
                        // only once the view model updates that flow, with any newline stripped
                        // first. The IME Search action only hides the keyboard and does not itself
                        // send anything to the view model.
                        BasicTextField(
                            value = searchQuery,
                            onValueChange = { newText ->
                                val sanitized = newText.replace("\n", "")
                                viewModel.onSearchQueryChanged(sanitized)
                            },
                            modifier =
                                Modifier
                                    .fillMaxWidth()
                                    .focusRequester(initialFocusRequester)
                                    .onFocusChanged { isInputFocused = it.isFocused }
                                    .onPreviewKeyEvent { keyEvent ->
                                        if (keyEvent.type == KeyEventType.KeyDown &&
                                            keyEvent.key == Key.DirectionDown
                                        ) {
                                            // Allow pressing Down from search input to navigate results
                                            focusManager.moveFocus(FocusDirection.Down)
                                            // Consuming the Down key keeps the text field from
                                            // also handling it after focus has moved to the
                                            // results.
                                            true
                                        } else {
                                            // Every other key, and Down key-up events, pass
                                            // through to the field.
                                            false
                                        }
                                    },
                            textStyle =
                                TextStyle(
                                    color = Color.White,
                                    fontSize = 16.sp,
                                ),
                            keyboardOptions =
                                KeyboardOptions(
                                    imeAction = ImeAction.Search,
                                ),
                            keyboardActions =
                                KeyboardActions(
                                    onSearch = {
                                        keyboardController?.hide()
                                    },
                                ),
                            singleLine = true,
                            cursorBrush = SolidColor(Color.White),
                            decorationBox = { innerTextField ->
                                if (searchQuery.isEmpty()) {
                                    // Placeholder drawn in the decoration box just before the
                                    // inner field, and only while the query is empty.
                                    Text(
                                        text = "Search a title or TMDB id...",
                                        style =
                                            TextStyle(
                                                color = Color.White.copy(alpha = 0.4f),
                                                fontSize = 16.sp,
                                            ),
                                    )
                                }
                                innerTextField()
                            },
                        )
                    }
                }

                Spacer(Modifier.height(16.dp))

                // Movie/show search filter, hidden for TV show items.
                if (itemType != OverrideItemType.TV_SHOW) {
                    // The movie/show choice is only offered when itemType is not TV_SHOW; the two
                    // weighted pills split the row's width evenly.
                    PillWrapper {
                        Pill(
                            label = "Movie",
                            selected = searchFilter == OverrideItemType.MOVIE,
                            onClick = {
                                viewModel.onSearchFilterChanged(OverrideItemType.MOVIE)
                            },
                            modifier = Modifier.weight(1f),
                        )
                        // Any filter other than MOVIE lights this pill, so a TV_SHOW filter also
                        // shows as Show, while clicking it always sends EPISODE.
                        Pill(
                            label = "Show",
                            selected = searchFilter != OverrideItemType.MOVIE,
                            onClick = {
                                viewModel.onSearchFilterChanged(OverrideItemType.EPISODE)
                            },
                            modifier = Modifier.weight(1f),
                        )
                    }
                    Spacer(Modifier.height(12.dp))
                }

                // Results
                if (isSearching) {
                    // While a search runs, the spinner replaces the list entirely, so earlier
                    // results are not shown until isSearching turns false.
                    Box(
                        modifier = Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.Center,
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(24.dp),
                            color = orange800,
                        )
                    }
                } else {
                    // As the last child of the column, the list takes the height left below the
                    // field and filter.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(horizontal = 0.dp, vertical = 8.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        // The index is ignored and no keys are given, so rows are tracked by
                        // position in searchResults.
                        itemsIndexed(searchResults) { _, result ->
                            TmdbSearchResultItem(
                                result = result,
                                onClick = {
                                    viewModel.onResultSelected(result)
                                },
                            )
                        }
                    }
                }
            } else {
                // EpisodePicker shelf
                if (isLoadingEpisodes) {
                    // Spinner in place of pills and episodes until the episode rows finish
                    // loading.
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center,
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(24.dp),
                            color = orange800,
                        )
                    }
                } else {
                    // Horizontally scrolling season pills
                    PillWrapper(
                        modifier = Modifier.horizontalScroll(rememberScrollState()),
                    ) {
                        // Only the selected pill carries seasonPillFocusRequester; with seasons
                        // [1, 2, 3] and season 2 selected, "Season 2" is the pill the delayed
                        // effect focuses. Clicking another pill moves the requester to it on the
                        // next recomposition.
                        seasons.forEach { season ->
                            val isSelected = season == selectedSeason
                            Pill(
                                label = "Season $season",
                                selected = isSelected,
                                onClick = { selectedSeason = season },
                                modifier = if (isSelected) {
                                    Modifier.focusRequester(seasonPillFocusRequester)
                                } else {
                                    Modifier
                                },
                            )
                        }
                    }

                    // Gap between the season pills and the episode list.
                    Spacer(Modifier.height(12.dp))

                    // Episode list (filtered by selected season)
                    val visibleEpisodes = episodeRows
                        .filterIsInstance<EpisodePickerRow.EpisodeRow>()
                        .filter { it.seasonNumber == selectedSeason }

                    // Rebuilt from visibleEpisodes on each recomposition: with season 2 selected
                    // only EpisodeRows whose seasonNumber is 2 appear, and header rows are dropped
                    // because the pills stand in for them.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(horizontal = 0.dp, vertical = 8.dp),
                    ) {
                        // Selecting a row hands that EpisodeRow to the view model.
                        itemsIndexed(visibleEpisodes) { _, row ->
                            EpisodePickerItem(
                                row = row,
                                onClick = { viewModel.onEpisodeSelected(row) },
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Renders one episode as a full-width clickable row through primaryClickable with an 8 dp rounded
 * shape. The label is "E" plus the episode number, a colon and the title, so episode 3 titled
 * "Pilot" reads "E3: Pilot". It is cut to one line with an ellipsis, and the text turns black
 * while the row has focus and white otherwise.
 */
@Composable
fun EpisodePickerItem(
    row: EpisodePickerRow.EpisodeRow,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Focus state is local to each row and is updated from onFocusChanged.
    var isFocused by remember { mutableStateOf(false) }
    Box(
        modifier =
            modifier
                .fillMaxWidth()
                .onFocusChanged { isFocused = it.isFocused }
                .primaryClickable(
                    shape = RoundedCornerShape(8.dp),
                    onClick = onClick,
                )
                .padding(horizontal = 12.dp, vertical = 8.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Column {
            Text(
                text = "E${row.episodeNumber}: ${row.title}",
                color = if (isFocused) Color.Black else Color.White,
                style = MaterialTheme.typography.bodyMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * Renders one search result as a clickable row: a 40 dp wide poster at 2:3, which is 60 dp tall,
 * cropped to fill, then the title and an optional release year. While the row is focused both
 * texts turn black, with the year kept at 60% alpha. The slate background shows under the poster
 * area whenever no image is drawn.
 */
@Composable
fun TmdbSearchResultItem(
    result: TmdbSearchResult,
    onClick: () -> Unit,
) {
    // Text turns black while the row is focused
    var isFocused by remember { mutableStateOf(false) }
    // Shared by title and year so both switch colour together on focus.
    val textColor = if (isFocused) Color.Black else Color.White
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .onFocusChanged { isFocused = it.isFocused }
                .primaryClickable(
                    shape = RoundedCornerShape(8.dp),
                    onClick = onClick,
                ).padding(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AsyncImage(
            model = result.posterUrl,
            contentDescription = null,
            modifier =
                Modifier
                    .width(40.dp)
                    .aspectRatio(2f / 3f)
                    .clip(RoundedCornerShape(4.dp))
                    .background(slate700),
            contentScale = ContentScale.Crop,
        )
        Spacer(Modifier.width(12.dp))
        // The weight gives the text the width left after poster and spacer, so a long title is cut
        // with an ellipsis instead of pushing the row wider.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = result.title,
                color = textColor,
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // A null or empty year is skipped entirely, and the !! below relies on this check.
            if (!result.releaseYear.isNullOrEmpty()) {
                Text(
                    text = result.releaseYear!!,
                    color = textColor.copy(alpha = 0.6f),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}
