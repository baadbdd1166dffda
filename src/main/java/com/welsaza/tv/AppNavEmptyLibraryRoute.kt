/*
 * Shows the empty-library screen as a navigation destination. It reads three Compose State holders
 * on every invocation, so the screen gets the current user's role, whether any source is
 * configured and which source types are connected. Its callbacks either push a route string
 * supplied by the screen or jump to the dashboard.
 */
package com.welsaza.tv

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welsaza.tv.data.db.entities.SourceType
import com.welsaza.tv.data.db.entities.User
import com.welsaza.tv.ui.dashboard.EmptyLibraryScreen
import kotlin.jvm.functions.Function4

class AppNavEmptyLibraryRoute(
    private val currentUser: State<User?>,
    private val isAnySourceConfigured: State<Boolean>,
    private val connectedSourceTypes: State<Set<SourceType>>,
    private val navController: NavHostController
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(
        composable: AnimatedContentScope,
        it: NavBackStackEntry,
        composer: Composer,
        i: Int
    ) {
        // A null current user counts as not admin.
        val isAdmin = this.currentUser.value?.isAdmin == true
        val isAnySourceConfigured = this.isAnySourceConfigured.value
        val navController = this.navController
        EmptyLibraryScreen(
            isAdmin = isAdmin,
            onAddSource = { route -> navController.navigate(route) },
            isAnySourceConfigured = isAnySourceConfigured,
            onSkipToDashboard = {
                navController.navigate("dashboard") {
                    // Popping up to and including the start destination leaves the dashboard as
                    // the only entry, so back cannot return to this screen.
                    popUpTo(navController.graph.startDestinationId) {
                        inclusive = true
                    }
                    // Stops a second dashboard entry from being created when one is already on
                    // top.
                    launchSingleTop = true
                }
            },
            modifier = null,
            connectedSourceTypes = this.connectedSourceTypes.value,
            composer = composer,
            changed = 262144,
            changed1 = 16
        )
    }
}
