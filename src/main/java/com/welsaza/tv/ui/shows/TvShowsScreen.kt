/*
 * Collects load state, view type, show count, metadata language and continue-watching episodes
 * from ShowsViewModel, then renders a grid, a list or genre shelves. Focus is tracked by show id.
 * Each show gets a FocusRequester in a map rebuilt when the list changes, and focusedShowId drives
 * the backdrop and the list's poster. The view model's lastFocusedShowId and pendingFocusRestore
 * let focus return to a show after coming back from it. In the list layout, a map from sort letter
 * to first index ties the A–Z rail to the list: a focused letter scrolls the list, right from the
 * list focuses the letter at the top, and leaving the rail left moves focus back into the list.
 * ShowTitleRow and GridShowItemV2 render one list row and one grid tile.
 */
package com.welsaza.tv.ui.shows

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Tv
import androidx.compose.material.icons.rounded.Tv
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import com.welsaza.tv.data.LayoutViewType
import com.welsaza.tv.data.db.models.LogicalMediaItem
import com.welsaza.tv.ui.components.AlphaRail
import com.welsaza.tv.ui.components.EmptyTabState
import com.welsaza.tv.ui.components.LoadState
import com.welsaza.tv.ui.components.SkeletonGrid
import com.welsaza.tv.ui.components.ViewModePill
import com.welsaza.tv.ui.components.ButtonSecondary
import com.welsaza.tv.ui.components.containFullWidthListFocus
import com.welsaza.tv.ui.components.containGridEdgeFocus
import com.welsaza.tv.ui.components.safeRequestFocus
import com.welsaza.tv.ui.movies.GenreCarousel
import com.welsaza.tv.ui.movies.MoviesScreenBackdrop
import com.welsaza.tv.ui.theme.slate800
import com.welsaza.tv.util.LocalArtworkResolver
import com.welsaza.tv.util.librarySortLetter
import kotlinx.coroutines.launch

/** Shared by the grid and containGridEdgeFocus, so the edge-of-row math matches the columns. */
private const val GRID_COLUMNS = 7

/** Above this many shows the list gets its A–Z rail. */
private const val ALPHA_RAIL_MIN_ITEMS = 20

/**
 * The TV Shows tab: the shows the profile may watch as a list with an A–Z rail, a poster grid or
 * genre shelves. A show opens its seasons page.
 */
