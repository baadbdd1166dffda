/*
 * A loading placeholder that fills its area with slate700 at an alpha that keeps pulsing between
 * dim and bright. The area comes from the caller's modifier and is clipped to the given shape,
 * which by default is an 8dp rounded rectangle.
 */
package com.welsaza.tv.ui.components

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp
import com.welsaza.tv.ui.theme.slate700

@Composable
fun SkeletonBox(
    modifier: Modifier = Modifier,
    shape: Shape = RoundedCornerShape(8.dp),
) {
    // The alpha moves from 0.35 to 0.7 over 1200 ms and then back, so one full dim-bright-dim
    // cycle takes 2400 ms and repeats while the composable stays composed.
    val alpha by rememberInfiniteTransition(label = "skeleton")
        .animateFloat(
            initialValue = 0.35f,
            targetValue = 0.7f,
            animationSpec = infiniteRepeatable(
                animation = tween(durationMillis = 1200),
                repeatMode = RepeatMode.Reverse,
            ),
            label = "skeletonAlpha",
        )
    // The clip comes before the background so the fill takes the shape. Because the Box has no
    // content, its size comes only from the modifier or the parent's constraints.
    Box(
        modifier = modifier
            .clip(shape)
            .background(slate700.copy(alpha = alpha)),
    )
}
