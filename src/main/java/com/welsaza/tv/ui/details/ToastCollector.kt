/*
 * Collecting a message flow with this displays each string through the held Context, using the
 * long toast duration.
 */
package com.welsaza.tv.ui.details

import android.content.Context
import android.widget.Toast

import kotlinx.coroutines.flow.FlowCollector

/** Shows a Toast for each emitted message. */
private class ToastCollector(
    private val context: Context
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        Toast.makeText(context, value, Toast.LENGTH_LONG).show()
    }
}
