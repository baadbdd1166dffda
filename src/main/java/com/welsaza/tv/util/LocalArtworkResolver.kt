package com.welsaza.tv.util

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * CompositionLocal for the app-level [ArtworkResolver], so composables that
 * render artwork don't have to be handed a resolver explicitly.
 */
val LocalArtworkResolver: ProvidableCompositionLocal<ArtworkResolver> = staticCompositionLocalOf<ArtworkResolver> {
    // There is no default, so reading this outside a provider throws at first use instead of
    // running without a resolver.
    error("LocalArtworkResolver not provided")
}
