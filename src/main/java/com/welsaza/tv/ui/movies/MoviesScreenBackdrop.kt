/*
 * Draws a full-screen backdrop image behind the Movies screen, cropped to fill. A black scrim at
 * 85% opacity covers it, and a 500 dp black-to-transparent gradient runs along the left edge.
 * Children of a Box paint in declaration order, so each later layer sits over the earlier ones.
 */
package com.welsaza.tv.ui.movies

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest

@Composable
internal fun MoviesScreenBackdrop(model: Any?) {
  // A null model draws nothing, not even the scrim or the fade.
  model ?: return
  Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
    val context = LocalContext.current
    // With crossfade on, the image fades in once it loads instead of appearing at once.
    AsyncImage(
            model = ImageRequest.Builder(context).data(model).crossfade(true).build(),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
    )
    // Darken globally
    Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.85f)))
    // Left-edge fade from black to transparent
    Box(
            Modifier.fillMaxHeight()
                    .width(500.dp)
                    .background(Brush.horizontalGradient(listOf(Color.Black, Color.Transparent)))
    )
  }
}
