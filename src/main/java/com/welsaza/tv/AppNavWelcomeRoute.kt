/*
 * Shows the welcome screen as a navigation destination whose only action, onGetStarted, pushes the
 * "onboarding_source" route on top of it.
 */
package com.welsaza.tv

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welsaza.tv.ui.onboarding.WelcomeScreen
import kotlin.jvm.functions.Function4

class AppNavWelcomeRoute(
    private val navController: NavHostController
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(
        composable: AnimatedContentScope,
        it: NavBackStackEntry,
        composer: Composer,
        i: Int
    ) {
        val navController = this.navController
        // No popUpTo is set, so the welcome entry stays on the back stack under onboarding and
        // back returns to it.
        WelcomeScreen(
            onGetStarted = {
                navController.navigate("onboarding_source")
            },
            modifier = null,
            composer = composer,
            changed = 0,
            changed1 = 2
        )
    }
}
