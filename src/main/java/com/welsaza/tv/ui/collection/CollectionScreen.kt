/*
 * Renders a TV screen for one collection: it collects the collection, its movies and the layout
 * type from CollectionViewModel, sorts the movies by release year, and shows them either as a
 * seven-column poster grid or as a title list with a featured poster. Past 20 movies, the list
 * also gets an A–Z rail. A single focusedMovie state drives both the backdrop and the featured
 * poster; whichever grid cell or list row gains focus updates it. In list view, a map from first
 * letter to first index ties the rail to the list. Focusing a letter scrolls the list, leaving the
 * rail to the left focuses that letter's first movie, and pressing right from the list focuses the
 * rail letter of the first visible row. Per-row FocusRequesters are keyed by movie id and rebuilt
 * whenever the sorted list changes.
 */
package com.welsaza.tv.ui.collection

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.outlined.CloudOff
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
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.welsaza.tv.data.LayoutViewType
import com.welsaza.tv.data.db.models.LogicalMediaItem
import com.welsaza.tv.ui.components.ViewModePill
import com.welsaza.tv.ui.components.containFullWidthListFocus
import com.welsaza.tv.ui.components.containGridEdgeFocus
import com.welsaza.tv.ui.components.safeRequestFocus
import com.welsaza.tv.ui.theme.orange800
import com.welsaza.tv.ui.theme.slate700
import kotlinx.coroutines.launch

/**
 * Used both by GridCells.Fixed and by containGridEdgeFocus, so the grid's layout and its
 * edge-focus handling agree on how many items make up a row.
 */
private const val GRID_COLUMNS = 7

/**
 * onNavigateToDetails receives the clicked movie's item.id in both grid and list view.
 */
