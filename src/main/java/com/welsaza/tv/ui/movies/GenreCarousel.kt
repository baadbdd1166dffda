/*
 * Renders genre shelves from a view model as a focus-driven carousel: one expanded shelf with a
 * crossfading static slot and its upcoming posters, and the shelves after it in a compact list
 * below. The shelf and item positions are local Compose state, seeded from the view model's
 * lastFocusedGenre and lastFocusedItemKey and written back after every composition, so reopening
 * lands on the same place. All keys are handled on one focusable column. Enter sets
 * pendingFocusRestore before calling onItemClick, and the launch effect consumes that flag on the
 * next entry to refocus the shelf. Every poster view draws through one shared poster helper.
 */
package com.welsaza.tv.ui.movies

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.welsaza.tv.data.db.models.LogicalMediaItem
import com.welsaza.tv.ui.components.safeRequestFocus
import com.welsaza.tv.ui.genre.CONTINUE_WATCHING_SHELF_LABEL
import com.welsaza.tv.ui.genre.GenreCarouselViewModel
import com.welsaza.tv.ui.genre.GenreShelf
import com.welsaza.tv.ui.theme.sectionLabelStyle
import com.welsaza.tv.ui.theme.slate800
import com.welsaza.tv.util.LocalArtworkResolver

/**
 * Genre shelves of the Movies and TV Shows tabs. The focused shelf is on top: its current item
 * sits in a static slot (details while the shelf has focus, else the bare poster) followed by the
 * upcoming posters; the other shelves are listed compact below. Left/Right step through the shelf,
 * Up/Down switch shelves (Up on the first one calls onFocusUp), Enter opens the item.
 */
@Composable
fun GenreCarousel(
    viewModel: GenreCarouselViewModel,
    onItemClick: (LogicalMediaItem) -> Unit,
    onFocusUp: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val shelves by viewModel.genreShelves.collectAsState()
    val continueWatchingEpisodes by viewModel.continueWatchingEpisodeByShowId.collectAsState()
    // With no shelves nothing is drawn; the indexing of shelves below relies on at least one
    // entry.
    if (shelves.isEmpty()) return

    // Keyed on the shelf list, so a new list re-seeds the index; when lastFocusedGenre is absent,
    // indexOfFirst gives -1, which coerceAtLeast turns into the first shelf.
    var shelfIndex by remember(shelves) {
        mutableIntStateOf(shelves.indexOfFirst { it.genre == viewModel.lastFocusedGenre }.coerceAtLeast(0))
    }
    // The clamp keeps the read in bounds, e.g. an index of 5 against three shelves reads shelf 2.
    val shelf = shelves[shelfIndex.coerceIn(shelves.indices)]
    // Re-seeded whenever the genre changes. SideEffect has not yet run when this is recomputed, so
    // the key still names the item shown on the previous shelf: the new shelf starts on that item
    // if it holds it too, else on item 0.
    var itemIndex by remember(shelf.genre) {
        mutableIntStateOf(shelf.items.indexOfFirst { it.item.id.toString() == viewModel.lastFocusedItemKey }.coerceAtLeast(0))
    }
    // The upper bound is coerced to at least 0 because coerceIn(0, -1) would throw; an empty shelf
    // then reads index 0, getOrNull gives null and nothing is drawn.
    val item = shelf.items.getOrNull(itemIndex.coerceIn(0, (shelf.items.size - 1).coerceAtLeast(0))) ?: return
    // Drives both the crossfade between details and bare poster and the dimming of upcoming
    // posters.
    var hasFocus by remember { mutableStateOf(false) }
    val shelfRequester = remember { FocusRequester() }
    // Back from an item: focus returns to the shelf it was opened from.
    LaunchedEffect(Unit) {
        // The flag is cleared before the request, so it is consumed once and a later entry without
        // a click does not pull focus here.
        if (viewModel.pendingFocusRestore) {
            viewModel.pendingFocusRestore = false
            shelfRequester.safeRequestFocus()
        }
    }
    // Only this shelf shows an episode line in the details slot.
    val isContinueWatching = shelf.genre == CONTINUE_WATCHING_SHELF_LABEL

    // Kept on the ViewModel so the carousel reopens on the same shelf and item.
    SideEffect {
        // Runs after each successful composition, so the view model always holds the shelf and
        // item that were last drawn.
        viewModel.lastFocusedGenre = shelf.genre
        viewModel.lastFocusedItemKey = item.item.id.toString()
    }

    Column(modifier = modifier.fillMaxSize()) {
        // The whole expanded shelf is a single focus target, so arrows are read here as index
        // changes rather than as focus moves between posters.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(shelfRequester)
                .onFocusChanged { hasFocus = it.isFocused }
                .onPreviewKeyEvent { event ->
                    if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                    when (event.key) {
                        // Every arrow returns true even when the index cannot move, so focus never
                        // leaves by Left, Right or Down; only Up on shelf 0 hands off, through
                        // onFocusUp.
                        Key.DirectionRight -> { if (itemIndex < shelf.items.lastIndex) itemIndex++; true }
                        Key.DirectionLeft -> { if (itemIndex > 0) itemIndex--; true }
                        Key.DirectionDown -> { if (shelfIndex < shelves.lastIndex) shelfIndex++; true }
                        Key.DirectionUp -> { if (shelfIndex > 0) shelfIndex-- else onFocusUp(); true }
                        Key.DirectionCenter, Key.Enter -> {
                            // Set before the callback, so the flag is already set if onItemClick
                            // navigates away and disposes this composable.
                            viewModel.pendingFocusRestore = true
                            onItemClick(item)
                            true
                        }
                        else -> false
                    }
                }
                .focusable()
        ) {
            Text(text = shelf.genre, style = sectionLabelStyle, modifier = Modifier.padding(bottom = 12.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                // The target is the pair, so either a focus change or a new item fades the slot;
                // the lambda uses its own slotItem, so the outgoing content keeps drawing the old
                // item during the fade.
                Crossfade(targetState = hasFocus to item, label = "focusedSlot") { (focused, slotItem) ->
                    if (focused) {
                        FocusedItemContent(
                            slotItem,
                            isContinueWatching,
                            if (isContinueWatching) continueWatchingEpisodes[slotItem.item.id] else null,
                        )
                    } else {
                        DefaultPosterContent(slotItem)
                    }
                }
                LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Only items after the current one are listed, e.g. with itemIndex 2 of 10
                    // items the row shows items 3 to 9 and earlier items are hidden.
                    items(shelf.items.drop(itemIndex + 1), key = { it.item.id }) { upcoming ->
                        UpcomingPoster(upcoming, hasFocus)
                    }
                }
            }
        }
        // Lists only the shelves after the focused one between the spacer and curated entries,
        // e.g. with shelfIndex 1 of four shelves it shows shelves 2 and 3.
        LazyColumn(modifier = Modifier.padding(top = 24.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            item { MoviesGenreSpacerItem() }
            items(shelves.drop(shelfIndex + 1), key = { it.genre }) { compact ->
                CompactGenreShelf(compact)
            }
            item { MoviesGenreCuratedItem() }
        }
    }
}