@Composable
fun TvShowsScreen(
    onShowClick: (Long) -> Unit,
    onHeaderFocusLeft: () -> Unit,
    isAnySourceConfigured: Boolean,
    onConnectSourceClick: () -> Unit,
    tvShowsViewModel: ShowsViewModel = hiltViewModel(),
) {
    val loadState by tvShowsViewModel.showsLoadState.collectAsState()
    val viewType by tvShowsViewModel.viewType.collectAsState()
    val totalShowCount by tvShowsViewModel.totalShowCount.collectAsState()
    val globalLang by tvShowsViewModel.preferredMetadataLanguage.collectAsState()
    val continueWatching by tvShowsViewModel.continueWatchingEpisodeByShowId.collectAsState()
    val artworkResolver = LocalArtworkResolver.current
    val focusManager = LocalFocusManager.current
    val scope = rememberCoroutineScope()

    // Any state other than Loaded gives an empty list, so the requester map and the focused show
    // are empty while loading or when there are no shows.
    val shows = (loadState as? LoadState.Loaded)?.items.orEmpty()
    // Seeded from the view model's last focused id, so coming back to the tab shows the same
    // backdrop before anything gains focus.
    val focusedShowId = remember { mutableStateOf(tvShowsViewModel.lastFocusedShowId) }
    // Rebuilt whenever shows changes, keyed by item id, so a requester is always looked up for a
    // show in the current list.
    val itemFocusRequesters = remember(shows) { shows.associate { it.item.id to FocusRequester() } }
    // Null when nothing has focus yet or the focused show has left the list, which clears the
    // backdrop and the list poster.
    val focusedShow = shows.firstOrNull { it.item.id == focusedShowId.value }
    val listRequester = remember { FocusRequester() }

    // Back from a show: focus returns to the show that was opened.
    LaunchedEffect(shows, viewType) {
        // The restore waits until shows are loaded and a non-carousel layout is shown, because
        // only the list and grid attach these requesters. The flag is cleared before focusing, so
        // the restore happens once per return.
        if (tvShowsViewModel.pendingFocusRestore && shows.isNotEmpty() && viewType != LayoutViewType.CAROUSEL) {
            tvShowsViewModel.pendingFocusRestore = false
            tvShowsViewModel.lastFocusedShowId?.let { itemFocusRequesters[it]?.safeRequestFocus() }
        }
    }

    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        MoviesScreenBackdrop(focusedShow?.let { artworkResolver.resolveBackdrop(it, it.isAvailable) })
        Column(modifier = Modifier.fillMaxSize().padding(start = 24.dp, top = 72.dp, end = 24.dp, bottom = 24.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = 12.dp, bottom = 24.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column {
                    Text(
                        text = "TV Shows",
                        color = Color.White,
                        style = MaterialTheme.typography.headlineMedium,
                        fontWeight = FontWeight.Bold,
                    )
                    Text(text = "$totalShowCount shows", color = Color.Gray, style = MaterialTheme.typography.bodySmall)
                }
                // Left past the first pill hands focus back to the nav bar.
                Box(modifier = Modifier.onKeyEvent { event ->
                    if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionLeft) {
                        // moveFocus returns false when nothing focusable lies to the left, and
                        // only then is focus handed to the navigation bar. Left is consumed either
                        // way, so the default left handling does not run as well.
                        if (!focusManager.moveFocus(FocusDirection.Left)) onHeaderFocusLeft()
                        true
                    } else false
                }) {
                    ViewModePill(
                        currentViewType = viewType,
                        onListClick = { tvShowsViewModel.setViewType(LayoutViewType.LIST) },
                        onGridClick = { tvShowsViewModel.setViewType(LayoutViewType.GRID) },
                        listRequester = listRequester,
                        showCarousel = true,
                        onCarouselClick = { tvShowsViewModel.setViewType(LayoutViewType.CAROUSEL) },
                    )
                }
            }
            when (loadState) {
                // The skeleton uses the same column count, so the placeholders line up with the
                // grid that replaces them.
                LoadState.Loading -> SkeletonGrid(columns = GRID_COLUMNS, showHeader = false, topPadding = 0.dp)
                LoadState.Empty -> EmptyTabState(
                    title = "No TV shows yet",
                    subtitle = if (isAnySourceConfigured) "Your connected sources don't have any shows right now."
                    else "You haven't connected a source yet.",
                    icon = Icons.Outlined.Tv,
                ) {
                    // The connect button appears only when no source is configured; otherwise the
                    // subtitle alone explains the empty tab.
                    if (!isAnySourceConfigured) ButtonSecondary(text = "Connect a source", onClick = onConnectSourceClick)
                }
                is LoadState.Loaded -> when (viewType) {
                    LayoutViewType.GRID -> {
                        // An id-to-position map for containGridEdgeFocus. A focused id missing
                        // from the list maps to -1.
                        val indexById = remember(shows) { shows.withIndex().associate { (i, it) -> it.item.id to i } }
                        // GRID_COLUMNS feeds both GridCells.Fixed and containGridEdgeFocus.
                        // Changing only one of them would make the edge checks point at the wrong
                        // cells.
                        LazyVerticalGrid(
                            columns = GridCells.Fixed(GRID_COLUMNS),
                            modifier = Modifier.fillMaxSize().containGridEdgeFocus(
                                focusedIndex = { indexById[focusedShowId.value] ?: -1 },
                                columns = GRID_COLUMNS,
                                lastIndex = { shows.lastIndex },
                            ),
                            verticalArrangement = Arrangement.spacedBy(16.dp),
                            horizontalArrangement = Arrangement.spacedBy(16.dp),
                        ) {
                            val content = GridItemContent(shows, itemFocusRequesters, tvShowsViewModel, onShowClick, focusedShowId)
                            // Keys are item ids, so focus and scroll position follow a show when
                            // the list reorders.
                            items(count = shows.size, key = ShowKey({ it.item.id }, shows), contentType = ShowLabel(shows)) { index ->
                                content(this, index)
                            }
                        }
                    }
                    LayoutViewType.LIST -> {
                        val listState = rememberLazyListState()
                        // Index of the first show for each sort letter.
                        val letterToIndexMap = remember(shows, globalLang) {
                            // mapIndexedNotNull drops shows with no sort letter, and distinctBy
                            // keeps the first index per letter. For example, letters A, A, B at
                            // positions 0, 1, 2 give A→0 and B→2.
                            shows.mapIndexedNotNull { index, show -> show.sortLetter(globalLang)?.let { it to index } }
                                .distinctBy { it.first }
                                .toMap()
                        }
                        // The rail lists only letters that occur, in Char order, and each letter
                        // gets its own requester.
                        val alphabet = remember(letterToIndexMap) { letterToIndexMap.keys.sorted() }
                        val railRequesters = remember(alphabet) { alphabet.associateWith { FocusRequester() } }
                        // derivedStateOf reads the first visible index, so scrolling recomputes
                        // the letter but recomposes readers only when the letter itself changes.
                        val currentLetter by remember(shows, globalLang) {
                            derivedStateOf { shows.getOrNull(listState.firstVisibleItemIndex)?.sortLetter(globalLang) }
                        }
                        // The comparison is strict: 20 shows get no rail and 21 do.
                        val showRail = shows.size > ALPHA_RAIL_MIN_ITEMS
                        Row(modifier = Modifier.fillMaxSize()) {
                            Box(Modifier.weight(0.35f).fillMaxHeight(), contentAlignment = Alignment.CenterStart) {
                                if (focusedShow != null) {
                                    AsyncImage(
                                        model = artworkResolver.resolvePoster(focusedShow, focusedShow.isAvailable),
                                        contentDescription = null,
                                        modifier = Modifier.fillMaxHeight().aspectRatio(2f / 3f).clip(RoundedCornerShape(8.dp)),
                                        contentScale = ContentScale.Crop,
                                    )
                                }
                            }
                            // Right from the list focuses the rail letter for the top visible
                            // show. It reports false, leaving the key unhandled, when there is no
                            // rail, no letter, or no requester for that letter.
                            Row(
                                modifier = Modifier.weight(0.65f).fillMaxHeight().containFullWidthListFocus(onRight = {
                                    if (showRail) currentLetter?.let { railRequesters[it] }?.safeRequestFocus() ?: false else false
                                }),
                            ) {
                                // The same listState is read for currentLetter and driven by the
                                // rail, so the rail and the list stay in step.
                                LazyColumn(state = listState, modifier = Modifier.weight(1f).fillMaxHeight()) {
                                    itemsIndexed(shows, key = { _, show -> show.item.id }) { index, show ->
                                        ShowTitleRow(
                                            show = show,
                                            episode = continueWatching[show.item.id],
                                            modifier = Modifier
                                                .padding(top = if (index == 0) 0.dp else 6.dp)
                                                .fillMaxWidth()
                                                .focusRequester(itemFocusRequesters[show.item.id] ?: FocusRequester()),
                                            onClick = RestoreFocusAndOpenShow(tvShowsViewModel, onShowClick, show),
                                            onFocused = FocusShowAction(show, tvShowsViewModel, focusedShowId),
                                        )
                                    }
                                }
                                if (showRail) {
                                    AlphaRail(
                                        alphabet = alphabet,
                                        focusRequesters = railRequesters,
                                        currentLetterFromMainList = currentLetter,
                                        onLetterFocused = { letter -> scope.launch { scrollToLetter(letterToIndexMap, letter, listState) } },
                                        onFocusExitLeft = { letter ->
                                            requestFocusOnLastLetter(letterToIndexMap, letter, listState, shows, itemFocusRequesters)
                                        },
                                    )
                                }
                            }
                        }
                    }
                    // The carousel gets the view model directly. Up from it goes to listRequester,
                    // which is attached through the view mode pill.
                    LayoutViewType.CAROUSEL -> GenreCarousel(
                        viewModel = tvShowsViewModel,
                        onItemClick = { onShowClick(it.item.id) },
                        onFocusUp = { listRequester.safeRequestFocus() },
                    )
                }
            }
        }
    }
}

