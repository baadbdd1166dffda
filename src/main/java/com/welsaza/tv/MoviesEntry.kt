package com.welsaza.tv

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welsaza.tv.ui.movies.MoviesScreen

/** Top-level Movies tab; back is handed to the tab's nav item focus requester. */
class MoviesEntry(
    private val handleTopTabBack: (FocusRequester) -> Unit,
    private val navItemFocusRequesters: List<FocusRequester>,
    private val navController: NavHostController,
    private val isAnySourceConfigured: State<Boolean>,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        // Back never pops past this tab; focus goes to the second nav item instead.
        BackHandler(
            enabled = true,
            onBack = { handleTopTabBack(navItemFocusRequesters[1]) },
        )
        MoviesScreen(
            onMovieClick = { movieId -> navController.navigate("details/$movieId") },
            onCollectionClick = { collectionId -> navController.navigate("collection/$collectionId") },
            onHeaderFocusLeft = {
                try {
                    navItemFocusRequesters[1].requestFocus()
                } catch (e: Exception) {
                    // Not attached yet: focus stays where it is.
                }
            },
            isAnySourceConfigured = isAnySourceConfigured.value,
            onConnectSourceClick = {
                navController.navigate("settings") {
                    popUpTo(navController.graph.startDestinationId) { saveState = true }
                    launchSingleTop = true
                    restoreState = true
                }
            },
        )
    }
}
