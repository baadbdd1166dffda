/*
 * Renders a recommendations section: a focusable hero slot drawn over a LazyRow of posters that
 * the user cannot scroll. The cursor index held in RecommendationsCarousel is the shared state.
 * The hero slot changes it through its LEFT/RIGHT callbacks, the hero content crossfades to the
 * item at that index, and the upcoming row scrolls so the next item sits right after the slot. The
 * row's start padding equals the slot width plus one gap, so its items begin at the slot's edge. A
 * caption under the box turns the hero's RecommendationReason into text.
 */
package com.welsaza.tv.ui.details

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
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
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.rounded.Movie
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.decode.SvgDecoder
import coil.request.ImageRequest
import com.welsaza.tv.data.db.models.LogicalMediaItem
import com.welsaza.tv.data.repository.RecommendationReason
import com.welsaza.tv.data.repository.ScoredRecommendation
import com.welsaza.tv.ui.theme.orange800
import com.welsaza.tv.ui.theme.sectionLabelStyle
import com.welsaza.tv.ui.theme.slate700
import com.welsaza.tv.util.LocalArtworkResolver
import com.welsaza.tv.util.formatRuntime

/**
 * "You might also like" recommendations section:
 *
 * - Section label, then a hero slot drawn over a LazyRow of upcoming
 *   items that starts right after the slot.
 * - RIGHT moves the hero cursor to the next item, LEFT to the previous one;
 *   the upcoming row scrolls to follow the cursor.
 * - A caption below explains why the hero item was recommended.
 */
@Composable
fun RecommendationsCarousel(
    items: List<ScoredRecommendation>,
    modifier: Modifier = Modifier,
    onClick: (Long) -> Unit = {},
) {
    // Returning early on an empty list is required, because lastIndex would be -1 and coerceIn(0,
    // -1) below would throw; every later line can assume at least one item.
    if (items.isEmpty()) return

    // Hero cursor — local state, reset when the list changes.
    var cursorIdx by remember(items) { mutableStateOf(0) }
    // The clamp keeps the index within 0..lastIndex, so the items lookup cannot go out of range;
    // with 5 items the hero is always one of indices 0 to 4.
    val clampedIdx = cursorIdx.coerceIn(0, items.lastIndex)
    val heroItem = items[clampedIdx]

    // Dim the whole section when focus is elsewhere; brighten when inside.
    var sectionFocused by remember { mutableStateOf(false) }
    // Animates between 0.5 and 1 over 150 ms; applying it in graphicsLayer changes only drawing,
    // not layout or measurement.
    val sectionAlpha by animateFloatAsState(
        targetValue = if (sectionFocused) 1f else 0.5f,
        animationSpec = tween(150),
        label = "recommendationsSectionAlpha",
    )

    // The Column itself is not focusable, so hasFocus is what makes this react: it is true while
    // any descendant, here the hero slot, holds focus.
    Column(
        modifier = modifier
            .graphicsLayer { alpha = sectionAlpha }
            .onFocusChanged { sectionFocused = it.hasFocus },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = "You might also like",
            style = sectionLabelStyle,
            modifier = Modifier.padding(start = 32.dp),
        )

        // Leaves a 24 dp gap between the label and the hero box.
        Spacer(Modifier.height(8.dp + 16.dp))

        // Upcoming row fills the box; the hero slot is drawn over it at the
        // start.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(HERO_HEIGHT)
                .padding(start = 32.dp),
        ) {
            // Declared before the hero slot because later Box children draw on top, so the slot
            // covers the row's start padding area; itemWidth is 440 + 8 = 448 dp.
            RecommendationUpcomingRow(
                items = items,
                cursorIdx = clampedIdx,
                itemWidth = HERO_WIDTH + ITEM_GAP,
                modifier = Modifier.fillMaxSize(),
            )
            // Both callbacks work from clampedIdx and stop at the ends: with 3 items, LEFT at
            // index 0 and RIGHT at index 2 leave the cursor unchanged.
            RecommendationHeroSlot(
                recommendation = heroItem,
                onLeft = { if (clampedIdx > 0) cursorIdx = clampedIdx - 1 },
                onRight = {
                    if (clampedIdx < items.lastIndex) {
                        // Writing cursorIdx recomposes the section, which swaps heroItem and the
                        // caption and passes the new index to the row, restarting its scroll
                        // effect.
                        cursorIdx = clampedIdx + 1
                    }
                },
                onClick = { onClick(heroItem.item.item.id) },
                modifier = Modifier.align(Alignment.CenterStart),
            )
        }

        Spacer(Modifier.height(8.dp + 4.dp))

        // Each recommendation carries its own reason, so the caption changes together with the
        // hero and is kept to one ellipsized line.
        Text(
            text = heroItem.reason.caption(),
            style = MaterialTheme.typography.labelSmall,
            color = Color.White.copy(alpha = 0.6f),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(start = 32.dp),
        )
    }
}