/** The show's sort letter under the same language rules as the library sort. */
private fun LogicalMediaItem.sortLetter(globalLang: String?): Char? = librarySortLetter(
    title = metadata?.title.orEmpty(),
    originalTitle = metadata?.originalTitle,
    language = metadata?.usedMetadataLanguage ?: metadata?.preferredMetadataLanguage,
    fallbackLanguage = globalLang,
)

/** One title row: white while focused; the episode to continue is named on the right. */
@Composable
private fun ShowTitleRow(
    show: LogicalMediaItem,
    episode: LogicalMediaItem?,
    modifier: Modifier,
    onClick: () -> Unit,
    onFocused: () -> Unit,
) {
    // The flag is kept per row to swap the text colours against the white focus fill.
    var isFocused by remember { mutableStateOf(false) }
    Row(
        modifier = modifier
            .onFocusChanged {
                isFocused = it.isFocused
                if (it.isFocused) onFocused()
            }
            .clip(RoundedCornerShape(6.dp))
            .background(if (isFocused) Color.White else Color.Transparent)
            .clickable(onClick = onClick)
            .focusable()
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = show.metadata?.title ?: "Unknown",
            color = if (isFocused) Color.Black else Color.White.copy(alpha = 0.9f),
            fontSize = 14.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f),
        )
        // For example, a continue episode at season 2, episode 5 shows "S2 E5" without padding.
        // Without both numbers the release year shows, or nothing if the year is missing.
        val season = episode?.item?.seasonNumber
        val number = episode?.item?.episodeNumber
        Text(
            text = if (season != null && number != null) "S$season E$number" else "${show.metadata?.releaseYear ?: ""}",
            color = if (isFocused) Color.Black.copy(alpha = 0.7f) else Color.White.copy(alpha = 0.6f),
            fontSize = 12.sp,
        )
    }
}

