/*
 * Shows each string the collected flow emits as a long toast in the stored context, one toast per
 * value.
 */
package com.welsaza.tv.ui.settings

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.flow.FlowCollector

internal class ConnectLocalNetworkScreenToastCollector(
    private val context: Context
) : FlowCollector<String> {
  public override suspend fun emit(`value`: String) {
    Toast.makeText(context, value, Toast.LENGTH_LONG).show()
  }
}