/**
 * Focusable hero slot. LEFT/RIGHT move the cursor, click opens the item,
 * and the content crossfades when the recommendation changes.
 */
@Composable
private fun RecommendationHeroSlot(
    recommendation: ScoredRecommendation,
    onLeft: () -> Unit,
    onRight: () -> Unit,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Tracks only this slot's own focus (isFocused, not hasFocus) and drives the white border.
    var focused by remember { mutableStateOf(false) }
    // Pressing shrinks the slot slightly.
    val source = remember { MutableInteractionSource() }
    // The same interaction source is passed to clickable below, so a click press from touch or a
    // select key is what sets isPressed.
    val isPressed by source.collectIsPressedAsState()
    // Shrinks to 97% while pressed and back to full size on release, using the default spring
    // animation.
    val scale by animateFloatAsState(
        targetValue = if (isPressed) 0.97f else 1f,
        label = "heroPressScale",
    )
    // Modifier order matters here. scale comes first so the shadow, border and content all shrink
    // together. onFocusChanged and onKeyEvent sit before focusable, so they see the focus state
    // and key events of that focus node. Only KeyDown is handled; key-up and other keys return
    // false and pass on.
    Box(
        modifier = modifier
            .scale(scale)
            .width(HERO_WIDTH)
            .height(HERO_HEIGHT)
            .onFocusChanged { focused = it.isFocused }
            .onKeyEvent { event ->
                if (event.type != KeyEventType.KeyDown) return@onKeyEvent false
                // Returning true consumes the event, so LEFT/RIGHT never move focus out of the
                // slot sideways, even when the cursor is already at an end and the callback does
                // nothing.
                when (event.key) {
                    Key.DirectionLeft -> {
                        onLeft()
                        true
                    }
                    Key.DirectionRight -> {
                        onRight()
                        true
                    }
                    else -> false
                }
            }
            .shadow(16.dp, RoundedCornerShape(8.dp), ambientColor = Color.Black, spotColor = Color.Black)
            .clip(RoundedCornerShape(8.dp))
            .border(2.dp, if (focused) Color.White else Color.Transparent, RoundedCornerShape(8.dp))
            .clickable(interactionSource = source, indication = null, onClick = onClick)
            .focusable(),
    ) {
        // Crossfades for 150 ms whenever the recommendation passed in differs from the previous
        // one by equality.
        Crossfade(
            targetState = recommendation,
            animationSpec = tween(150),
            label = "heroContentCrossfade",
        ) { rec ->
            RecommendationHeroContent(rec.item)
        }
    }
}

/**
 * Hero content panel: backdrop with a bottom gradient, then logo (or title),
 * a stats row and the overview at the bottom-start.
 */
