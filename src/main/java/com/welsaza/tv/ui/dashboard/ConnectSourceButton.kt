/*
 * Shows a secondary-style button labelled "Connect a source" that passes clicks to the given
 * callback.
 */
package com.welsaza.tv.ui.dashboard

import androidx.compose.runtime.Composable
import com.welsaza.tv.ui.components.ButtonSecondary

@Composable
fun ConnectSourceButton(onConnectSourceClicked: () -> Unit) {
    ButtonSecondary(
        onClick = onConnectSourceClicked,
        text = "Connect a source",
    )
}