@Composable
fun CollectionScreen(
    modifier: Modifier = Modifier,
    onNavigateToDetails: (Long) -> Unit,
    onBack: () -> Unit,
    model: CollectionViewModel = hiltViewModel()
) {
    val collection by model.collection.collectAsState()
    val movies by model.collectionMovies.collectAsState()
    val viewType by model.viewType.collectAsState()
    // CAROUSEL is shown as LIST, so the pill and the content below only ever see LIST or GRID; the
    // value held by the model is left unchanged.
    val safeViewType = if (viewType == LayoutViewType.CAROUSEL) LayoutViewType.LIST else viewType

    // One selection shared by both layouts; because it is remembered above the view-type switch,
    // it survives toggling between grid and list. It stays null until the first movies arrive.
    var focusedMovie by remember { mutableStateOf<LogicalMediaItem?>(null) }
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()
    val context = LocalContext.current

    // --- Safe sorting (never crashes on null/invalid metadata) ---
    val sortedMovies = remember(movies) {
        // sortedBy is stable, so movies with the same year keep their incoming order, and
        // Int.MAX_VALUE pushes a missing year to the end. For example, years 2003, null and 1999
        // end up as 1999, 2003, null.
        movies.sortedBy { m ->
            m.metadata?.releaseYear ?: Int.MAX_VALUE
        }
    }

    // Index of the first movie for each starting letter
    val moviesByLetter = remember(sortedMovies) {
        // The list is in year order, not title order, so each letter maps to the earliest-released
        // movie starting with it, and that letter's movies need not be contiguous. Digits collapse
        // to '#', and blank or missing titles are dropped. distinctBy keeps the first pair, so the
        // lowest index wins. For example, Bravo(0), alpha(1), Apex(2), 2 Fast(3) gives B=0, A=1,
        // #=3.
        sortedMovies.mapIndexedNotNull { index, item ->
            val first = item.metadata?.title
                ?.trim()
                ?.firstOrNull()
                ?.uppercaseChar()
                ?.let { if (it.isDigit()) '#' else it }
            first?.let { it to index }
        }.distinctBy { it.first }.toMap()
    }

    // Used in List View
    val availableLetters = remember(moviesByLetter) {
        (listOf('#') + ('A'..'Z')).filter { moviesByLetter.containsKey(it) }
    }

    // Focus Requesters for the alpha rail (List View)
    val alphaRailFocusRequesters = remember(availableLetters) {
        // Only letters in availableLetters get a requester, so a lookup with any other character,
        // or with null, returns null.
        availableLetters.associateWith { FocusRequester() }
    }

    // Focus Requesters for the movie list (List View)
    val movieFocusRequesters = remember(sortedMovies) { sortedMovies.associate { it.item.id to FocusRequester() } }

    // Letter of the first visible movie in the list
    val currentLetterFromScroll by remember(sortedMovies) {
        // derivedStateOf reads firstVisibleItemIndex, but it only triggers recomposition when the
        // resulting letter changes. It uses the same letter rule as moviesByLetter. Because rows
        // are in year order, the letter can jump back and forth while scrolling.
        derivedStateOf {
            // getOrNull returns null for an empty list or an out-of-range index instead of
            // throwing; a null letter later makes the rail lookup on a right press find nothing.
            sortedMovies.getOrNull(listState.firstVisibleItemIndex)
                ?.metadata?.title
                ?.trim()
                ?.firstOrNull()
                ?.uppercaseChar()
                ?.let { if (it.isDigit()) '#' else it }
        }
    }

    // Initial Focus Setup for List View
    LaunchedEffect(sortedMovies) {
        // This only picks the movie for the poster and backdrop; it does not move input focus.
        // When a new list arrives while a selection already exists, that selection is kept as is.
        if (sortedMovies.isNotEmpty() && focusedMovie == null) {
            focusedMovie = sortedMovies.first()
        }
    }

    // Main Scaffold Box
    Box(modifier = modifier
        .fillMaxSize()
        .background(Color.Black)) {
        // Backdrop
        val currentBackdrop = (focusedMovie?.metadata?.remoteBackdropUrl
            ?: collection?.remoteBackdropUrl)
        // The focused movie's backdrop takes precedence over the collection's. When both are null
        // or empty, only the black background shows.
        if (!currentBackdrop.isNullOrEmpty()) {
            Box(
                modifier = Modifier.fillMaxSize()
            ) {
                // The layers draw in order: the image, then an 85% black scrim, then a 500dp
                // gradient that darkens the left edge behind the poster and list.
                AsyncImage(
                    model = ImageRequest.Builder(context)
                        .data(currentBackdrop)
                        .crossfade(true)
                        .build(),
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize()
                )
                Box(
                    modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.85f))
                )
                Box(
                    modifier = Modifier.fillMaxHeight().width(500.dp).background(
                        Brush.horizontalGradient(listOf(Color.Black, Color.Transparent))
                    )
                )
            }
        }
        // Content
        Column(modifier = Modifier
            .fillMaxSize()
            .padding(start = 24.dp, top = 32.dp, end = 24.dp, bottom = 24.dp)) {
            // A. Top Bar
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = 12.dp, bottom = 24.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column {
                    // The name falls back to "Collection" until the model emits a collection.
                    Text(
                        text = collection?.name ?: "Collection",
                        color = Color.White,
                        style = MaterialTheme.typography.headlineMedium,
                        fontWeight = FontWeight.Bold
                    )
                    // The count covers every sorted movie, including unavailable ones.
                    Text(
                        text = "${sortedMovies.size} movies",
                        color = Color.Gray,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                // View Mode Toggle
                ViewModePill(
                    currentViewType = safeViewType,
                    onListClick = { model.setViewType(LayoutViewType.LIST) },
                    onGridClick = { model.setViewType(LayoutViewType.GRID) }
                )
            }
            // focusGroup groups every focusable in the content area, grid cells or list rows and
            // rail, as one unit for directional focus moves.
            Row(modifier = Modifier.fillMaxSize().focusGroup()) {
                // C. Main Content View
                when (safeViewType) {
                    LayoutViewType.GRID -> {
                        // Despite its name, this maps item id to position. It gives
                        // containGridEdgeFocus the focused index in one lookup, with -1 when
                        // nothing is focused or the focused movie is absent. lastIndex is -1 for
                        // an empty list.
                        val movieIndexToId = remember(sortedMovies) { sortedMovies.withIndex().associate { (index, movie) -> movie.item.id to index } }
                        // Grid View
                        LazyVerticalGrid(
                            columns = GridCells.Fixed(GRID_COLUMNS),
                            modifier = Modifier.fillMaxSize().containGridEdgeFocus(focusedIndex = { movieIndexToId[focusedMovie?.item?.id] ?: -1 }, columns = GRID_COLUMNS, lastIndex = { sortedMovies.lastIndex }),
                            verticalArrangement = Arrangement.spacedBy(16.dp),
                            horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                            // Keying by item.id lets each cell's focus and remembered state follow
                            // its movie when the list reorders. Lazy grids reject duplicate keys,
                            // so ids must be unique within the collection.
                            items(
                                count = sortedMovies.size,
                                key = { sortedMovies[it].item.id },
                                contentType = { "movie" }) { index ->
                                val movie = sortedMovies[index]
                                // Gaining focus replaces focusedMovie, which swaps the backdrop
                                // behind the grid.
                                GridLibraryItem(
                                    movie = movie,
                                    onClick = { onNavigateToDetails(movie.item.id) },
                                    onItemFocused = {
                                        focusedMovie = movie
                                    }
                                )
                            }
                        }
                    }

                    // The list layout splits the width 35/65 between the featured poster and the
                    // title list.
                    LayoutViewType.LIST -> {
                        // Details View (Featured Poster on Left)
                        Box(
                            Modifier.weight(0.35f).fillMaxHeight(),
                            contentAlignment = Alignment.CenterStart) {
                            // The featured poster waits until some movie is selected. A null
                            // poster URL is passed to Coil as null data.
                            if (focusedMovie != null) {
                                AsyncImage(
                                    model = ImageRequest.Builder(context)
                                        .data(focusedMovie?.metadata?.remotePosterUrl)
                                        .crossfade(true)
                                        .build(),
                                    contentDescription = null,
                                    modifier = Modifier
                                        .fillMaxHeight()
                                        .aspectRatio(2f / 3f)
                                        .clip(RoundedCornerShape(8.dp)),
                                    contentScale = ContentScale.Crop
                                )
                            }
                        }
                        //Movie List
                        Column(modifier = Modifier.fillMaxHeight().weight(0.65f)) {
                            // Right-press handling only acts when the rail is shown, using the
                            // same size test as the rail itself. It asks the rail letter of the
                            // first visible row for focus. When there is no rail, no letter, or no
                            // requester for that letter, it returns false.
                            Row(
                                modifier = Modifier.containFullWidthListFocus(onRight = {
                                    if (sortedMovies.size > 20) alphaRailFocusRequesters[currentLetterFromScroll]
                                        ?.safeRequestFocus() ?: false
                                    else false
                                }),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ) {
                                // listState is shared three ways: it is read by
                                // currentLetterFromScroll, and it is driven by the rail's
                                // scrollToItem calls.
                                LazyColumn(
                                    state = listState,
                                    modifier = Modifier.weight(1f).fillMaxHeight()) {
                                    // Rows are keyed by item.id so each row's remembered isFocused
                                    // stays with its movie across reorders.
                                    itemsIndexed(
                                        sortedMovies, key = { _, movie -> movie.item.id }) { index, movie ->
                                        var isFocused by remember { mutableStateOf(false) }
                                        // The first row gets no top padding, so the list starts
                                        // flush with the top of the poster column.
                                        val topPadding = if (index == 0) 0.dp else 6.dp
                                        // Both this map and the list are remembered on
                                        // sortedMovies, so ids normally resolve. The requester is
                                        // applied only when one is present.
                                        val focusRequester = movieFocusRequesters[movie.item.id]
                                        MovieTitleItem(
                                            movie, isFocused, modifier = Modifier
                                                .padding(top = topPadding)
                                                .fillMaxWidth()
                                                .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
                                                .onFocusChanged {
                                                    // The row's own flag drives its white highlight in
                                                    // MovieTitleItem.
                                                    isFocused = it.isFocused
                                                    // This also updates the featured poster and the
                                                    // backdrop.
                                                    if (it.isFocused) focusedMovie = movie
                                                }
                                                .clickable { onNavigateToDetails(movie.item.id) }
                                                .focusable())
                                    }
                                }
                                // A–Z rail on the right
                                // Only show alpha rail if we have more than 20 movies
                                if (sortedMovies.size > 20) AlphaRail(
                                    availableLetters,
                                    alphaRailFocusRequesters,
                                    currentLetterFromScroll,
                                    onLetterFocused = { letter ->
                                        scope.launch {
                                            // scrollToItem is a suspend function, hence the
                                            // launch. It jumps without animation and moves the
                                            // list without moving focus off the rail.
                                            moviesByLetter[letter]?.let { listState.scrollToItem(it) }
                                        }
                                    },
                                    onFocusExitLeft = { letter ->
                                        scope.launch {
                                            // Leaving the rail resolves letter, then first index,
                                            // then id, then requester. A missing step at any point
                                            // ends the coroutine without moving focus.
                                            val index = moviesByLetter[letter] ?: return@launch
                                            // The target is the earliest-released movie with that
                                            // letter, not the first by title.
                                            val movieId = sortedMovies.getOrNull(index)?.item?.id ?: return@launch
                                            movieFocusRequesters[movieId]?.safeRequestFocus()
                                        }
                                    })
                            }
                        }
                    }
                    LayoutViewType.CAROUSEL -> {

                    }
                }
            }
        }
    }
}