@Composable
private fun RecommendationHeroContent(item: LogicalMediaItem) {
    // The resolver comes from a composition local, so a provider for LocalArtworkResolver must be
    // present above this composable.
    val resolver = LocalArtworkResolver.current
    val context = LocalContext.current
    val meta = item.metadata
    // Either artwork may be null; the backdrop then falls back to the slate panel and the logo to
    // the title text.
    val backdrop = resolver.resolveBackdrop(item, item.isAvailable)
    val logo = resolver.resolveLogo(item, item.isAvailable)

    Box(modifier = Modifier.fillMaxSize()) {
        // Backdrop card.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(4.dp)
                .clip(RoundedCornerShape(4.dp))
                .background(slate700),
        ) {
            // With no backdrop, only the slate700 background and the gradient are drawn.
            if (backdrop != null) {
                // The SVG decoder factory lets Coil decode SVG artwork as well as bitmap formats.
                AsyncImage(
                    model = ImageRequest.Builder(context)
                        .data(backdrop).decoderFactory(SvgDecoder.Factory()).crossfade(true).build(),
                    contentDescription = meta?.title,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize(),
                )
            }

            // Bottom-anchored gradient so the text overlay stays legible.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(HERO_HEIGHT * 0.75f)
                    .align(Alignment.BottomCenter)
                    .background(
                        Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.85f))),
                    ),
            )
        }

        // Logo + stats overlay at the bottom-start of the hero panel.
        Column(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(20.dp),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.Start,
        ) {
            // The logo is fitted into a 192 by 48 dp box aligned to the start; otherwise the title
            // is shown, or an empty string when metadata is missing.
            if (logo != null) {
                AsyncImage(
                    model = ImageRequest.Builder(context)
                        .data(logo).decoderFactory(SvgDecoder.Factory()).build(),
                    contentDescription = null,
                    contentScale = ContentScale.Fit,
                    alignment = Alignment.CenterStart,
                    modifier = Modifier
                        .width(192.dp)
                        .height(48.dp),
                )
            } else {
                Text(
                    text = meta?.title ?: "",
                    style = MaterialTheme.typography.titleMedium,
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }

            // Leaves a 14 dp gap between the logo or title and the stats row.
            Spacer(Modifier.height(10.dp + 4.dp))

            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
                modifier = Modifier.padding(bottom = 4.dp),
            ) {
                // Each stat appears only when its value exists, and its trailing spacer sits
                // inside the same block, so missing stats leave no stray gaps.
                meta?.certification?.let { cert ->
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(3.dp))
                            .background(slate700)
                            .padding(horizontal = 4.dp, vertical = 1.dp),
                    ) {
                        Text(
                            text = cert,
                            style = MaterialTheme.typography.labelSmall,
                            color = Color.LightGray,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                    Spacer(Modifier.width(8.dp))
                }
                // A missing metadata object or vote average counts as 0, so the rating is hidden
                // unless it is positive.
                if ((meta?.voteAverage ?: 0f) > 0f) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                        Icon(
                            imageVector = Icons.Default.Star,
                            contentDescription = null,
                            modifier = Modifier.size(12.dp),
                            tint = orange800,
                        )
                        Spacer(Modifier.width(2.dp))
                        // One decimal place, so a vote average of 7.84 displays as 7.8.
                        Text(
                            text = "%.1f".format(meta?.voteAverage),
                            style = MaterialTheme.typography.labelSmall,
                            color = Color.White,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                    Spacer(Modifier.width(6.dp))
                }
                meta?.releaseYear?.let { year ->
                    Text(
                        text = "·  ${year}",
                        style = MaterialTheme.typography.labelSmall,
                        color = Color.White,
                        fontWeight = FontWeight.SemiBold,
                    )
                    Spacer(Modifier.width(6.dp))
                }
                // Runtime is the last stat, so it has no trailing spacer; formatRuntime produces
                // the displayed text.
                meta?.runtimeMinutes?.let { runtime ->
                    Text(
                        text = "·  ${formatRuntime(runtime)}",
                        style = MaterialTheme.typography.labelSmall,
                        color = Color.White,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }

            // The overview is shown only when present and is capped at three lines.
            meta?.overview?.let { overview ->
                Text(
                    text = overview,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.labelSmall,
                    color = Color.White.copy(alpha = 0.85f),
                )
            }
        }
    }
}

/**
 * Upcoming-items LazyRow drawn behind the hero slot. Its start padding
 * equals the slot width plus gap, so items begin right after the slot.
 * The row scrolls to follow the hero cursor.
 *
 * User scrolling is disabled on this row; the hero slot handles the
 * LEFT/RIGHT keys.
 */
