/*
 * Shows the single-item metadata fix screen. Its back action pops the current back-stack entry,
 * which returns to whichever destination opened it.
 */
package com.welsaza.tv

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welsaza.tv.ui.settings.bulk.NoMetadataSingleFixScreen

class NoMetadataSingleFixEntry(
    private val navController: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
                            NoMetadataSingleFixScreen(onNavigateBack = {
                                navController.popBackStack()
                            })
    }
}
