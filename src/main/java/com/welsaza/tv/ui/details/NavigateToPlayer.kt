/*
 * Stores a player route as pending navigation, encoding the URL so its characters cannot break the
 * query string.
 */
package com.welsaza.tv.ui.details

import android.net.Uri
import androidx.compose.runtime.MutableState

suspend fun navigateToPlayer(pair: Pair<Long, String>, pendingPlayerNav: MutableState<String?>) {
    val encodedUrl = Uri.encode(pair.second)
    pendingPlayerNav.value = "player?mediaItemId=${pair.first}&url=$encodedUrl"
}
