/*
 * Collects a flow of strings and shows each emitted value to the user as a long Android toast.
 */
package com.welsaza.tv.ui.settings.bulk

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.flow.FlowCollector

internal class BulkReassignPanelCollector(private val context: Context) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        Toast.makeText(context, value, Toast.LENGTH_LONG).show()
    }
}
