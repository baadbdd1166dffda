/*
 * Shows the search screen and routes each chosen result by its media type. Shows open their
 * seasons route, and every other type opens the details route with the id in the path.
 */
package com.welsaza.tv

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.ui.search.SearchScreen

class SearchEntry(
    private val navController: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
                            SearchScreen(onItemClick = { id, type ->
                                if (type == MediaItemType.SHOW) {
                                    navController.navigate(createSeasonsRoute(id))
                                } else {
                                    navController.navigate("details/$id")
                                }
                            })
    }
}
