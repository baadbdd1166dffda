/*
 * Renders one TV-show tile for a grid: a 96 dp wide card with a 2:3 poster that loads over a
 * placeholder icon. A press animates the tile down to 0.9 scale and back, and focus draws a white
 * border. On gaining focus, the item's backdrop and logo URLs go to the caller through onFocus, so
 * a parent screen can update its background. Clicks go straight to onClick with no ripple.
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
import androidx.compose.material.icons.rounded.Tv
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
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

import com.welsaza.tv.data.db.MediaMetadataEntity
import com.welsaza.tv.ui.theme.slate800
import com.welsaza.tv.util.FilenameParser

/**
 * onFocus receives backdropUrl first and logoUrl second, and either may be null. It defaults to a
 * no-op, so callers can omit it.
 */
@Composable
fun GridShowItem(
    mediaItem: MediaMetadataEntity,
    onClick: () -> Unit,
    onFocus: (String?, String?) -> Unit = { _, _ -> }
) {
    // Set on every focus event, so the border colour tracks focus both on entering and on leaving.
    var isFocused by remember { mutableStateOf(false) }
    
    // The same source is passed to clickable below, so its press events feed isPressed, and
    // animateFloatAsState eases between 1.0 and 0.9 instead of jumping.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    val scale by animateFloatAsState(targetValue = if (isPressed) 0.9f else 1.0f, label = "scale")

    Column(
        modifier = Modifier
            .scale(scale)
            .width(96.dp)
            .onFocusChanged { 
                // This sits before clickable in the chain, so it reports the focus state of the
                // focus target that clickable adds.
                isFocused = it.isFocused
                if (it.isFocused) {
                    // Called only when focus is gained, never on loss, so the caller keeps the
                    // URLs of the last focused item.
                    onFocus(mediaItem.backdropUrl, mediaItem.logoUrl)
                }
            }
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick)
            .padding(bottom = 4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The 2 dp border is drawn in every state and is only transparent when unfocused, so
        // focusing changes colour, not layout.
        Box(
            modifier = Modifier
                .scale(scale)
                .aspectRatio(2f / 3f)
                .clip(RoundedCornerShape(8.dp))
                .border(
                    width = 2.dp,
                    color = if (isFocused) Color.White else Color.Transparent,
                    shape = RoundedCornerShape(8.dp)
                )
        ) {
            // Fallback background
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(4.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .background(slate800),
                contentAlignment = Alignment.Center
            ) {
                // The icon is drawn first, and AsyncImage is placed over it in the same Box. It
                // stays visible wherever the image draws nothing, such as while loading.
                Icon(
                    imageVector = Icons.Rounded.Tv,
                    contentDescription = "TV Show Icon",
                    modifier = Modifier.size(24.dp),
                    tint = Color.White.copy(alpha = 0.2f)
                )
            }
            
            // The 4 dp padding matches the placeholder's, so the poster covers the same inset
            // area. Its description falls back from the stored title, to the title parsed from the
            // filename, to "Unknown".
            AsyncImage(
                model = mediaItem.showPosterUrl,
                contentDescription = mediaItem.title ?: FilenameParser.parse(mediaItem.filename).title ?: "Unknown",
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(2f / 3f)
                    .padding(4.dp)
                    .clip(RoundedCornerShape(4.dp)),
                contentScale = ContentScale.Crop
            )
        }

    }
}
