/*
 * Renders a fixed-size movie card for a TV carousel: a 2:3 poster frame with a placeholder icon
 * under the loaded image, then the title and, optionally, the release year. The caller can pull
 * focus onto the card by setting isFocusPending, which starts a bounded retry loop. When the card
 * gains focus, it reports its resolved backdrop and logo URLs through onItemFocused. Pressing
 * shrinks the card with an animated scale, driven by the interaction source that is also handed to
 * clickable.
 */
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
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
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
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.welsaza.tv.data.db.models.LogicalMediaItem
import com.welsaza.tv.ui.theme.slate700
import com.welsaza.tv.util.LocalArtworkResolver
import kotlinx.coroutines.delay

@Composable
fun RecentlyAddedMovieItem(
    mediaItem: LogicalMediaItem,
    onClick: () -> Unit,
    onItemFocused: (backdrop: String?, logo: String?) -> Unit,
    isFocusPending: Boolean = false,
    onPendingFocusConsumed: () -> Unit = {},
    showYear: Boolean = true
) {
    val artworkResolver = LocalArtworkResolver.current
    val focusRequester = remember { FocusRequester() }
    var isFocused by remember { mutableStateOf(false) }
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    // The scale eases to 0.9 while pressed and back to 1 otherwise. collectIsPressedAsState only
    // sees presses because this same interactionSource is passed to clickable below.
    val scale by animateFloatAsState(targetValue = if (isPressed) 0.9f else 1f, label = "scale")

    // Keyed on isFocusPending, so the effect restarts whenever the flag changes. When the flag is
    // false it does nothing.
    LaunchedEffect(isFocusPending) {
        if (isFocusPending) {
            val title = mediaItem.metadata?.title ?: "?"
            var attempts = 0
            var focused = false
            // requestFocus throws IllegalStateException while the requester is not yet attached to
            // a laid-out node. Each failure waits 16 ms, so the loop gives up after 30 failures,
            // roughly 480 ms of delays.
            while (!focused && attempts < 30) {
                focused = try { focusRequester.requestFocus(); true } catch (_: IllegalStateException) { false }
                if (!focused) {
                    attempts++
                    delay(16)
                }
            }
            // The title falls back to "?" so the log line is still readable when metadata is
            // missing.
            if (!focused) Log.e("CarouselNav", "RecentlyAddedMovieItem[$title] requestFocus() FAILED after retries")
            // This runs whether or not focus succeeded, so the caller can always clear its pending
            // flag.
            onPendingFocusConsumed()
        }
    }

    val contentMetadata = mediaItem.metadata
    val movieTitle = contentMetadata?.title ?: "Unknown Title"

    // Resolve artwork based on availability
    val isAvailable = mediaItem.isAvailable
    // The poster value goes to AsyncImage unchanged. The backdrop and logo values below are
    // reduced to String or null by the safe cast, so a non-String result reaches onItemFocused as
    // null.
    val moviePosterUrl = artworkResolver.resolvePoster(mediaItem, isAvailable)
    val backdropUrl = artworkResolver.resolveBackdrop(mediaItem, isAvailable) as? String
    val logoUrl = artworkResolver.resolveLogo(mediaItem, isAvailable) as? String

    val movieYear = contentMetadata?.releaseYear

    Column(
        modifier = Modifier
            .focusRequester(focusRequester)
            .scale(scale)
            .width(96.dp)
            .height(196.dp)
            .onFocusChanged { focusState ->
                isFocused = focusState.isFocused
                // Only gaining focus triggers the callback. It passes the URLs resolved in the
                // current composition, so a recomposition with new artwork updates what is
                // reported.
                if (focusState.isFocused) {
                    val title = mediaItem.metadata?.title ?: "?"
                    Log.d("CarouselNav", "RecentlyAddedMovieItem focused: $title")
                    onItemFocused(backdropUrl, logoUrl)
                }
            }
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick
            )
            .padding(bottom = 4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The frame's height follows from the 96 dp width at a 2:3 ratio, giving 144 dp. The white
        // border is the only visual sign of focus.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(2f / 3f)
                .clip(RoundedCornerShape(8.dp))
                .border(
                    2.dp,
                    if (isFocused) Color.White else Color.Transparent,
                    RoundedCornerShape(8.dp)
                )
        ) {
            // Gray background as a skeleton loader
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(4.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .background(slate700),
                contentAlignment = Alignment.Center,
            ) {
                // The placeholder is drawn first and AsyncImage is layered above it with the same
                // padding and clip. Once the image loads it covers the icon; until then, or on
                // failure, the icon shows through.
                Icon(
                    imageVector = Icons.Rounded.Movie,
                    contentDescription = "Movie Icon",
                    modifier = Modifier.size(24.dp),
                    tint = Color.White.copy(alpha = 0.2f)
                )
            }
            AsyncImage(
                model = moviePosterUrl,
                contentDescription = contentMetadata?.title ?: "Unknown",
                modifier = Modifier
                    .fillMaxSize()
                    .padding(4.dp)
                    .clip(RoundedCornerShape(4.dp)),
                contentScale = ContentScale.Crop
            )
        }
        // The fixed 196 dp column height has to hold the 144 dp poster, this spacer, the title,
        // the optional year and 4 dp of bottom padding.
        Spacer(modifier = Modifier.height(8.dp))
        // A single line with ellipsis keeps long titles within the 96 dp width.
        Text(
            text = movieTitle,
            color = Color.White,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.bodySmall.copy(fontSize = 12.sp)
        )
        // The year row is left out entirely when showYear is false or releaseYear is null. The
        // title row always appears.
        if (showYear && movieYear != null) {
            Text(
                text = movieYear.toString(),
                color = Color.LightGray,
                maxLines = 1,
                style = MaterialTheme.typography.labelSmall.copy(fontSize = 10.sp)
            )
        }
    }
}
