/*
 * Renders a fixed-width TV side panel with five show-level actions. Each action is a focusable row
 * that passes its click to a callback from the caller. SeasonsAdminPanel lays out a header and the
 * rows, moves D-pad focus onto the first row after a short pause, and keeps focus from leaving the
 * panel. SeasonsAdminPanelItem draws one row and switches its icon and text colors while it has
 * focus. The caller supplies allWatched, which chooses the wording and icon of the first row; the
 * only state kept here is each row's own focus flag.
 */
package com.welsaza.tv.ui.seasons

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
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material.icons.outlined.CheckCircle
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
import com.welsaza.tv.ui.theme.slate950
import kotlinx.coroutines.delay

/**
 * Side panel listing show-level admin actions. Reuses [SeasonsAdminPanelItem] for the rows.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun SeasonsAdminPanel(
    modifier: Modifier = Modifier,
    initialFocusRequester: FocusRequester,
    allWatched: Boolean,
    onToggleAllWatchedClicked: () -> Unit,
    onFixMetadataClicked: () -> Unit,
    onRefreshMetadataClicked: () -> Unit,
    onHideClicked: () -> Unit,
    onDeleteClicked: () -> Unit,
) {
    // Short delay before moving D-pad focus into the panel.
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) runs this once when the panel enters composition, not on every
        // recomposition. The pause gives the rows time to be laid out so the requester has a node
        // to focus.
        delay(100)
        try {
            // initialFocusRequester is attached only to the first row below, so focus lands on the
            // watched toggle.
            initialFocusRequester.requestFocus()
        } catch (_: Exception) {
            // The focus request can fail if the target isn't attached yet; ignore it.
        }
    }

    // Cancelling focus exit stops D-pad moves from leaving this group, so the user can only move
    // between rows. The 16dp outer padding is applied before width, so the rounded background is
    // 320dp wide with 16dp of margin on the top, end and bottom. The 24dp padding after the
    // background insets the content within that 320dp.
    Box(
        modifier = modifier
            .focusProperties { exit = { FocusRequester.Cancel } }
            .focusGroup()
            .padding(top = 16.dp, end = 16.dp, bottom = 16.dp)
            .fillMaxHeight()
            .width(320.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(slate950)
            .clickable(enabled = false, onClick = {})
            .padding(24.dp),
    ) {
        // The header texts and the action column stack top to bottom. The panel adds no scrolling,
        // so the rows must fit in the full height.
        Column(modifier = Modifier.fillMaxSize()) {
            Text(
                "Options",
                style = MaterialTheme.typography.bodyLarge,
                color = Color.White,
                modifier = Modifier.padding(bottom = 4.dp),
            )
            Text(
                "Manage this show's metadata and visibility",
                style = MaterialTheme.typography.bodySmall,
                color = Color.White.copy(alpha = 0.7f),
                modifier = Modifier.padding(bottom = 16.dp),
            )
            Column(modifier = Modifier.fillMaxWidth()) {
                // When allWatched is true, this row offers to undo with an outlined icon. When it
                // is false, it offers to mark everything with a filled icon. The click callback is
                // the same either way, so the caller decides what the toggle does.
                SeasonsAdminPanelItem(
                    text = if (allWatched) "Mark all unwatched" else "Mark all watched",
                    subtext = if (allWatched) "Reset every episode to unwatched" else "Mark every episode as watched",
                    icon = if (allWatched) androidx.compose.material.icons.Icons.Outlined.CheckCircle else androidx.compose.material.icons.Icons.Filled.CheckCircle,
                    onClick = onToggleAllWatchedClicked,
                    modifier = Modifier.focusRequester(initialFocusRequester),
                )
                SeasonsAdminPanelItem(
                    text = "Fix metadata",
                    subtext = "Manually match this show on TMDb",
                    icon = Icons.Default.Edit,
                    onClick = onFixMetadataClicked,
                )
                SeasonsAdminPanelItem(
                    text = "Refresh metadata",
                    subtext = "Force update info from TMDb",
                    icon = Icons.Default.Refresh,
                    onClick = onRefreshMetadataClicked,
                )
                // Hiding and deleting are separate callbacks. Only the subtext tells them apart
                // for the user, so keep the two descriptions accurate if either behavior changes.
                SeasonsAdminPanelItem(
                    text = "Hide show",
                    subtext = "Remove this show and all its episodes from your library",
                    icon = Icons.Default.VisibilityOff,
                    onClick = onHideClicked,
                )
                SeasonsAdminPanelItem(
                    text = "Delete show",
                    subtext = "Permanently remove this show and its episodes from the database",
                    icon = Icons.Default.Delete,
                    onClick = onDeleteClicked,
                )
            }
        }
    }
}

/**
 * Draws one action row: a 16dp icon, a 20dp gap, then a title above a dimmer subtitle. All three
 * are tinted with the same focus-dependent color.
 */
@Composable
private fun SeasonsAdminPanelItem(
    text: String,
    subtext: String,
    icon: ImageVector,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // This flag belongs to each row and resets when the row leaves composition. It is updated only
    // through onFocusChanged below.
    var isFocused by remember { mutableStateOf(false) }
    // A focused row shows black content and an unfocused row shows white. This assumes the row's
    // focused look from primaryClickable is light enough for black to read.
    val contentColor = if (isFocused) Color.Black else Color.White

    // The caller's modifier comes first, so the focusRequester from the first row wraps this row's
    // whole chain. onFocusChanged sits ahead of primaryClickable and reports the focus of whatever
    // focus target follows it.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .onFocusChanged { isFocused = it.isFocused }
            .primaryClickable(onClick = onClick, shape = RoundedCornerShape(8.dp))
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = contentColor,
        )
        Spacer(Modifier.width(20.dp))
        Column(modifier = Modifier) {
            Text(text, style = MaterialTheme.typography.bodyMedium, color = contentColor, modifier = Modifier.padding(bottom = 4.dp))
            // The subtitle uses 0.7 alpha of the current content color, so it dims in both states,
            // just like the panel's header subtitle.
            Text(subtext, style = MaterialTheme.typography.bodySmall, color = contentColor.copy(alpha = 0.7f))
        }
    }
}
