/*
 * Shows the Premiumize folder picker. On done it pops back or goes to the dashboard, then always
 * forces a sync through the main view model.
 */
package com.welsaza.tv

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welsaza.tv.ui.folders.SelectPremiumizeFoldersScreen

class SelectPremiumizeFoldersEntry(
    private val navController: NavHostController,
    private val mainViewModel: MainViewModel,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
                        SelectPremiumizeFoldersScreen(onDoneClicked = {
                            if (navController.previousBackStackEntry != null) {
                                navController.popBackStack()
                            } else {
                                navController.navigate("dashboard") {
                                    // Removing select_premiumize_folders itself keeps back on the
                                    // dashboard from reopening the picker.
                                    popUpTo("select_premiumize_folders") { inclusive = true }
                                }
                            }
                            mainViewModel.triggerSync(force = true)
                        })
    }
}
