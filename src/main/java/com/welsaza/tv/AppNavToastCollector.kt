/*
 * Shows each string emitted into this collector as a long toast on the given context.
 */
package com.welsaza.tv

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.flow.FlowCollector

internal class AppNavToastCollector(
    private val context: Context,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        Toast.makeText(context, value, Toast.LENGTH_LONG).show()
    }
}
