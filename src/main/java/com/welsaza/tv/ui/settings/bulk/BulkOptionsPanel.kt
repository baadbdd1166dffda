/*
 * Renders a fixed-width side panel offering three actions (fix, refresh, hide) for a set of
 * selected items, with the heading and the first action's subtitle worded by whether the count is
 * one. BulkOptionsPanel lays out the panel, traps focus inside it and, once after composition,
 * moves focus to the first row through the caller's FocusRequester. Each action row is drawn by
 * BulkOptionsPanelItem, which tracks its own focus and flips its text and icon colors from white
 * to black while focused.
 */
package com.welsaza.tv.ui.settings.bulk

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.VisibilityOff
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
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.welsaza.tv.ui.components.primaryClickable
import com.welsaza.tv.ui.theme.Slate950
import kotlinx.coroutines.delay

/**
 * A full-height panel of actions for the selected bulk items.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun BulkOptionsPanel(
    modifier: Modifier = Modifier,
    initialFocusRequester: FocusRequester,
    count: Int,
    onFixClicked: () -> Unit,
    onRefreshClicked: () -> Unit,
    onHideClicked: () -> Unit,
) {
    // Force focus on panel open
    LaunchedEffect(Unit) {
        // Waits 350 ms before requesting focus; keyed on Unit, this runs once while the panel
        // stays in composition and does not rerun when count changes.
        delay(350)
        // requestFocus throws if the requester is not attached to a node; every exception is
        // swallowed here, so a failed request leaves focus where it was.
        try { initialFocusRequester.requestFocus() } catch (e: Exception) {}
    }

    // For example, 1 gives "1 item", 0 gives "0 items" and 5 gives "5 items".
    val countLabel = if (count == 1) "1 item" else "$count items"

    // Modifier order sets the size: the outer padding sits outside the 320 dp width, the clip and
    // background cover those 320 dp, and the final 24 dp padding leaves 272 dp of width for the
    // column. The exit property cancels every focus move that would leave the group, so focus
    // stays inside the panel while it is shown.
    Box(
        modifier = modifier
            .padding(start = 0.dp, top = 16.dp, end = 16.dp, bottom = 16.dp)
            .fillMaxHeight()
            .width(320.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(Slate950)
            .clickable(
                enabled = false,
                onClick = {}
            )
            .focusProperties {
                // PREVENT ESCAPE: Intercept all exit attempts to keep focus strictly inside the panel
                exit = { FocusRequester.Cancel } 
            }
            .focusGroup() // Keep focus within children
            .padding(24.dp)
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            Text(
                text = "Options",
                style = MaterialTheme.typography.bodyLarge,
                color = Color.White,
                modifier = Modifier.padding(bottom = 4.dp)
            )
            Text(
                text = "Apply to $countLabel",
                style = MaterialTheme.typography.bodySmall,
                color = Color.White.copy(alpha = 0.7f),
                modifier = Modifier.padding(bottom = 16.dp)
            )

            // A single item gets the per-item matching subtitle; any other count, zero included,
            // gets the reassign-all wording.
            val fixSubtitle = if (count == 1) "Manually match on TMDb" else "Reassign all to a TV show"
            
            // Set focus on the first item
            BulkOptionsPanelItem(
                text = "Fix metadata",
                subtext = fixSubtitle,
                icon = Icons.Default.Edit,
                onClick = onFixClicked,
                modifier = Modifier.focusRequester(initialFocusRequester)
            )
            // Without its own requester, this row is reached only by moving focus from the first
            // row.
            BulkOptionsPanelItem(
                text = "Refresh metadata",
                subtext = "Force update info from TMDb",
                icon = Icons.Default.Refresh,
                onClick = onRefreshClicked
            )
            BulkOptionsPanelItem(
                text = "Hide items",
                subtext = "Remove from your library",
                icon = Icons.Default.VisibilityOff,
                onClick = onHideClicked
            )
        }
    }
}

/**
 * Draws one action row. Its colors follow a focus flag that is local to each row.
 */
@Composable
private fun BulkOptionsPanelItem(
    text: String,
    subtext: String,
    icon: ImageVector,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Starts false for each new row instance and is updated only by the onFocusChanged callback
    // below.
    var isFocused by remember { mutableStateOf(false) }
    val contentColor = if (isFocused) Color.Black else Color.White

    // onFocusChanged sits before primaryClickable, so it reports the focus state of the next focus
    // target further down the chain, not of the row's children alone.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .onFocusChanged { isFocused = it.isFocused }
            .primaryClickable(
                shape = RoundedCornerShape(8.dp),
                onClick = { onClick() }
            )
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is decorative, so its content description is null. Its tint follows the same
        // focus-driven color as the text.
        Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(16.dp), tint = contentColor)
        Spacer(Modifier.width(20.dp))
        Column(modifier = Modifier) {
            Text(
                text = text,
                style = MaterialTheme.typography.bodyMedium,
                color = contentColor,
                modifier = Modifier.padding(bottom = 4.dp)
            )
            // The subtext uses 70% alpha of the current content color, so it is dimmed against the
            // title whether the row is focused or not.
            Text(
                text = subtext,
                style = MaterialTheme.typography.bodySmall,
                color = contentColor.copy(alpha = 0.7f)
            )
        }
    }
}
