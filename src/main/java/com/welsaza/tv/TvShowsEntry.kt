/*
 * Hosts the top-level TV Shows tab. Clicking a show opens its seasons route. Moving left from the
 * header focuses the third nav item, and the connect-source action switches to settings the way a
 * tab switch would.
 */
package com.welsaza.tv

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welsaza.tv.ui.shows.TvShowsScreen

/** Top-level TV Shows tab; back is handed to the tab's nav item focus requester. */
class TvShowsEntry(
    private val handleTopTabBack: (FocusRequester) -> Unit,
    private val navItemFocusRequesters: List<FocusRequester>,
    private val navController: NavHostController,
    private val isAnySourceConfigured: State<Boolean>,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        // System back is always intercepted here and given to handleTopTabBack, instead of the nav
        // controller's default pop.
        BackHandler(
            enabled = true,
            onBack = { handleTopTabBack(navItemFocusRequesters[2]) },
        )
        TvShowsScreen(
            onShowClick = { showId ->
                navController.navigate(createSeasonsRoute(showId))
            },
            onHeaderFocusLeft = {
                try {
                    // Uses index 2, the same requester the back handler uses. Any exception from
                    // requestFocus, such as an unattached requester, is swallowed.
                    navItemFocusRequesters[2].requestFocus()
                } catch (e: Exception) {
                    // ignore
                }
            },
            isAnySourceConfigured = isAnySourceConfigured.value,
            onConnectSourceClick = {
                navController.navigate("settings") {
                    // Pops to the start destination while saving its state. launchSingleTop and
                    // restoreState then reuse saved settings state rather than stacking a new
                    // copy.
                    popUpTo(navController.graph.startDestinationId) { saveState = true }
                    launchSingleTop = true
                    restoreState = true
                }
            },
        )
    }
}
