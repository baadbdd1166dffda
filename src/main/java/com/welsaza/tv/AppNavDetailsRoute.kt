/*
 * Renders the details screen as a navigation destination and passes the shared NavHostController
 * straight to DetailsScreen, so that screen does its own navigation.
 */
package com.welsaza.tv

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welsaza.tv.ui.details.DetailsScreen
import kotlin.jvm.functions.Function4

class AppNavDetailsRoute(
    private val navController: NavHostController
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(
        composable: AnimatedContentScope,
        it: NavBackStackEntry,
        composer: Composer,
        i: Int
    ) {
        // The back stack entry, scope and int argument are ignored, and only the composer and
        // controller are passed on.
        DetailsScreen(
            navController = this.navController,
            modifier = null,
            composer = composer,
            changed = 8,
            changed1 = 2
        )
    }
}
