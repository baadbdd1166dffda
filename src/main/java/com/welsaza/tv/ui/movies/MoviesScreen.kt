/*
 * Builds the Movies tab from MoviesViewModel flows: the load state picks a skeleton, an empty
 * notice or content, and the view type picks a poster grid, a title list or the genre carousel. A
 * focused-item key, seeded from the view model and updated by focus callbacks, drives the
 * backdrop, the list poster and grid edge handling. Per-item FocusRequesters keyed by focusKey let
 * the pendingFocusRestore flag refocus the opened item on return. The list pairs a LazyColumn with
 * an A–Z rail through a map from letter to first row index; scrolling and the focus hand-back run
 * in the screen's coroutine scope.
 */
package com.welsaza.tv.ui.movies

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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Movie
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
import com.welsaza.tv.ui.components.AlphaRail
import com.welsaza.tv.ui.components.EmptyTabState
import com.welsaza.tv.ui.components.LoadState
import com.welsaza.tv.ui.components.SkeletonGrid
import com.welsaza.tv.ui.components.ViewModePill
import com.welsaza.tv.ui.components.containFullWidthListFocus
import com.welsaza.tv.ui.components.containGridEdgeFocus
import com.welsaza.tv.ui.components.safeRequestFocus
import com.welsaza.tv.ui.theme.slate700
import com.welsaza.tv.util.LocalArtworkResolver
import kotlinx.coroutines.launch

/** Shared by the grid and containGridEdgeFocus, so the edge-of-row math matches the columns. */
private const val GRID_COLUMNS = 7

/** Above this many items the list gets its A–Z rail. */
private const val ALPHA_RAIL_MIN_ITEMS = 20

/** Focus key of a row, in the "mv_"/"col_" form restoreFocus and ItemsGridContent use. */
internal fun MovieLibraryItem.focusKey(): String = when (this) {
    is MovieLibraryItem.Movie -> "mv_${item.item.id}"
    is MovieLibraryItem.Collection -> "col_${entity.id}"
}

/**
 * The Movies tab: all movies (collections grouped when the user chose so) as a list with an A–Z
 * rail, a poster grid or genre shelves. A movie opens its details, a collection tile its page.
 */
