/*
 * Shows the folder picker. When done, it leaves the picker by popping back or by going to the
 * dashboard, then forces a sync through the main view model.
 */
package com.welsaza.tv

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.welsaza.tv.ui.folders.SelectFoldersScreen

class SelectFoldersEntry(
    private val navController: NavHostController,
    private val mainViewModel: MainViewModel,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
                        SelectFoldersScreen(onDoneClicked = {
                            if (navController.previousBackStackEntry != null) {
                                navController.popBackStack()
                            } else {
                                navController.navigate("dashboard") {
                                    popUpTo("select_folders") { inclusive = true }
                                }
                            }
                            mainViewModel.triggerSync(force = true)
                        })
    }
}
