/*
 * Draws a fixed-width side panel listing audio tracks under an "Audio" heading in a scrolling
 * column, and passes the track the user picks to a callback. The panel keeps focus inside itself
 * and attaches the caller's focus requester to the first row, so the caller can move focus into
 * the list once it is composed. Each row keeps its own focus flag to swap colours, and shows a
 * check mark when the track's isSelected is true. Which track is selected is decided by the
 * caller, not here.
 */
package com.welsaza.tv.ui.player

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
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
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.welsaza.tv.ui.components.primaryClickable
import com.welsaza.tv.ui.theme.Slate950

/**
 * With an empty track list only the heading is shown and initialFocusRequester is attached to no
 * node, so the caller cannot move focus into the panel through it.
 */
@OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
@Composable
fun AudioSelectionPanel(
    audioTracks: List<AudioTrack>,
    onTrackSelected: (AudioTrack) -> Unit,
    modifier: Modifier = Modifier,
    initialFocusRequester: FocusRequester
) {
    // The exit override cancels any focus move that would leave the group, so D-pad presses at the
    // panel's edges stay on its rows. The first padding sits outside the clipped background as a
    // margin, while the later horizontal padding insets the content inside it.
    Box(
        modifier = modifier
            .focusProperties { exit = { FocusRequester.Cancel } }
            .focusGroup()
            .padding(top = 16.dp, end = 16.dp, bottom = 16.dp)
            .fillMaxHeight()
            .width(320.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(Slate950)
            .padding(horizontal = 24.dp)
            .clickable(enabled = false) {},
        contentAlignment = Alignment.TopStart
    ) {
        // The heading is the first lazy item rather than a separate element, so it scrolls away
        // together with the tracks.
        LazyColumn(
            modifier = Modifier.fillMaxSize()
        ) {
            item {
                Text(
                    text = "Audio",
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = FontWeight.Bold,
                    color = Color.White,
                    modifier = Modifier.padding(top = 24.dp, bottom = 12.dp)
                )
            }
            // Only the row at index 0 carries the caller's requester. The lambda captures the
            // track, so each row's callback takes no argument.
            itemsIndexed(
                items = audioTracks
            ) { index, track ->
                AudioTrackItem(
                    track = track,
                    onTrackSelected = { onTrackSelected(track) },
                    modifier = if (index == 0) Modifier.focusRequester(initialFocusRequester) else Modifier
                )
            }
        }
    }
}

@Composable
private fun AudioTrackItem(
    track: AudioTrack,
    onTrackSelected: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Held per row with remember, so in the lazy list it starts again as false when a row leaves
    // composition and returns.
    var isFocused by remember { mutableStateOf(false) }
    val textColor = if (isFocused) Color.Black else Color.White

    Row(
        modifier = modifier
            .fillMaxWidth()
            .onFocusChanged {
                // Written on every focus event, including the loss of focus, so the row's colours
                // go back to normal when focus moves on.
                isFocused = it.isFocused
                if (it.isFocused) {
                    // Null labels are logged as "Audio", the same fallback used for the visible
                    // text.
                    Log.d("AudioTrackItem", "Track in focus: ${track.label ?: "Audio"}")
                }
            }
            .primaryClickable(
                shape = RoundedCornerShape(6.dp),
                onClick = onTrackSelected
            )
            .padding(horizontal = 16.dp, vertical = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Language Badge (Pill)
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(4.dp))
                    .background(if (isFocused) Color.Black.copy(alpha = 0.15f) else Color.DarkGray)
                    .padding(horizontal = 4.dp, vertical = 2.dp)
            ) {
                Text(
                    text = (track.language ?: "").uppercase(),
                    color = if (isFocused) Color.Black else Color.LightGray,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.labelSmall
                )
            }
            Text(
                text = track.label ?: "Audio",
                color = textColor,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodySmall
            )
        }

        // Depends on the track's isSelected flag, not on focus. The tint follows textColor, so the
        // check switches colour along with the label.
        if (track.isSelected) {
            Icon(
                imageVector = Icons.Default.Check,
                contentDescription = "Selected",
                modifier = Modifier
                    .padding(start = 8.dp)
                    .size(20.dp),
                tint = textColor
            )
        }
    }
}
