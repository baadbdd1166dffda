/*
 * Shows a secondary-style "Manage sources" button whose clicks go to the onConnectSourceClicked
 * callback.
 */
package com.welsaza.tv.ui.dashboard

import androidx.compose.runtime.Composable
import com.welsaza.tv.ui.components.ButtonSecondary

@Composable
fun ManageSourcesButton(onConnectSourceClicked: () -> Unit) {
    ButtonSecondary(
        onClick = onConnectSourceClicked,
        text = "Manage sources",
    )
}
