/*
 * Renders the dashboard destination and turns its callbacks into navigation to the details,
 * seasons and settings routes, plus focusing the first top nav item.
 */
package com.welsaza.tv

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welsaza.tv.ui.dashboard.DashboardScreen

internal class AppNavDashboardContent(
    private val mainViewModel: MainViewModel,
    private val navController: NavHostController,
    private val navItemFocusRequesters: List<FocusRequester>,
) {
    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        DashboardScreen(
            mainViewModel = mainViewModel,
            onOpenDetails = { id ->
                navController.navigate("details/$id")
            },
            onOpenSeasons = { seriesId, seasonIndex ->
                navController.navigate(createSeasonsRoute(seriesId, seasonIndex))
            },
            onFocusFirstNavItem = {
                try {
                    // Index 0 is the first top nav item; an empty list or a requester not attached
                    // to any node throws, and the catch swallows it.
                    navItemFocusRequesters[0].requestFocus()
                } catch (_: Exception) {
                    // Focus request failures are ignored.
                }
            },
            onOpenSettings = {
                navController.navigate("settings") {
                    // Pops to the start destination while saving its state; with launchSingleTop
                    // and restoreState, reopening settings reuses saved state instead of stacking
                    // duplicates.
                    popUpTo(navController.graph.startDestinationId) { saveState = true }
                    launchSingleTop = true
                    restoreState = true
                }
            }
        )
    }
}
