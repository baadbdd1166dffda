/*
 * Shows a centred row with a small AutoAwesome icon and the fixed text "Curated by you", both in
 * the same translucent white.
 */
package com.welsaza.tv.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** The quiet closing line under a page's last row: the library is the user's own selection. */
@Composable
fun CuratedByYouRefrain(modifier: Modifier = Modifier) {
    // fillMaxWidth with a centred arrangement keeps the pair in the middle of the page width,
    // whatever the caller's modifier adds.
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Decorative only: with no content description, accessibility services read just the text.
        Icon(
            imageVector = Icons.Rounded.AutoAwesome,
            contentDescription = null,
            modifier = Modifier.size(12.dp),
            tint = Color.White.copy(alpha = 0.4f),
        )
        // The 8dp gap separates icon and text. Both use 40% white, so they read as one muted line.
        Spacer(Modifier.width(8.dp))
        Text(
            text = "Curated by you",
            style = MaterialTheme.typography.labelSmall,
            color = Color.White.copy(alpha = 0.4f),
        )
    }
}
