package com.welsaza.tv.ui.components

import android.util.Log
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
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Tv
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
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
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.data.db.models.LogicalMediaItem
import com.welsaza.tv.ui.theme.orange800
import com.welsaza.tv.ui.theme.slate700
import com.welsaza.tv.util.formatRemainingTime
import com.welsaza.tv.util.LocalArtworkResolver
import kotlinx.coroutines.delay

// How long SELECT/ENTER must be held before onLongClick fires.
private const val LONG_PRESS_DELAY_MS = 600L

/**
 * Card for a row on the home screen.
 *
 * Layout contract — if you add bars/overlays here, extend the `.height(196.dp)` modifier in lockstep.
 *  - thumbnail Box     144.dp
 *  - Spacer             8.dp
 *  - text row
 *  - bottom padding     4.dp
 *
 * [onLongClick] adds D-pad long-press ergonomics: pressing and holding the Select button for
 * `LONG_PRESS_DELAY_MS` fires the action while still letting a quick tap fall through to
 * [onClick]. The key UP that follows a fired long press would otherwise also fire [onClick];
 * that is suppressed by tracking state via `onPreviewKeyEvent`.
 */
@Composable
fun RecentlyWatchedItem(
    mediaItem: LogicalMediaItem,
    onClick: () -> Unit,
    onItemFocused: (backdropUrl: String?, logoUrl: String?) -> Unit,
    isFocusPending: Boolean = false,
    onPendingFocusConsumed: () -> Unit = {},
    // Context-menu ergonomics for D-pad long-press. When provided, the item intercepts SELECT/ENTER
    // key events on its own and only fires the action after a deliberate hold; a quick tap still
    // falls through to onClick via the regular Clickable path.
    onLongClick: (() -> Unit)? = null,
    /**
     * When false, the on-card progress UI (gradient + LinearProgressIndicator + time-remaining
     * badge + "Up Next" badge) stays hidden even if `userState.resumePositionMs > 0`.
     */
    showProgress: Boolean = true,
) {
    val resolver = LocalArtworkResolver.current
    val focusRequester = remember { FocusRequester() }
    
    var isFocused by remember { mutableStateOf(false) }
    
    // Interaction source shared with `clickable`; its press state drives the scale
    // animation when no long-press handler is set.
    val source = remember { MutableInteractionSource() }
    val isPressed by source.collectIsPressedAsState()
    
    // Long-press tracking. `selectKeyDown` goes true on ACTION_DOWN of SELECT/ENTER and
    // stays true until ACTION_UP. The LaunchedEffect below fires onLongClick after
    // LONG_PRESS_DELAY_MS if the key is still held; releasing early cancels the
    // LaunchedEffect. `longPressConsumed` flips true on timer fire so the eventual
    // ACTION_UP is suppressed — otherwise the UP would still be turned into a click
    // even though the user chose "long press".
    var selectKeyDown by remember { mutableStateOf(false) }
    var longPressConsumed by remember { mutableStateOf(false) }
    // Keyed on selectKeyDown, so a release restarts this effect and cancels the pending delay
    // before onLongClick can run. Each new hold clears longPressConsumed first, so a stale flag
    // from an abandoned hold cannot swallow the next ACTION_UP.
    LaunchedEffect(selectKeyDown) {
        if (!selectKeyDown) return@LaunchedEffect
        longPressConsumed = false
        delay(LONG_PRESS_DELAY_MS)
        // Fires only if the key is still held when the delay ends.
        if (selectKeyDown) {
            longPressConsumed = true
            onLongClick?.invoke()
        }
    }

    // With a long-press handler, a swallowed ACTION_UP never reaches clickable, so the press state
    // follows selectKeyDown, which sees every release.
    val scale by animateFloatAsState(
        targetValue = if (if (onLongClick != null) selectKeyDown else isPressed) 0.9f else 1.0f,
        label = "scale"
    )

    // requestFocus() throws IllegalStateException while the requester is not yet attached to a
    // laid-out node, so it is retried every 16 ms. The cap of 30 attempts bounds the wait at about
    // 480 ms.
    LaunchedEffect(isFocusPending) {
        if (isFocusPending) {
            val itemName = mediaItem.metadata?.title ?: "?"
            var focused = false
            var attempts = 0
            while (!focused && attempts < 30) {
                try {
                    focusRequester.requestFocus()
                    focused = true
                } catch (e: IllegalStateException) {
                    attempts++
                    delay(16)
                }
            }
            if (!focused) {
                Log.e("CarouselNav", "RecentlyWatchedItem[$itemName] requestFocus() FAILED after retries")
            }
            // Called whether or not focus was taken, so the caller clears its pending flag and
            // never re-triggers this loop for a failed request.
            onPendingFocusConsumed()
        }
    }
    
    val metadata = mediaItem.metadata
    val userState = mediaItem.userState
    val item = mediaItem.item
    
    // Episodes without a resume position and duration are shown as Up-Next cards: a static
    // "Up Next" badge instead of the progress bar and remaining-time badge.
    val isEpisode = item.type == MediaItemType.EPISODE
    // A missing userState counts as zero, so an episode with no user state renders as an Up-Next
    // card.
    val durationMs: Long = userState?.durationMs ?: 0L
    val resumePositionMs: Long = userState?.resumePositionMs ?: 0L
    // Both values must be zero. A nonzero position with zero duration shows neither the badge nor
    // the progress bar.
    val showUpNext = isEpisode && resumePositionMs == 0L && durationMs == 0L
    
    // The height 196 minus 144 (thumbnail), 8 (spacer) and 4 (bottom padding) leaves 40 dp for the
    // title row. Because scale comes before width and height, the whole card shrinks around its
    // centre.
    Column(
        modifier = Modifier
            .focusRequester(focusRequester)
            .scale(scale)
            .width(240.dp)
            .height(196.dp)
            .onFocusChanged {
                // This runs on focus loss too, which is what lets the else branch clear an
                // in-flight hold.
                isFocused = it.isFocused
                if (it.isFocused) {
                    val itemName = mediaItem.metadata?.title ?: "?"
                    Log.d("CarouselNav", "RecentlyWatchedItem focused: $itemName")

                    // Any non-String result from the resolver becomes null before reaching
                    // onItemFocused.
                    val backdrop = resolver.resolveBackdrop(mediaItem, mediaItem.isAvailable) as? String
                    val logo = resolver.resolveLogo(mediaItem, mediaItem.isAvailable) as? String
                    onItemFocused(backdrop, logo)
                } else {
                    // Drop any in-flight hold so re-entering the item doesn't immediately
                    // surface its context menu.
                    selectKeyDown = false
                    longPressConsumed = false
                }
            }
            // When the caller opts in to long-press, track SELECT/ENTER ourselves and
            // swallow the ACTION_UP that follows a fired long press so `clickable`
            // doesn't also fire onClick. A release before the delay expires falls
            // through and `clickable` fires onClick as usual.
            .onPreviewKeyEvent { event ->
                if (onLongClick == null) return@onPreviewKeyEvent false
                val native = event.nativeKeyEvent
                when (native.keyCode) {
                    android.view.KeyEvent.KEYCODE_DPAD_CENTER,
                    android.view.KeyEvent.KEYCODE_ENTER -> when (native.action) {
                        android.view.KeyEvent.ACTION_DOWN -> {
                            selectKeyDown = true
                            // DOWN is not consumed, so clickable still sees the press and a quick
                            // tap produces onClick on UP.
                            false // let clickable handle DOWN normally
                        }
                        android.view.KeyEvent.ACTION_UP -> {
                            selectKeyDown = false
                            // This is the only path that consumes an event. It clears the flag so
                            // the next tap clicks normally.
                            if (longPressConsumed) {
                                longPressConsumed = false
                                true // swallow — onLongClick already fired
                            } else {
                                false // quick tap, fall through to clickable's onClick
                            }
                        }
                        else -> false
                    }
                    else -> false
                }
            }
            .clickable(
                interactionSource = source,
                indication = null,
                onClick = onClick,
            )
            .padding(bottom = 4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Children stack in order, so the placeholder icon sits under the AsyncImage and stays
        // visible until an image paints over it.
        Box(
            modifier = Modifier
                .size(240.dp, 144.dp)
                .clip(RoundedCornerShape(8.dp))
                .border(width = 2.dp, color = if (isFocused) Color.White else Color.Transparent, shape = RoundedCornerShape(8.dp))
        ) {
            // Not cast, unlike backdrop and logo, because AsyncImage accepts any model type.
            val thumbUrl = resolver.resolveThumb(mediaItem, mediaItem.isAvailable)
            
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(4.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .background(slate700),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Rounded.Tv,
                    contentDescription = "TV Show Icon",
                    modifier = Modifier.size(24.dp),
                    tint = Color.White.copy(alpha = 0.2f)
                )
            }

            AsyncImage(
                model = thumbUrl,
                contentDescription = metadata?.title ?: "Unknown",
                modifier = Modifier
                    .fillMaxSize()
                    .padding(4.dp)
                    .clip(RoundedCornerShape(4.dp)),
                contentScale = ContentScale.Crop
            )
            
            // "Up Next" badge for an episode card without progress. Mutually exclusive
            // with the progress treatment below (no resume position / duration yet).
            if (showUpNext && showProgress) {
                UpNextBadge(
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .padding(start = 8.dp, bottom = 8.dp)
                )
            } else if (showProgress && resumePositionMs >= 30_000L && durationMs > 0L) {
                // For example, 1_350_000 / 2_700_000 gives 0.5. coerceIn keeps a resume position
                // past the duration at 1.0.
                val progress = (resumePositionMs.toFloat() / durationMs).coerceIn(0f, 1f)
                
                // Gradient background behind progress bar
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight(0.33f)
                        .align(Alignment.BottomCenter)
                        .background(
                            Brush.verticalGradient(
                                colors = listOf(Color.Transparent, Color.Black.copy(alpha = 1.0f))
                            )
                        )
                )
                
                // Progress bar (only in-progress items, only when caller opted in).
                LinearProgressIndicator(
                    progress = { progress },
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .height(12.dp)
                        .padding(start = 8.dp, top = 0.dp, end = 8.dp, bottom = 8.dp),
                    color = orange800,
                    trackColor = orange800.copy(alpha = 0.3f),
                )
                
                // "X min left" badge — over the gradient, above the progress bar.
                val remainingMs = durationMs - resumePositionMs
                // The badge appears only when formatRemainingTime returns a label. remainingMs is
                // negative when the resume position exceeds the duration.
                formatRemainingTime(remainingMs)?.let { label ->
                    TimeRemainingBadge(
                        text = label,
                        modifier = Modifier
                            .align(Alignment.BottomStart)
                            .padding(start = 8.dp, bottom = 16.dp),
                    )
                }
            }
        }
        
        Spacer(modifier = Modifier.height(8.dp))
        
        val displayTitle = if (isEpisode) {
            // Prefers the series title from the parent, then falls back to the episode's own
            // title.
            val seriesTitle = mediaItem.parentMetadata?.title ?: metadata?.title ?: "Unknown Title"
            val season = item.seasonNumber
            val episode = item.episodeNumber
            if (season != null && episode != null) {
                // For example, season 1, episode 5 of "Show" renders as "Show · S01 E05". Without
                // both numbers only the series title is shown.
                String.format("%s · S%02d E%02d", seriesTitle, season, episode)
            } else {
                seriesTitle
            }
        } else {
            metadata?.title ?: "Unknown Title"
        }

        Text(
            text = displayTitle,
            color = Color.White,
            style = MaterialTheme.typography.bodySmall.copy(
                fontSize = 12.sp
            ),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
        )

    }
}
