/*
 * Renders the Debug settings section as a vertical column with a title, a dimmed description and
 * one primary button. The composable holds no state, and the caller decides what happens when the
 * button is tapped.
 */
package com.welsaza.tv.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.welsaza.tv.ui.components.ButtonPrimary

/**
 * Settings → Debug. Currently houses one item: open the Trakt
 * Activity Log.
 */
@Composable
fun DebugPanel(onViewTraktLogClicked: () -> Unit) {
    Column {
        Text("Trakt diagnostics", color = Color.White, style = MaterialTheme.typography.titleMedium)
        // The 4dp gap keeps the title tied to its description, while the later 16dp gap sets the
        // button apart.
        Spacer(Modifier.height(4.dp))
        // The description is white at 0.65 alpha, so it reads as secondary to the full-white
        // title.
        Text(
            "A persistent timeline of every Trakt event — token refreshes, /users/settings " +
                "probes, scrobbles, session clears. Survives app restarts. Use this to " +
                "diagnose 'Trakt keeps disconnecting' reports.",
            color = Color.White.copy(alpha = 0.65f),
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(Modifier.height(16.dp))
        // The callback is passed through unchanged, so this panel does no navigation of its own.
        ButtonPrimary(text = "View Trakt activity log", onClick = onViewTraktLogClicked)
    }
}
