/*
 * Draws the app's top bar as one row: the logo, one tab per TopNavItem, a flexible gap, then
 * buttons for sync (only when there is something to sync), search, the current user's avatar and
 * settings. Tabs and settings navigate through navigateToTab; the other buttons call back to the
 * caller. Focus is shared with the caller, which supplies requesters for the tabs and for
 * settings, learns through onFocusChanged whether the bar holds focus, and receives onFocusContent
 * on D-pad down.
 */
package com.welsaza.tv.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material.icons.rounded.Sync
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
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.welsaza.tv.R
import com.welsaza.tv.ROUTE_SETTINGS
import com.welsaza.tv.data.db.entities.User
import com.welsaza.tv.data.sync.SyncProgress
import com.welsaza.tv.ui.theme.Orange800

/** One tab of the top bar. */
data class TopNavItem(val label: String, val route: String, val icon: ImageVector)

/**
 * The top bar: the tabs, then sync, search, the active profile and settings. D-pad down from any
 * of them hands focus to the content through [onFocusContent].
 */
@Composable
fun TopNavigationBar(
    navController: NavHostController,
    navItems: List<TopNavItem>,
    currentRoute: String?,
    syncProgress: SyncProgress,
    onSync: () -> Unit,
    modifier: Modifier = Modifier,
    navItemFocusRequesters: List<FocusRequester>,
    onFocusContent: () -> Unit,
    isAccountConnected: Boolean,
    isSourceConfigured: Boolean,
    onSearchClick: () -> Unit,
    currentUser: User?,
    onUserSelectionClick: () -> Unit,
    settingsFocusRequester: FocusRequester,
    onFocusChanged: (Boolean) -> Unit,
) {
    // Tabs keep their own back stack and scroll state, as the dashboard does when going home.
    val navigateToTab = { route: String ->
        navController.navigate(route) {
            // Popping to the graph's start with saveState, then navigating with restoreState,
            // brings back a tab's saved stack instead of piling tabs on top of each other.
            popUpTo(navController.graph.startDestinationId) { saveState = true }
            // Stops a second press on the current tab from pushing a duplicate of it.
            launchSingleTop = true
            restoreState = true
        }
    }
    /**
     * Any status other than idle, complete or error counts as syncing. That disables the sync
     * button and shows the progress counts in its label.
     */
    val isSyncing = syncProgress.status !in setOf(
        SyncProgress.SyncStatus.IDLE, SyncProgress.SyncStatus.COMPLETE, SyncProgress.SyncStatus.ERROR,
    )

    /**
     * hasFocus is true while any child is focused, so onFocusChanged reports whether the bar as a
     * whole holds focus.
     */
    Row(
        modifier = modifier
            .fillMaxWidth()
            .onFocusChanged { onFocusChanged(it.hasFocus) }
            .padding(horizontal = 48.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Decorative logo with no content description.
        Image(
            painter = painterResource(R.drawable.app_logo),
            contentDescription = null,
            modifier = Modifier.height(24.dp),
        )
        Spacer(modifier = Modifier.width(16.dp))
        // Requesters are matched to tabs by index, so navItemFocusRequesters needs at least as
        // many entries as navItems, or indexing throws.
        navItems.forEachIndexed { index, item ->
            TopNavTab(
                item = item,
                selected = currentRoute == item.route,
                onClick = { navigateToTab(item.route) },
                onFocusDown = onFocusContent,
                modifier = Modifier.focusRequester(navItemFocusRequesters[index]),
            )
        }
        // Takes up the leftover width, which pushes the action buttons to the right end.
        Spacer(modifier = Modifier.weight(1f))
        // A sync needs something to scan: a connected account or a configured source.
        if (isAccountConnected || isSourceConfigured) {
            // While syncing, the label shows processed/total files, for example "Syncing 12/40",
            // and the button is disabled.
            IconActionButton(
                icon = Icons.Rounded.Sync,
                label = if (isSyncing) {
                    "Syncing ${syncProgress.processedFileCount}/${syncProgress.totalFileCount}"
                } else {
                    "Sync"
                },
                onClick = onSync,
                enabled = !isSyncing,
                onFocusDown = onFocusContent,
            )
        }
        // Search is shown whether or not any source is set up.
        IconActionButton(
            icon = Icons.Rounded.Search,
            label = "Search",
            onClick = onSearchClick,
            onFocusDown = onFocusContent,
        )
        // The avatar button appears only when there is a current user; its label is the user's
        // display name.
        if (currentUser != null) {
            AvatarActionButton(
                avatarId = currentUser.avatarId,
                displayName = currentUser.displayName,
                label = currentUser.displayName,
                onClick = onUserSelectionClick,
                onFocusDown = onFocusContent,
            )
        }
        // Settings navigates like a tab, keeping its own back stack. Its requester lets the caller
        // move focus straight to it.
        IconActionButton(
            icon = Icons.Rounded.Settings,
            label = "Settings",
            onClick = { navigateToTab(ROUTE_SETTINGS) },
            modifier = Modifier.focusRequester(settingsFocusRequester),
            onFocusDown = onFocusContent,
        )
    }
}

/**
 * One text tab whose colours follow focus and selection. It intercepts D-pad down so that focus
 * goes to the content.
 */
@Composable
private fun TopNavTab(
    item: TopNavItem,
    selected: Boolean,
    onClick: () -> Unit,
    onFocusDown: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Tracked per tab and set by onFocusChanged further down the modifier chain.
    var isFocused by remember { mutableStateOf(false) }
    Text(
        text = item.label,
        style = MaterialTheme.typography.bodyLarge,
        fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
        color = when {
            // Black text on the white focused fill, full white when selected, and dimmed white
            // otherwise.
            isFocused -> Color.Black
            selected -> Color.White
            else -> Color.White.copy(alpha = 0.7f)
        },
        modifier = modifier
            .onFocusChanged { isFocused = it.isFocused }
            .onKeyEvent { event ->
                if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionDown) {
                    // Only a key-down of D-pad down is consumed. Every other key, and the key-up,
                    // passes on to normal focus handling.
                    onFocusDown()
                    true
                } else {
                    false
                }
            }
            .clip(RoundedCornerShape(50))
            .background(
                when {
                    isFocused -> Color.White
                    // As in Pill, focus takes priority, so a focused selected tab is white, not
                    // orange.
                    selected -> Orange800
                    else -> Color.Transparent
                }
            )
            .clickable(onClick = onClick)
            .focusable()
            .padding(horizontal = 16.dp, vertical = 6.dp),
    )
}