@Composable
fun MoviesScreen(
    onMovieClick: (Long) -> Unit,
    onCollectionClick: (Long) -> Unit,
    onHeaderFocusLeft: () -> Unit,
    isAnySourceConfigured: Boolean,
    onConnectSourceClick: () -> Unit,
    model: MoviesViewModel = hiltViewModel(),
) {
    val loadState by model.moviesLoadState.collectAsState()
    val viewType by model.viewType.collectAsState()
    val totalMovieCount by model.totalMovieCount.collectAsState()
    val globalLang by model.preferredMetadataLanguage.collectAsState()
    val artworkResolver = LocalArtworkResolver.current
    val focusManager = LocalFocusManager.current
    val scope = rememberCoroutineScope()

    // Any state other than Loaded gives an empty list, so the requesters and focus lookups below
    // are empty while loading or empty.
    val items = (loadState as? LoadState.Loaded)?.items.orEmpty()
    // Seeded once from the view model; after that it changes through FocusedItemAction when a row
    // or tile gains focus.
    val focusedItemKey = remember { mutableStateOf(model.lastFocusedItemKey) }
    // A fresh map for each new items list, so every current row has a requester and requesters of
    // dropped rows are discarded.
    val itemFocusRequesters = remember(items) { items.associate { it.focusKey() to FocusRequester() } }
    // Null until something is focused or when the key is no longer in the list; the backdrop and
    // list poster then receive null.
    val focusedItem = items.firstOrNull { it.focusKey() == focusedItemKey.value }
    // Shared by ViewModePill and the carousel's onFocusUp, so Up from the first shelf lands on the
    // view-mode pill.
    val listRequester = remember { FocusRequester() }

    // Back from a movie or collection: focus returns to the item that was opened.
    LaunchedEffect(items, viewType) {
        // The carousel is excluded because GenreCarousel gets this same view model and consumes
        // pendingFocusRestore itself; keying on items and viewType retries once the list loads or
        // the layout changes.
        if (model.pendingFocusRestore && items.isNotEmpty() && viewType != LayoutViewType.CAROUSEL) {
            model.pendingFocusRestore = false
            // If the saved key has no requester, the flag is still cleared and nothing is focused.
            model.lastFocusedItemKey?.let { itemFocusRequesters[it]?.safeRequestFocus() }
        }
    }

    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        MoviesScreenBackdrop(focusedItem?.backdropUrl(artworkResolver))
        Column(modifier = Modifier.fillMaxSize().padding(start = 24.dp, top = 72.dp, end = 24.dp, bottom = 24.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = 12.dp, bottom = 24.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column {
                    Text(
                        text = "Movies",
                        color = Color.White,
                        style = MaterialTheme.typography.headlineMedium,
                        fontWeight = FontWeight.Bold,
                    )
                    Text(text = "$totalMovieCount movies", color = Color.Gray, style = MaterialTheme.typography.bodySmall)
                }
                // Left past the first pill hands focus back to the nav bar.
                Box(modifier = Modifier.onKeyEvent { event ->
                    if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionLeft) {
                        // moveFocus returns false when nothing is focusable to the left; only then
                        // does the nav bar get focus, and the key is consumed either way.
                        if (!focusManager.moveFocus(FocusDirection.Left)) onHeaderFocusLeft()
                        true
                    } else false
                }) {
                    ViewModePill(
                        currentViewType = viewType,
                        onListClick = { model.setViewType(LayoutViewType.LIST) },
                        onGridClick = { model.setViewType(LayoutViewType.GRID) },
                        listRequester = listRequester,
                        showCarousel = true,
                        onCarouselClick = { model.setViewType(LayoutViewType.CAROUSEL) },
                    )
                }
            }
            when (loadState) {
                // Uses the grid's column count, so the skeleton matches the grid that replaces it.
                LoadState.Loading -> SkeletonGrid(columns = GRID_COLUMNS, showHeader = false, topPadding = 0.dp)
                LoadState.Empty -> EmptyTabState(
                    title = "No movies yet",
                    subtitle = if (isAnySourceConfigured) "Your connected sources don't have any movies right now."
                    else "You haven't connected a source yet.",
                    icon = Icons.Outlined.Movie,
                ) {
                    // The connect button appears only when no source is configured; otherwise only
                    // the message shows.
                    if (!isAnySourceConfigured) ConnectSourceButtonContent(onConnectSourceClick)
                }
                is LoadState.Loaded -> when (viewType) {
                    LayoutViewType.GRID -> {
                        // Maps each focus key to its grid position; an unknown or null key gives
                        // -1 to the edge handler.
                        val indexByKey = remember(items) { items.withIndex().associate { (i, it) -> it.focusKey() to i } }
                        LazyVerticalGrid(
                            columns = GridCells.Fixed(GRID_COLUMNS),
                            modifier = Modifier.fillMaxSize().containGridEdgeFocus(
                                focusedIndex = { indexByKey[focusedItemKey.value] ?: -1 },
                                columns = GRID_COLUMNS,
                                lastIndex = { items.lastIndex },
                            ),
                            verticalArrangement = Arrangement.spacedBy(16.dp),
                            horizontalArrangement = Arrangement.spacedBy(16.dp),
                        ) {
                            // ItemsGridContent returns a function that is invoked with the grid
                            // item scope and the index for each cell.
                            val content = ItemsGridContent(items, itemFocusRequesters, model, onMovieClick, onCollectionClick, focusedItemKey)
                            items(count = items.size, key = { items[it].focusKey() }) { index ->
                                content.invoke(this, index)
                            }
                        }
                    }
                    // onClick and onFocused get functions from GridMovieItemClick and
                    // FocusedItemAction and invoke them at once.
                    LayoutViewType.LIST -> MoviesList(
                        items = items,
                        globalLang = globalLang,
                        focusedItem = focusedItem,
                        itemFocusRequesters = itemFocusRequesters,
                        onClick = { GridMovieItemClick(model, it, onMovieClick, onCollectionClick)() },
                        onFocused = { FocusedItemAction(it.focusKey(), model, focusedItemKey)() },
                        onScrollToLetter = { map, letter, state -> scope.launch { scrollToLetter(map, letter, state) } },
                        onRailExitLeft = { map, letter, state ->
                            scope.launch { restoreFocus(map, letter, state, items, itemFocusRequesters) }
                        },
                    )
                    // Only the movie id is passed on, so carousel items always open through
                    // onMovieClick.
                    LayoutViewType.CAROUSEL -> GenreCarousel(
                        viewModel = model,
                        onItemClick = { onMovieClick(it.item.id) },
                        onFocusUp = { listRequester.safeRequestFocus() },
                    )
                }
            }
        }
    }
}

