package com.welsaza.tv.ui.settings

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.flow.FlowCollector

/** Shows each emitted message as a long toast. */
internal class ConnectWebDavToastCollector<T>(
    private val context: Context
    ) : FlowCollector<String> {
    /**
     * Runs once per emitted value, so every message gets its own long toast.
     */
    override suspend fun emit(value: String) {
        Toast.makeText(context, value, Toast.LENGTH_LONG).show()
    }
}
