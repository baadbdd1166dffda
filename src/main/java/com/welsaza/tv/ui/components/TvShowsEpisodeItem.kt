/*
 * Draws one episode card: a 16:9 still with a rounded slate fill, the thumb image cropped over it
 * and an orange progress bar along its bottom edge, followed by a one-line caption. The thumb
 * comes from the artwork resolver in the composition, progress comes from the episode's user
 * state, and focus is tracked locally to switch the border and the caption's brightness.
 */
package com.welsaza.tv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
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
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.welsaza.tv.data.db.models.LogicalMediaItem
import com.welsaza.tv.ui.theme.orange800
import com.welsaza.tv.ui.theme.slate700
import com.welsaza.tv.util.LocalArtworkResolver

/**
 * One episode of a season row: its still, "E3 · title" below it, and the watch progress along the
 * bottom of the still. A white border marks focus.
 */
@Composable
fun TvShowsEpisodeItem(
    episode: LogicalMediaItem,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    var isFocused by remember { mutableStateOf(false) }
    // The resolver gets the episode's availability along with the episode itself.
    val thumb = LocalArtworkResolver.current.resolveThumb(episode, episode.isAvailable)
    val state = episode.userState
    // A completed episode shows a full bar; a started one its resume position over its duration.
    val progress = when {
        // With no user state the progress is 0. For example, a resume position of 1,800,000 ms
        // over a duration of 3,600,000 ms gives 0.5. A null or 0 duration falls through to the
        // last branch and gives 0, which also avoids dividing by zero.
        state == null -> 0f
        state.isCompleted -> 1f
        (state.durationMs ?: 0L) > 0L -> ((state.resumePositionMs ?: 0L).toFloat() / state.durationMs!!).coerceIn(0f, 1f)
        else -> 0f
    }
    // The whole column is the click and focus target. indication = null turns off the ripple,
    // leaving the border to show focus.
    Column(
        modifier = modifier
            .onFocusChanged { isFocused = it.isFocused }
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = onClick)
    ) {
        // clip before background rounds the slate fill. The border is always drawn and is only
        // transparent when unfocused, so the layout does not shift on focus.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f)
                .clip(RoundedCornerShape(8.dp))
                .background(slate700)
                .border(2.dp, if (isFocused) Color.White else Color.Transparent, RoundedCornerShape(8.dp)),
            contentAlignment = Alignment.BottomStart
        ) {
            // matchParentSize fills the still without changing the box's size. Crop keeps the 16:9
            // frame filled.
            AsyncImage(
                model = thumb,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.matchParentSize()
            )
            // The bar appears only when there is some progress. BottomStart places it along the
            // still's bottom edge.
            if (progress > 0f) {
                LinearProgressIndicator(
                    progress = { progress },
                    color = orange800,
                    trackColor = Color.Black.copy(alpha = 0.5f),
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(3.dp)
                )
            }
        }
        // Either part may be missing and listOfNotNull drops it, so the caption can read "E3 ·
        // Pilot", just "E3", just the title, or nothing.
        val number = episode.item.episodeNumber?.let { "E$it" }
        val title = episode.metadata?.title
        Text(
            text = listOfNotNull(number, title).joinToString(" · "),
            style = MaterialTheme.typography.bodySmall,
            color = if (isFocused) Color.White else Color.White.copy(alpha = 0.7f),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 6.dp)
        )
    }
}
