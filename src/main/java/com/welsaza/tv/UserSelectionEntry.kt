/*
 * Shows the user picker and maps its three callbacks to routes: the dashboard, creating a user, or
 * editing one whose id goes in the userId query argument.
 */
package com.welsaza.tv

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welsaza.tv.ui.users.UserSelectionScreen

class UserSelectionEntry(
    private val navController: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
                        UserSelectionScreen(
                            onNavigateToDashboard = {
                                navController.navigate("dashboard") {
                                    // Popping up to and including the start destination clears the
                                    // stack, so back from the dashboard cannot return to user
                                    // selection.
                                    popUpTo(navController.graph.startDestinationId) { inclusive = true }
                                    // launchSingleTop keeps a repeated call from stacking a second
                                    // dashboard.
                                    launchSingleTop = true
                                }
                            },
                            onNavigateToCreateUser = {
                                navController.navigate("create_edit_user")
                            },
                            onNavigateToEditUser = { userId ->
                                navController.navigate("create_edit_user?userId=$userId")
                            }
                        )
    }
}
