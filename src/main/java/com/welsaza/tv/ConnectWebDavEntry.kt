/*
 * Renders the WebDAV connection screen for a navigation destination. It reads an optional source
 * id and an edit-details flag from the back-stack entry's arguments.
 */
package com.welsaza.tv

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welsaza.tv.ui.settings.ConnectWebDavScreen

class ConnectWebDavEntry(
    private val navController: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // A missing or blank id argument is passed on as null, so the screen gets no source id.
        val sourceId = backStackEntry.arguments?.getString("id")?.takeIf { it.isNotBlank() }
        val editDetailsOnly = backStackEntry.arguments?.getBoolean("editDetails") ?: false
        ConnectWebDavScreen(navController = navController, sourceId = sourceId, editDetailsOnly = editDetailsOnly)
    }
}
