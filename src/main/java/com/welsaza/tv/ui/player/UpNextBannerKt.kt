/*
 * Renders a fixed-height "Up next" strip for the player, with a 16:9 thumbnail of the next
 * episode, a label showing its episode tag and title, and buttons to play it now or dismiss the
 * strip. The caller owns the focus requester and it is attached to whichever play button is shown,
 * so the caller can move focus there. A non-null countdown fraction swaps the plain play button
 * for a pill whose fill grows with the fraction and whose label shows the remaining seconds.
 * Nothing here runs a timer, so the caller must advance countdown and countdownSeconds itself.
 */
package com.welsaza.tv.ui.player

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.welsaza.tv.data.db.models.LogicalMediaItem
import com.welsaza.tv.ui.components.ButtonPrimary
import com.welsaza.tv.ui.components.ButtonSecondary
import com.welsaza.tv.ui.theme.Orange800
import com.welsaza.tv.util.LocalArtworkResolver

/**
 * Sets the height of the whole strip, and through fillMaxHeight plus aspectRatio also the
 * thumbnail width: 80dp tall gives about 142dp wide.
 */
val BANNER_HEIGHT: Dp = 80.dp

@Composable
fun UpNextBanner(
    nextEpisode: LogicalMediaItem,
    onPlayNext: () -> Unit,
    onDismiss: () -> Unit,
    watchNextFocusRequester: FocusRequester,
    modifier: Modifier = Modifier,
    countdown: Float? = null,
    countdownSeconds: Int = 0
) {
    val resolver = LocalArtworkResolver.current
    val context = LocalContext.current
    // A null result leaves the thumbnail box showing only its dark background.
    val thumb = resolver.resolveThumb(nextEpisode, nextEpisode.isAvailable)
    
    val s = nextEpisode.item.seasonNumber
    val e = nextEpisode.item.episodeNumber
    val title = nextEpisode.metadata?.title.orEmpty()
    // The tag is built only when both numbers are present, and each is zero-padded to at least two
    // digits, so season 3 episode 7 gives "S03E07".
    val episodeTag = if (s != null && e != null) "S%02dE%02d".format(s, e) else ""
    // With both parts this gives "S03E07: Title". With only one part, that part is shown alone.
    // With neither, the result is empty and the title Text below is skipped.
    val displayText = if (episodeTag.isNotEmpty() && title.isNotEmpty()) "$episodeTag: $title" else episodeTag.ifEmpty { title }

    Row(
        modifier = modifier.fillMaxWidth().height(BANNER_HEIGHT),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The dark background shows while the image loads or when there is no thumbnail.
        Box(
            modifier = Modifier.fillMaxHeight().aspectRatio(16f / 9f).background(Color(0xFF1A1A1A))
        ) {
            if (thumb != null) {
                AsyncImage(
                    model = ImageRequest.Builder(context).data(thumb).crossfade(true).build(),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            }
        }
        
        Spacer(Modifier.width(24.dp))
        
        // weight(1f) gives this column only the width left between the thumbnail and the buttons,
        // so a long title is ellipsized instead of pushing the buttons out of the row.
        Column(
            modifier = Modifier.weight(1f).fillMaxHeight().padding(end = 16.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "Up next",
                color = Color.White.copy(alpha = 0.6f),
                fontSize = 11.sp,
                fontWeight = FontWeight.Medium,
                letterSpacing = 0.8.sp
            )
            Spacer(Modifier.height(2.dp))
            if (displayText.isNotEmpty()) {
                Text(
                    text = displayText,
                    color = Color.White,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodyLarge
                )
            }
        }
        
        Row(
            modifier = Modifier.padding(end = 24.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // countdownSeconds is read only on this branch, so it has no effect when countdown is
            // null.
            if (countdown != null) {
                CountdownPlayButton(
                    progress = countdown,
                    seconds = countdownSeconds,
                    onClick = onPlayNext,
                    focusRequester = watchNextFocusRequester
                )
            } else {
                ButtonPrimary(
                    onClick = onPlayNext,
                    modifier = Modifier.focusRequester(watchNextFocusRequester),
                    text = "Play now"
                )
            }
             
            // Dismiss gets no focus requester, so requests made through watchNextFocusRequester
            // always land on the play button.
            ButtonSecondary(
                onClick = onDismiss,
                text = "Dismiss"
            )
        }
    }
}

@Composable
private fun CountdownPlayButton(
    progress: Float,
    seconds: Int,
    onClick: () -> Unit,
    focusRequester: FocusRequester
) {
    // Tracks focus only to colour the outer ring, because the clickable pill inside draws no focus
    // outline of its own.
    var isFocused by remember { mutableStateOf(false) }
    // Keeps the filled width inside the pill: 1.4 fills it completely and -0.2 draws no fill.
    val clampedProgress = progress.coerceIn(0f, 1f)
    
    Box(
        modifier = Modifier
            .border(
                width = 2.dp, 
                color = if (isFocused) Color.White else Color.Transparent, 
                shape = CircleShape
            )
            .padding(4.dp)
    ) {
        // clip comes before drawBehind so both rectangles are cut to the circle shape. The padding
        // comes last, so the drawn area and the click area include the horizontal padding around
        // the text.
        Box(
            modifier = Modifier
                .height(36.dp)
                .clip(CircleShape)
                // Dimmed track, then the filled part for the countdown progress
                .drawBehind {
                    drawRect(color = Orange800.copy(alpha = 0.35f))
                    // The fill grows from the left edge. At progress 0.5 on a 120dp-wide pill, the
                    // solid part is 60dp wide over the dimmed track.
                    drawRect(color = Orange800, size = Size(size.width * clampedProgress, size.height))
                }
                .focusRequester(focusRequester)
                .onFocusChanged { isFocused = it.isFocused }
                .clickable(onClick = onClick)
                .padding(horizontal = 14.dp),
            contentAlignment = Alignment.Center
        ) {
            // seconds is shown exactly as passed, so 5 gives "Play now · 5s".
            Text(
                text = "Play now · ${seconds}s",
                color = Color.White,
                fontWeight = FontWeight.Medium,
                style = MaterialTheme.typography.labelMedium
            )
        }
    }
}
