/*
 * Renders a secondary "Connect a source" button that passes its click to the caller.
 */
package com.welsaza.tv.ui.movies

import androidx.compose.runtime.Composable
import com.welsaza.tv.ui.components.ButtonSecondary

@Composable
internal fun ConnectSourceButtonContent(onConnectSourceClicked: () -> Unit) {
    ButtonSecondary(text = "Connect a source", onClick = onConnectSourceClicked)
}
