/*
 * Shows the hidden-items screen. Picking an item opens the details route, with the item's id
 * placed into the path as is.
 */
package com.welsaza.tv

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welsaza.tv.ui.settings.HiddenItemsScreen

class HiddenItemsEntry(
    private val navController: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
                            HiddenItemsScreen(onItemClick = { id -> navController.navigate("details/$id") })
    }
}
