/*
 * Shows each collected string as its own long-duration toast, using the captured context.
 */
package com.welsaza.tv.ui.player

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.flow.FlowCollector

internal class PlayerScreenToastCollector(
    private val context: Context
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        Toast.makeText(context, value, Toast.LENGTH_LONG).show()
    }
}
