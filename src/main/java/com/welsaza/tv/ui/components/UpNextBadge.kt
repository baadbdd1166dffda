/*
 * Draws a fixed "Next episode" label as white 10sp text on a 70%-opaque black rounded box. The
 * caller's modifier comes first in the chain, before the clip, background and padding, so its size
 * or offset decides where the box sits.
 */
package com.welsaza.tv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun UpNextBadge(modifier: Modifier = Modifier) {
    Text(
        text = "Next episode",
        modifier = modifier
            .clip(RoundedCornerShape(4.dp))
            .background(Color.Black.copy(alpha = 0.7f))
            .padding(horizontal = 6.dp, vertical = 0.dp),
        color = Color.White,
        fontSize = 10.sp
    )
}
