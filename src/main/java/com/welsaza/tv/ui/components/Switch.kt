/*
 * Draws the Material 3 switch at three-quarters size inside a box sized to match, with orange and
 * white when checked and slate and gray when unchecked.
 */
package com.welsaza.tv.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.welsaza.tv.ui.theme.orange800
import com.welsaza.tv.ui.theme.slate700

/**
 * The switch's unscaled track size. Multiplied by SWITCH_SCALE, it gives the wrapper box 39dp by
 * 24dp.
 */
private val SWITCH_TRACK_W = 52.dp
private val SWITCH_TRACK_H = 32.dp
private const val SWITCH_SCALE = 0.75f

/**
 * The switch is stateless: the caller keeps checked and updates it from onCheckedChange. Modifier
 * goes on the outer box, so padding or focus lands around the reserved size.
 */
@Composable
fun SwitchPrimary(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true
) {
    // scale() does not shrink the layout bounds, so the box reserves the scaled track size
    Box(
        modifier = modifier.size(SWITCH_TRACK_W * SWITCH_SCALE, SWITCH_TRACK_H * SWITCH_SCALE)
    ) {
        // Scaling works about the centre, so centring keeps the smaller switch inside the box. The
        // unchecked border is transparent.
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            modifier = Modifier
                .scale(SWITCH_SCALE)
                .align(Alignment.Center),
            enabled = enabled,
            colors = SwitchDefaults.colors(
                checkedThumbColor   = Color.White,
                checkedTrackColor   = orange800,
                uncheckedThumbColor = Color.Gray,
                uncheckedTrackColor = slate700,
                uncheckedBorderColor = Color.Transparent
            )
        )
    }
}