@Composable
fun AlphaRail(
    alphabet: List<Char>,
    focusRequesters: Map<Char, FocusRequester>,
    currentLetterFromScroll: Char?,
    onLetterFocused: (Char) -> Unit,
    onFocusExitLeft: (Char) -> Unit) {
    // This starts at the first letter, with 'A' as a fallback for an empty alphabet. It is
    // remembered without a key, so it is not reset when the alphabet changes.
    var lastFocusedLetter by remember { mutableStateOf(alphabet.firstOrNull() ?: 'A') }

    // The preview handler sits on the whole column, so it sees Left before any rail item does.
    // Returning true consumes the event, so the exit goes through onFocusExitLeft only. Key-up
    // events and all other keys pass through.
    LazyColumn(modifier = Modifier
        .fillMaxHeight()
        .width(40.dp)
        // Pressing left leaves the rail with the last focused letter
        .onPreviewKeyEvent { keyEvent ->
            if (keyEvent.type == KeyEventType.KeyDown && keyEvent.key == Key.DirectionLeft) {
                onFocusExitLeft(lastFocusedLetter)
                true
            } else false
        }, horizontalAlignment = Alignment.CenterHorizontally) {
        // The trailing lambda records this letter as lastFocusedLetter whenever AlphabetRailItem
        // invokes it. That lets the left exit target the letter last reached on the rail.
        items(alphabet.size) { index ->
            val letter = alphabet[index]
            AlphabetRailItem(
                index, alphabet, currentLetterFromScroll, focusRequesters,
                onLetterFocused) {
                lastFocusedLetter = letter
            }
        }
    }
}

