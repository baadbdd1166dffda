/*
 * Renders the settings destination and routes system Back to the supplied top tab handler, passing
 * the settings nav item's focus requester.
 */
package com.welsaza.tv

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welsaza.tv.ui.settings.SettingsScreen

internal class AppNavSettingsContent(
    private val handleTopTabBack: (FocusRequester) -> Unit,
    private val navController: NavHostController,
    private val settingsNavFocusRequester: FocusRequester,
) {
    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Keyed on handleTopTabBack, remember keeps the same Back lambda across recompositions
        // until the handler instance changes.
        BackHandler(onBack = remember(handleTopTabBack) {
            { handleTopTabBack(settingsNavFocusRequester) }
        })

        SettingsScreen(
            navController = navController
        )
    }
}
