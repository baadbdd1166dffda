/*
 * Draws one fixed-width poster tile for a media grid: a rounded 2:3 frame with a dim movie-icon
 * placeholder, overlaid by the poster image loaded from its URL. Focus changes set a white border
 * and pass the item's backdrop and logo URLs up to the caller. Presses shrink the tile with an
 * animated scale. The image's accessibility text falls back from the stored title to the title
 * parsed from the filename, then to "Unknown".
 */
package com.welsaza.tv.ui.components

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
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Movie
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.welsaza.tv.data.db.MediaMetadataEntity
import com.welsaza.tv.ui.theme.Slate800
import com.welsaza.tv.util.FilenameParser

/**
 * onItemFocused receives the backdrop URL and then the logo URL, either of which may be null, and
 * is called only when this tile gains focus.
 */
@Composable
fun GridMovieItem(
    mediaItem: MediaMetadataEntity,
    onClick: () -> Unit,
    onItemFocused: (String?, String?) -> Unit
) {
    // Mirrors the focus state reported through onFocusChanged so the border can switch between
    // white and transparent.
    var isFocused by remember { mutableStateOf(false) }
    // The same source is handed to clickable, so its press interactions can be observed here; with
    // indication null, the scale change is the only visual press feedback.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed = interactionSource.collectIsPressedAsState().value
    val scale = if (isPressed) 0.9f else 1.0f
    // Eases between 1.0 and 0.9. The inner poster box is scaled by the same value again, so a
    // press draws the poster at about 0.81 of its size.
    val animatedScale by animateFloatAsState(targetValue = scale, label = "scale")

    // Trigger backdrop change when focused
    val handleFocus = remember(mediaItem, onItemFocused) {
        { focusState: FocusState ->
            isFocused = focusState.isFocused
            // Losing focus leaves the caller's backdrop untouched; only gaining focus sends new
            // URLs.
            if (focusState.isFocused) {
                onItemFocused(mediaItem.backdropUrl, mediaItem.logoUrl)
            }
        }
    }

    // onFocusChanged sits before clickable in the chain because it reports the focus of focus
    // targets that follow it, and clickable supplies the focusable target for this tile.
    Column(
        modifier = Modifier
            .scale(animatedScale)
            .width(96.dp)
            .onFocusChanged(handleFocus)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick
            )
            .padding(bottom = 4.dp),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top
    ) {
        // Focus Indicator Container
        Box(
            modifier = Modifier
                .scale(animatedScale)
                .aspectRatio(2f / 3f)
                .clip(RoundedCornerShape(8.dp))
                .border(
                    width = 2.dp,
                    color = if (isFocused) Color.White else Color.Transparent,
                    shape = RoundedCornerShape(8.dp)
                )
        ) {
            // Placeholder Ghost Frame
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(4.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .background(Slate800),
                contentAlignment = Alignment.Center
            ) {
                // The icon lies beneath the AsyncImage, so it stays visible while the poster loads
                // or when no image is drawn.
                Icon(
                    imageVector = Icons.Rounded.Movie,
                    contentDescription = "Movie Icon",
                    modifier = Modifier.size(24.dp),
                    tint = Color.White.copy(alpha = 0.2f)
                )
            }

            // Real Image Content (with padding to show frame)
            AsyncImage(
                model = mediaItem.posterUrl,
                contentDescription = mediaItem.title ?: FilenameParser.parse(mediaItem.filename).title ?: "Unknown",
                modifier = Modifier.fillMaxWidth().aspectRatio(2f/3f).padding(4.dp).clip(RoundedCornerShape(4.dp)),
                contentScale = ContentScale.Crop,
            )
        }
    }
}
