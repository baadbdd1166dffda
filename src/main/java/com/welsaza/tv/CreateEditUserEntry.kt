/*
 * Shows the user create/edit screen for a navigation destination. It passes the optional userId
 * argument and whether the currently held user is an admin.
 */
package com.welsaza.tv

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welsaza.tv.data.db.entities.User
import com.welsaza.tv.ui.settings.CreateEditUserScreen

class CreateEditUserEntry(
    private val navController: NavHostController,
    private val currentUser: State<User?>,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
                        // userId is null when the route carries no userId argument, as on the
                        // plain create route.
                        val userId = backStackEntry.arguments?.getString("userId")

                        // Only allow admins to edit/create users
                        val isCurrentUserAdmin = currentUser.value?.isAdmin ?: false

                        CreateEditUserScreen(
                            navController = navController,
                            userId = userId,
                            canEdit = isCurrentUserAdmin
                        )
    }
}
