/*
 * Navigates to select_folders each time navigateNext emits, removing the connect screen from the
 * back stack.
 */
package com.welsaza.tv

import androidx.navigation.NavHostController
import com.welsaza.tv.ui.settings.ConnectDropboxViewModel
import kotlinx.coroutines.flow.collectLatest

internal class AppNavConnectDropboxCollector(
    private val dropboxViewModel: ConnectDropboxViewModel,
    private val navController: NavHostController,
) {
    suspend fun collect() {
        dropboxViewModel.navigateNext.collectLatest {
            navController.navigate("select_folders") {
                // Inclusive pop removes connect_dropbox itself, so Back skips it.
                popUpTo("connect_dropbox") { inclusive = true }
            }
        }
    }
}