/** Poster of the focused row on the left, titles in the middle, the A–Z rail on the right. */
@Composable
private fun MoviesList(
    items: List<MovieLibraryItem>,
    globalLang: String?,
    focusedItem: MovieLibraryItem?,
    itemFocusRequesters: Map<String, FocusRequester>,
    onClick: (MovieLibraryItem) -> Unit,
    onFocused: (MovieLibraryItem) -> Unit,
    onScrollToLetter: (Map<Char, Int>, Char, androidx.compose.foundation.lazy.LazyListState) -> Unit,
    onRailExitLeft: (Map<Char, Int>, Char, androidx.compose.foundation.lazy.LazyListState) -> Unit,
) {
    val artworkResolver = LocalArtworkResolver.current
    val listState = rememberLazyListState()
    // Index of the first row for each sort letter; rows without a letter get none.
    val letterToIndexMap = remember(items, globalLang) {
        // Keeps the first row of each letter, e.g. letters A, A, B, null, C map to A=0, B=2, C=4.
        items.mapIndexedNotNull { index, item -> item.sortLetter(globalLang)?.let { it to index } }
            .distinctBy { it.first }
            .toMap()
    }
    // The rail offers only letters that occur, in sorted order.
    val alphabet = remember(letterToIndexMap) { letterToIndexMap.keys.sorted() }
    val railRequesters = remember(alphabet) { alphabet.associateWith { FocusRequester() } }
    // derivedStateOf updates readers only when the letter of the first visible row changes, not on
    // every scroll step.
    val currentLetter by remember(items, globalLang) {
        derivedStateOf { items.getOrNull(listState.firstVisibleItemIndex)?.sortLetter(globalLang) }
    }
    // Strictly above the limit: 20 items show no rail, 21 do.
    val showRail = items.size > ALPHA_RAIL_MIN_ITEMS

    Row(modifier = Modifier.fillMaxSize()) {
        // The left 35 percent holds the focused item's 2:3 poster at full height; it stays empty
        // while nothing is focused.
        Box(Modifier.weight(0.35f).fillMaxHeight(), contentAlignment = Alignment.CenterStart) {
            if (focusedItem != null) {
                AsyncImage(
                    model = focusedItem.posterUrl(artworkResolver),
                    contentDescription = null,
                    modifier = Modifier.fillMaxHeight().aspectRatio(2f / 3f).clip(RoundedCornerShape(8.dp)),
                    contentScale = ContentScale.Crop,
                )
            }
        }
        // Right from a row focuses the rail letter of the first visible row and reports false when
        // there is no rail, no letter for that row or no requester, e.g. when the top row has no
        // sort letter.
        Row(
            modifier = Modifier.weight(0.65f).fillMaxHeight().containFullWidthListFocus(onRight = {
                if (showRail) currentLetter?.let { railRequesters[it] }?.safeRequestFocus() ?: false else false
            }),
        ) {
            LazyColumn(state = listState, modifier = Modifier.weight(1f).fillMaxHeight()) {
                // Rows are keyed like the requester map; a fresh requester is used only when a key
                // is missing from it.
                itemsIndexed(items, key = { _, item -> item.focusKey() }) { index, item ->
                    MovieLibraryRow(
                        item = item,
                        modifier = Modifier
                            .padding(top = if (index == 0) 0.dp else 6.dp)
                            .fillMaxWidth()
                            .focusRequester(itemFocusRequesters[item.focusKey()] ?: FocusRequester()),
                        onClick = { onClick(item) },
                        onFocused = { onFocused(item) },
                    )
                }
            }
            if (showRail) {
                // Focusing a letter scrolls the list to that letter's first row, and Left out of
                // the rail hands focus back to the list through restoreFocus.
                AlphaRail(
                    alphabet = alphabet,
                    focusRequesters = railRequesters,
                    currentLetterFromMainList = currentLetter,
                    onLetterFocused = { letter -> onScrollToLetter(letterToIndexMap, letter, listState) },
                    onFocusExitLeft = { letter -> onRailExitLeft(letterToIndexMap, letter, listState) },
                )
            }
        }
    }
}

