/*
 * Shows the seasons screen as a navigation destination and connects its callbacks to the
 * controller. Details pushes "details/<id>", both season callbacks build their route with
 * createSeasonsRoute, and back pops the stack.
 */
package com.welsaza.tv

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welsaza.tv.ui.seasons.SeasonsScreen
import kotlin.jvm.functions.Function4

class AppNavSeasonsRoute(
    private val navController: NavHostController
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(
        composable: AnimatedContentScope,
        it: NavBackStackEntry,
        composer: Composer,
        i: Int
    ) {
        SeasonsScreen(
            modifier = null,
            onNavigateToDetails = { id -> navController.navigate("details/$id") },
            onNavigateToSeasons = { showId ->
                navController.navigate(createSeasonsRoute(showId)) {
                    // Popping the current seasons entry inclusively replaces it rather than
                    // stacking another seasons screen on top. onSwitchToEpisodes has no popUpTo,
                    // so it pushes a new entry.
                    popUpTo("seasons/{showId}?season={season}") { inclusive = true }
                }
            },
            onSwitchToEpisodes = { showId ->
                navController.navigate(createSeasonsRoute(showId))
            },
            onBack = { navController.popBackStack() },
            composer = composer,
            changed = 0,
            changed1 = 1
        )
    }
}
