/*
 * Navigates to the player route for each collected media item id and URL pair, replacing the
 * current destination on the back stack.
 */
package com.welsaza.tv.ui.player

import android.net.Uri
import androidx.navigation.NavController
import kotlinx.coroutines.flow.FlowCollector

internal class PlayerScreenNavigator(
    private val navController: NavController
) : FlowCollector<Pair<Long, String>> {
    override suspend fun emit(value: Pair<Long, String>) {
        val (mediaItemId, nextUrl) = value
        // Encoding stops & or ? in the URL from splitting the query.
        navController.navigate(
            "player?mediaItemId=$mediaItemId&url=${Uri.encode(nextUrl)}"
        ) {
            popUpTo(navController.currentDestination?.route.orEmpty()) { inclusive = true }
        }
    }
}