@Composable
private fun RecommendationUpcomingRow(
    items: List<ScoredRecommendation>,
    cursorIdx: Int,
    itemWidth: Dp,
    modifier: Modifier = Modifier,
) {
    // The list state is owned here and driven only by the effect below, since user scrolling is
    // turned off.
    val listState = rememberLazyListState()
    val density = LocalDensity.current
    val screenWidthDp = LocalConfiguration.current.screenWidthDp.dp

    // Separates the first positioning, which jumps, from later cursor moves, which animate.
    var hasInitialized by remember { mutableStateOf(false) }

    // Keyed on cursorIdx, so each cursor change cancels any scroll still running and starts a new
    // one.
    LaunchedEffect(cursorIdx) {
        // Scroll to the item after the hero; at the end, scroll to the last
        // item offset by one poster width plus gap.
        val isAtEnd = cursorIdx >= items.lastIndex
        // With 5 items and the cursor at 2, the row scrolls to item 3 with offset 0, and the 448
        // dp start padding places it right after the hero. With the cursor at 4, it scrolls to
        // item 4 and adds a further scroll offset of 128 dp (poster plus gap) in pixels.
        val scrollIdx = if (isAtEnd) items.lastIndex else cursorIdx + 1
        val posterWidthPx = if (isAtEnd) {
            with(density) { (UPCOMING_POSTER_WIDTH + ITEM_GAP).toPx().toInt() }
        } else 0
        // Any exception thrown by the scroll call is caught and dropped here.
        runCatching {
            if (hasInitialized) {
                listState.animateScrollToItem(scrollIdx, posterWidthPx)
            } else {
                // First run: jump without animation.
                listState.scrollToItem(scrollIdx, posterWidthPx)
                // Set only after the first jump succeeds, so every later cursor change animates.
                hasInitialized = true
            }
        }
    }

    // The end padding is the screen width minus 448 dp, floored at 0, so the last items can still
    // be scrolled up to the start; a 960 dp screen gives 512 dp.
    LazyRow(
        modifier = modifier,
        state = listState,
        contentPadding = PaddingValues(
            start = itemWidth,
            end = (screenWidthDp - itemWidth).coerceAtLeast(0.dp),
        ),
        horizontalArrangement = Arrangement.spacedBy(ITEM_GAP),
        verticalAlignment = Alignment.CenterVertically,
        userScrollEnabled = false, // hero slot owns keyboard input
    ) {
        // Items are keyed by id, and LazyRow rejects duplicate keys, so ids in the list must be
        // distinct.
        items(items, key = { it.item.item.id }) { rec ->
            RecommendationUpcomingPoster(rec.item)
        }
    }
}

/**
 * The hero slot's width plus ITEM_GAP sets the row's start padding, and HERO_HEIGHT sets the
 * height of both the box and the hero slot.
 */
private val HERO_WIDTH = 440.dp
private val HERO_HEIGHT = 220.dp
private val UPCOMING_POSTER_WIDTH = 120.dp
/**
 * The 180 dp posters are centred vertically inside the 220 dp row.
 */
private val UPCOMING_POSTER_HEIGHT = 180.dp
private val ITEM_GAP = 8.dp

/**
 * Upcoming-strip poster: a placeholder panel with a movie icon, with the
 * poster image drawn over it.
 */
@Composable
private fun RecommendationUpcomingPoster(item: LogicalMediaItem) {
    val resolver = LocalArtworkResolver.current
    // The resolver's result is passed straight to AsyncImage as its model.
    val fallbackImage = resolver.resolvePoster(item, item.isAvailable)
    // Clipping the outer box to 8 dp corners keeps both layers inside the rounded card.
    Box(
        modifier = Modifier
            .width(UPCOMING_POSTER_WIDTH)
            .height(UPCOMING_POSTER_HEIGHT)
            .clip(RoundedCornerShape(8.dp))
    ) {
        // Placeholder behind.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(4.dp)
                .clip(RoundedCornerShape(4.dp))
                .background(slate700),
            contentAlignment = Alignment.Center,
        ) {
            // The dim movie icon marks the slot and stays visible wherever the image above it does
            // not paint.
            Icon(
                imageVector = Icons.Rounded.Movie,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = Color.White.copy(alpha = 0.2f),
            )
        }
        // Poster image over the placeholder.
        AsyncImage(
            model = fallbackImage,
            contentDescription = item.metadata?.title,
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .fillMaxSize()
                .padding(4.dp)
                .clip(RoundedCornerShape(4.dp)),
        )
    }
}

/**
 * The when has no else branch, so adding a new RecommendationReason subtype stops this from
 * compiling until a caption is written for it.
 */
private fun RecommendationReason.caption(): String = when (this) {
    is RecommendationReason.SameCollection -> "Also from the same series"
    is RecommendationReason.SharedDirector -> "Also directed by $name"
    is RecommendationReason.SharedWriter -> "Also written by $name"
    is RecommendationReason.SharedCast -> "Also stars $name"
    is RecommendationReason.SharedGenres -> "Another $genre movie"
}
