/*
 * Draws the given text as a small white 10sp label on a rounded 70% black background; the caller
 * positions it and supplies the wording.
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

/** Small "X min left" label over a card's progress gradient, in UpNextBadge's form. */
@Composable
fun TimeRemainingBadge(text: String, modifier: Modifier = Modifier) {
    // clip before background rounds the black fill. Only horizontal padding is added, so the label
    // is no taller than its text.
    Text(
        text = text,
        modifier = modifier
            .clip(RoundedCornerShape(4.dp))
            .background(Color.Black.copy(alpha = 0.7f))
            .padding(horizontal = 6.dp, vertical = 0.dp),
        color = Color.White,
        fontSize = 10.sp
    )
}
