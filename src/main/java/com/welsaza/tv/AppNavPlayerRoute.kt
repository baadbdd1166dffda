/*
 * Opens the player as a navigation destination. It takes a numeric media item id and a stream URL
 * from the back stack entry's arguments and passes both, together with the controller, to
 * PlayerScreen.
 */
package com.welsaza.tv

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welsaza.tv.ui.player.PlayerScreen
import kotlin.jvm.functions.Function4

class AppNavPlayerRoute(
    private val navController: NavHostController
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(
        composable: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
        composer: Composer,
        i: Int
    ) {
        val navController = this.navController
        // The -1 fallback applies only when the entry has no arguments bundle. A bundle that lacks
        // the key gives getLong's default of 0 instead.
        val mediaItemId = backStackEntry.arguments?.getLong("mediaItemId") ?: -1L
        // The empty string covers both a null bundle and a missing key, because getString returns
        // null in either case.
        val url = backStackEntry.arguments?.getString("url") ?: ""
        PlayerScreen(
            navController = navController,
            streamUrl = url,
            contentId = mediaItemId,
            onPlaybackError = null,
            composer = composer,
            changed = 8,
            changed1 = 8
        )
    }
}
