package com.welsaza.tv

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welsaza.tv.ui.settings.NoMetadataItemsScreen

class NoMetadataItemsEntry(
    private val navController: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
                            // Every item opens the details route, and Fix on one selected item the
                            // single-fix route, each with its id inserted into the path as is.
                            NoMetadataItemsScreen(
                                onItemClick = { id -> navController.navigate("details/$id") },
                                onFixItem = { id -> navController.navigate("no_metadata_fix/$id") },
                            )
    }
}