/** A 2:3 show tile: slate placeholder with a TV icon, the resolved poster over it. */
@Composable
fun GridShowItemV2(
    item: LogicalMediaItem,
    onClick: () -> Unit,
    onFocus: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val artworkResolver = LocalArtworkResolver.current
    var isFocused by remember { mutableStateOf(false) }
    // The tile is 2:3 and takes its column's width. It is clipped before the border, and the
    // border turns white only while the tile is focused.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .aspectRatio(2f / 3f)
            .onFocusChanged {
                isFocused = it.isFocused
                if (it.isFocused) onFocus()
            }
            .clip(RoundedCornerShape(8.dp))
            .border(2.dp, if (isFocused) Color.White else Color.Transparent, RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
            .focusable()
    ) {
        // This placeholder lies underneath the poster, so the icon stays visible while the poster
        // loads or when no image is drawn.
        Box(
            modifier = Modifier.fillMaxSize().padding(4.dp).clip(RoundedCornerShape(4.dp)).background(slate800),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Icons.Rounded.Tv,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = Color.White.copy(alpha = 0.2f),
            )
        }
        // Unavailable shows draw their poster at half opacity; the placeholder beneath keeps its
        // own faint tint.
        AsyncImage(
            model = artworkResolver.resolvePoster(item, item.isAvailable),
            contentDescription = item.metadata?.title ?: "Unknown",
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .fillMaxSize()
                .padding(4.dp)
                .clip(RoundedCornerShape(4.dp))
                .then(if (!item.isAvailable) Modifier.alpha(0.5f) else Modifier),
        )
    }
}
