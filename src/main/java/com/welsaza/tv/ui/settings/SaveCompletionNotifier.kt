package com.welsaza.tv.ui.settings

/** Runs the [onComplete] callback. */
internal class SaveCompletionNotifier(private val onComplete: () -> Unit) {
    /**
     * The callback runs inline on the caller's coroutine context.
     */
    suspend fun run() {
        onComplete()
    }
}