/**
 * Row content with no focus handling of its own: focus, click and highlight state all come in
 * through modifier and isActive from the caller.
 */
@Composable
fun MovieTitleItem(movie: LogicalMediaItem, isActive: Boolean = false, modifier: Modifier = Modifier) {
    val shape = RoundedCornerShape(6.dp)

    Box(
        modifier = modifier
            .clip(shape)
            .background(if (isActive) Color.White else Color.Transparent)
            .padding(horizontal = 12.dp, vertical = 8.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Movie Title
            Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
                // weight(1f, fill = false) lets a long title shrink and ellipsize while a short
                // one leaves the cloud icon right beside it rather than at the far end.
                Text(
                    text = movie.metadata?.title ?: "Unknown",
                    color = if (movie.isAvailable) {
                        // Active Item Text -> Black, Inactive -> White (90%)
                        if (isActive) Color.Black else Color.White.copy(alpha = 0.9f)
                    } else {
                        // Unavailable: same colours at 50%
                        if (isActive) Color.Black.copy(alpha = 0.5f) else Color.White.copy(alpha = 0.5f)
                    },
                    fontSize = 14.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f, fill = false),
                )
                // An unavailable movie gets a cloud-off icon after the title, tinted to match the
                // active or inactive text colour.
                if (!movie.isAvailable){
                    Spacer(modifier = Modifier.width(8.dp))
                    Icon(
                        imageVector = Icons.Outlined.CloudOff,
                        contentDescription = null,
                        modifier = Modifier.size(12.dp),
                        tint = if (isActive) Color.Black.copy(alpha = 0.8f) else Color.White.copy(alpha = 0.8f)
                    )
                }
            }
            // Favourite marker
            if (movie.userState?.isFavourite == true){
                // The bookmark sits before its spacer, so the gap falls between the icon and the
                // year.
                Icon(
                    imageVector = Icons.Filled.Bookmark,
                    contentDescription = null,
                    modifier = Modifier.size(12.dp),
                    tint = orange800
                )
                // Because the spacer only exists with the bookmark, rows without a favourite put
                // the year directly after the title area.
                Spacer(modifier = Modifier.width(8.dp))
            }
            // Year
            Text(
                text = "${movie.metadata?.releaseYear ?: ""}",
                color = if (isActive) Color.Black.copy(alpha = 0.7f) else Color.White.copy(alpha = 0.6f),
                fontSize = 12.sp,
            )
        }
    }
}