/** A shelf below the focused one: its name and a strip of small, dimmed posters. */
@Composable
internal fun CompactGenreShelf(shelf: GenreShelf) {
    // The alpha applies to the whole column, so the label and the posters dim together.
    Column(modifier = Modifier.alpha(0.6f)) {
        Text(text = shelf.genre, style = sectionLabelStyle, modifier = Modifier.padding(bottom = 8.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // At most 12 posters are drawn, without lazy layout.
            shelf.items.take(12).forEach { item ->
                PosterImage(item, Modifier.width(64.dp).height(96.dp))
            }
        }
    }
}

/** The static slot while the shelf has focus: poster with the title, year and overview. */
@Composable
internal fun FocusedItemContent(item: LogicalMediaItem, isContinueWatching: Boolean, episode: LogicalMediaItem?) {
    Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
        PosterImage(
            item,
            Modifier
                .width(160.dp)
                .height(240.dp)
                .border(2.dp, Color.White, RoundedCornerShape(8.dp))
        )
        Column(modifier = Modifier.width(320.dp)) {
            Text(
                text = item.metadata?.title ?: "Unknown",
                style = MaterialTheme.typography.titleLarge,
                color = Color.White,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // The year line is left out when metadata or the year is null.
            item.metadata?.releaseYear?.let {
                Text(text = "$it", style = MaterialTheme.typography.bodySmall, color = Color.White.copy(alpha = 0.6f))
            }
            // On the continue-watching shelf a show names the episode to resume.
            if (isContinueWatching && episode != null) {
                // With season 2, episode 5 and title Pilot the line reads "S2 E5 · Pilot"; if
                // either number is null only the title remains, and if the title is null too the
                // text is empty.
                val season = episode.item.seasonNumber
                val number = episode.item.episodeNumber
                Text(
                    text = listOfNotNull(
                        if (season != null && number != null) "S$season E$number" else null,
                        episode.metadata?.title,
                    ).joinToString(" · "),
                    style = MaterialTheme.typography.bodyMedium,
                    color = Color.White,
                    modifier = Modifier.padding(top = 8.dp),
                )
            }
            Spacer(Modifier.height(8.dp))
            // A null overview draws as empty text, keeping the spacer and layout unchanged.
            Text(
                text = item.metadata?.overview.orEmpty(),
                style = MaterialTheme.typography.bodySmall,
                color = Color.White.copy(alpha = 0.8f),
                maxLines = 5,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/** The static slot while the shelf has no focus: the poster alone. */
@Composable
internal fun DefaultPosterContent(item: LogicalMediaItem) {
    PosterImage(item, Modifier.width(160.dp).height(240.dp))
}

/** A poster after the static slot; dimmed while its shelf has no focus. */
@Composable
internal fun UpcomingPoster(item: LogicalMediaItem, isShelfFocused: Boolean, modifier: Modifier = Modifier) {
    // The caller's modifier comes first, so its size and alpha settings apply before these.
    PosterImage(
        item,
        modifier
            .width(120.dp)
            .height(180.dp)
            .alpha(if (isShelfFocused) 1f else 0.6f)
    )
}

/** Slate placeholder with the resolved poster drawn over it, titled for accessibility. */
@Composable
private fun PosterImage(item: LogicalMediaItem, modifier: Modifier) {
    val resolver = LocalArtworkResolver.current
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .background(slate800)
    ) {
        // The resolver gets the availability flag; unavailable items draw at half alpha over the
        // slate background, which still shows through.
        AsyncImage(
            model = resolver.resolvePoster(item, item.isAvailable),
            contentDescription = item.metadata?.title,
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxSize().then(if (!item.isAvailable) Modifier.alpha(0.5f) else Modifier),
        )
    }
}
