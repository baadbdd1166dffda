/*
 * Holds a LifecycleOwner and an event observer, so that disposing the Compose effect unregisters
 * the observer from that owner's lifecycle and it stops getting events.
 */
package com.welsaza.tv.ui.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

// Custom DisposableEffectResult for lifecycle observer
internal class LifecycleObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