/**
 * A poster cell: a slate placeholder, the poster, and optional favourite and unavailable badges,
 * framed by a white border while focused.
 */
@Composable
fun GridLibraryItem(
    movie: LogicalMediaItem,
    onClick: () -> Unit,
    onItemFocused: () -> Unit
) {
    // This local flag only drives the border; the shared selection is updated through
    // onItemFocused.
    var isFocused by remember { mutableStateOf(false) }

    Box(modifier = Modifier
        .fillMaxWidth()
        .aspectRatio(2f / 3f)
        .onFocusChanged {
            // onItemFocused fires only when focus is gained, not when it is lost.
            isFocused = it.isFocused; if (it.isFocused) onItemFocused()
        }
        .clip(RoundedCornerShape(8.dp))
        .border(
            2.dp, if (isFocused) Color.White else Color.Transparent, RoundedCornerShape(8.dp))
        .clickable { onClick() }
        .focusable()) {
        // Placeholder Background
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(4.dp)
                .clip(RoundedCornerShape(4.dp))
                .background(slate700)
        )
        // Poster Image
        val posterUrl = movie.metadata?.remotePosterUrl
        // The title doubles as the image's content description, with "Movie" when metadata is
        // missing.
        val title = movie.metadata?.title ?: "Movie"
        // The image is padded and clipped like the placeholder beneath it, so when no poster loads
        // the slate box shows through. Unavailable movies are drawn at 50% opacity.
        AsyncImage(model = posterUrl,
            contentDescription = title,
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .fillMaxSize()
                .padding(4.dp)
                .clip(RoundedCornerShape(4.dp))
                .then(if (!movie.isAvailable) Modifier.alpha(0.5f) else Modifier))
        // Favourite Icon
        if (movie.userState?.isFavourite == true) {
            // The favourite badge is pinned top-right on a dark backing, so it stays readable over
            // any poster.
            Box(modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = 8.dp, end = 8.dp)
                .clip(RoundedCornerShape(4.dp))
                .background(Color.Black.copy(alpha = 0.7f))
                .padding(horizontal = 4.dp, vertical = 4.dp)) {
                Icon(
                    imageVector = Icons.Filled.Bookmark,
                    contentDescription = null,
                    modifier = Modifier.size(12.dp),
                    tint = orange800
                )
            }
        }
        // Cloud Off Icon
        if (!movie.isAvailable) {
            // The unavailable badge is pinned bottom-right, so it never overlaps the favourite
            // badge.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = 8.dp, bottom = 8.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .background(Color.Black.copy(alpha = 0.7f))
                    .padding(horizontal = 4.dp, vertical = 4.dp)) {
                Icon(
                    imageVector = Icons.Outlined.CloudOff,
                    contentDescription = null,
                    modifier = Modifier.size(12.dp),
                    tint = Color.White
                )
            }
        }
    }
}
