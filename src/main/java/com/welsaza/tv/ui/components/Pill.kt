/*
 * Renders a pill-shaped focusable button whose background, text colour and padding follow from its
 * focus, selection and size, and PillWrapper, the translucent row that spaces pills 4dp apart.
 * Focus is tracked locally through onFocusChanged instead of being passed in. An optional
 * FocusRequester lets the caller move focus to one pill, and PillWidth.FILL stretches the pill
 * across its parent.
 */
package com.welsaza.tv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.welsaza.tv.ui.theme.orange800
import com.welsaza.tv.ui.theme.slate700

/**
 * A rounded toggle in a PillWrapper row: white while focused, orange when selected. content, when
 * given, replaces the label (e.g. an icon).
 */
@Composable
fun Pill(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    size: PillSize = PillSize.SM,
    width: PillWidth = PillWidth.HUG,
    focusRequester: FocusRequester? = null,
    content: (@Composable () -> Unit)? = null,
) {
    // Local to each pill and set by onFocusChanged. It drives both the background and the content
    // colour.
    var isFocused by remember { mutableStateOf(false) }
    // Padding grows by 4dp horizontally and 2dp vertically at each size step.
    val padding = when (size) {
        PillSize.SM -> PaddingValues(horizontal = 10.dp, vertical = 4.dp)
        PillSize.MD -> PaddingValues(horizontal = 14.dp, vertical = 6.dp)
        PillSize.LG -> PaddingValues(horizontal = 18.dp, vertical = 8.dp)
    }
    // Dark text on the white focused fill, and white text on the orange or transparent fills.
    val contentColor = if (isFocused) slate700 else Color.White
    // Order matters here. onFocusChanged sits before focusable so it sees this node's focus. clip
    // comes before background so the fill is round. padding comes last so it lies inside the
    // clickable, filled area.
    Box(
        modifier = modifier
            .then(if (width == PillWidth.FILL) Modifier.fillMaxWidth() else Modifier)
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .onFocusChanged { isFocused = it.isFocused }
            .clip(CircleShape)
            .background(
                when {
                    // Focus takes priority over selection, so a focused selected pill is white,
                    // not orange.
                    isFocused -> Color.White
                    selected -> orange800
                    else -> Color.Transparent
                }
            )
            .clickable(onClick = onClick)
            .focusable()
            .padding(padding),
        contentAlignment = Alignment.Center,
    ) {
        // Providing the content colour lets custom content such as an Icon pick up the same colour
        // the label would use.
        CompositionLocalProvider(LocalContentColor provides contentColor) {
            if (content != null) {
                content()
            } else {
                Text(text = label, style = MaterialTheme.typography.labelMedium, color = contentColor)
            }
        }
    }
}

/** The dark rounded track that holds a row of pills. */
@Composable
fun PillWrapper(
    modifier: Modifier = Modifier,
    content: @Composable RowScope.() -> Unit,
) {
    // The 4dp inner padding and 4dp spacing keep the pills off the border and apart from each
    // other. The border uses the same CircleShape as the clip, so it follows the rounded edge.
    Row(
        modifier = modifier
            .clip(CircleShape)
            .background(Color.Black.copy(alpha = 0.5f))
            .border(1.dp, slate700, CircleShape)
            .padding(4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
        content = content,
    )
}