/** One title row: white while focused; a collection shows how many movies it holds. */
@Composable
private fun MovieLibraryRow(item: MovieLibraryItem, modifier: Modifier, onClick: () -> Unit, onFocused: () -> Unit) {
    var isFocused by remember { mutableStateOf(false) }
    Row(
        modifier = modifier
            .onFocusChanged {
                // onFocused fires only when focus is gained, not when it is lost.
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
            text = item.title,
            color = if (isFocused) Color.Black else Color.White.copy(alpha = 0.9f),
            fontSize = 14.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f),
        )
        // A movie shows its year or blank text when metadata or the year is null; a collection
        // shows its item count, e.g. "3 movies".
        Text(
            text = when (item) {
                is MovieLibraryItem.Movie -> "${item.item.metadata?.releaseYear ?: ""}"
                is MovieLibraryItem.Collection -> "${item.items.size} movies"
            },
            color = if (isFocused) Color.Black.copy(alpha = 0.7f) else Color.White.copy(alpha = 0.6f),
            fontSize = 12.sp,
        )
    }
}

/**
 * A 2:3 grid tile for a movie or a collection (which carries its movie count). Unavailable movies
 * draw at half alpha over the slate placeholder.
 */
@Composable
internal fun GridLibraryItem(
    item: MovieLibraryItem,
    onClick: () -> Unit,
    onFocused: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val artworkResolver = LocalArtworkResolver.current
    var isFocused by remember { mutableStateOf(false) }
    // Only movies can be unavailable; collection tiles always draw at full alpha.
    val unavailable = item is MovieLibraryItem.Movie && !item.item.isAvailable
    Box(
        modifier = modifier
            .fillMaxWidth()
            .aspectRatio(2f / 3f)
            .onFocusChanged {
                isFocused = it.isFocused
                if (it.isFocused) onFocused()
            }
            .clip(RoundedCornerShape(8.dp))
            .border(2.dp, if (isFocused) Color.White else Color.Transparent, RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
            .focusable()
    ) {
        // Uses the same padding and clip as the image, so the slate placeholder sits exactly under
        // the poster while it loads or when there is none.
        Box(
            modifier = Modifier.fillMaxSize().padding(4.dp).clip(RoundedCornerShape(4.dp)).background(slate700)
        )
        AsyncImage(
            model = item.posterUrl(artworkResolver),
            contentDescription = item.title,
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .fillMaxSize()
                .padding(4.dp)
                .clip(RoundedCornerShape(4.dp))
                .then(if (unavailable) Modifier.alpha(0.5f) else Modifier),
        )
        // Collections get a count badge in the bottom-right corner, over the poster.
        if (item is MovieLibraryItem.Collection) {
            Box(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = 8.dp, bottom = 8.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .background(Color.Black.copy(alpha = 0.7f))
                    .padding(horizontal = 6.dp, vertical = 2.dp)
            ) {
                Text(text = "${item.items.size}", color = Color.White, fontSize = 12.sp)
            }
        }
    }
}
