/*
 * Renders the top navigation bar when showTopBar is set, feeding it the current sync, account,
 * source and user state. It turns the bar's callbacks into navigation, sync triggers and focus
 * moves. The State parameters are read through value during composition, so their changes
 * recompose the bar. Focus passes between the bar and the screen content through shared
 * requesters, and the bar writes its own focus status back into isTopNavFocused for the caller.
 */
package com.welsaza.tv

import androidx.compose.foundation.focusGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.lifecycle.Lifecycle
import androidx.navigation.NavHostController
import com.welsaza.tv.data.db.entities.User
import com.welsaza.tv.data.sync.SyncProgress
import com.welsaza.tv.ui.components.TopNavItem
import com.welsaza.tv.ui.components.TopNavigationBar

internal class AppNavTopBarContent(
    private val showTopBar: Boolean,
    private val navController: NavHostController,
    private val navItems: List<TopNavItem>,
    private val currentRoute: String?,
    private val navItemFocusRequesters: List<FocusRequester>,
    private val settingsNavFocusRequester: FocusRequester,
    private val syncProgress: State<SyncProgress>,
    private val isAnyAccountConnected: State<Boolean>,
    private val isAnySourceConfigured: State<Boolean>,
    private val currentUser: State<User?>,
    private val mainViewModel: MainViewModel,
    private val contentFocusRequester: FocusRequester,
    private val isTopNavFocused: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // Returning early composes nothing, so none of the callbacks below are active.
        if (!showTopBar) return

        TopNavigationBar(
            navController = navController,
            navItems = navItems,
            currentRoute = currentRoute,
            syncProgress = syncProgress.value,
            onSync = { mainViewModel.triggerSync() },
            modifier = Modifier.focusGroup(),
            navItemFocusRequesters = navItemFocusRequesters,
            onFocusContent = {
                val lifecycle = navController.currentBackStackEntry?.lifecycle
                if (lifecycle?.currentState == Lifecycle.State.RESUMED) {
                    try {
                        contentFocusRequester.requestFocus()
                    } catch (_: Exception) {
                        // Focus request failures are ignored.
                    }
                }
            },
            isAccountConnected = isAnyAccountConnected.value,
            isSourceConfigured = isAnySourceConfigured.value,
            onSearchClick = {
                if (currentRoute != "search") {
                    // The route check plus launchSingleTop keeps repeated search clicks from
                    // pushing duplicate search entries.
                    navController.navigate("search") { launchSingleTop = true }
                }
            },
            currentUser = currentUser.value,
            onUserSelectionClick = {
                navController.navigate("user_selection") { launchSingleTop = true }
            },
            settingsFocusRequester = settingsNavFocusRequester,
            onFocusChanged = { isTopNavFocused.value = it },
        )
    }
}
