package com.welsaza.tv

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.welsaza.tv.ui.debug.TraktDebugLogScreen

/**
 * Keeping the lambda in an object lets every reference reuse one instance.
 */
object `ComposableSingletons$MainActivityKt` {
    // Navigation destination content that shows the Trakt debug log.
    internal val lambda_1: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        TraktDebugLogScreen()
    }
}
