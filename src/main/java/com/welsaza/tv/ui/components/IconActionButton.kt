/*
 * Draws pill-shaped action buttons for a D-pad driven screen, which show their text label only
 * while focused. IconActionButton and AvatarActionButton differ only in padding and in the leading
 * slot they pass to the shared private PillActionButton, which owns the focus state. That function
 * tracks focus and animates the text and background colors from it. It passes the current color to
 * the leading slot so an icon can match the label. A down-arrow key press can be routed to a
 * callback supplied by the caller instead of normal focus movement.
 */
package com.welsaza.tv.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Leading slot draws a 20dp icon tinted with the animated content color; the label doubles as its
 * content description, so the icon keeps a description even while the visible label is collapsed.
 */
@Composable
fun IconActionButton(
    icon: ImageVector,
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onFocusDown: (() -> Unit)? = null
) {
    PillActionButton(
        label = label,
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        onFocusDown = onFocusDown,
        values = PaddingValues(start = 8.dp, top = 6.dp, end = 12.dp, bottom = 6.dp),
        leading = { _, contentColor ->
            Icon(
                imageVector = icon,
                contentDescription = label,
                modifier = Modifier.size(20.dp),
                tint = contentColor
            )
        }
    )
}

/**
 * Leading slot is a 24dp circular avatar that ignores both slot arguments, so it keeps its own
 * colors as focus changes; this variant never passes enabled, so it is always enabled.
 */
@Composable
fun AvatarActionButton(
    avatarId: String?,
    displayName: String,
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    onFocusDown: (() -> Unit)? = null
) {
    PillActionButton(
        label = label,
        onClick = onClick,
        modifier = modifier,
        onFocusDown = onFocusDown,
        values = PaddingValues(start = 4.dp, top = 4.dp, end = 12.dp, bottom = 4.dp),
        leading = { _, _ ->
            AvatarImage(
                avatarId = avatarId,
                displayName = displayName,
                style = MaterialTheme.typography.labelSmall,
                modifier = Modifier
                    .size(24.dp)
                    .clip(CircleShape)
            )
        }
    )
}

@Composable
private fun PillActionButton(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onFocusDown: (() -> Unit)? = null,
    values: PaddingValues = PaddingValues(horizontal = 12.dp, vertical = 6.dp),
    leading: @Composable (isFocused: Boolean, contentColor: androidx.compose.ui.graphics.Color) -> Unit
) {
    // Set only by onFocusChanged below; drives both color animations, the label's visibility and
    // the leading slot.
    var isFocused by remember { mutableStateOf(false) }

    // Focused gives black content on a white fill; unfocused gives 70% white over transparent,
    // with each change eased over 200 ms.
    val contentColor by animateColorAsState(
        targetValue = if (isFocused) Color.Black else Color.White.copy(alpha = 0.7f),
        animationSpec = tween(200),
        label = "pillContentColor"
    )

    val backgroundColor by animateColorAsState(
        targetValue = if (isFocused) Color.White else Color.Transparent,
        animationSpec = tween(200),
        label = "pillBg"
    )

    // Used with indication = null, so clicks draw no ripple and the animated colors are the only
    // visual feedback.
    val interactionSource = remember { MutableInteractionSource() }
    // Consumes D-pad down presses and forwards them to onFocusDown when one is given
    val downHandler = remember(onFocusDown) {
        { event: androidx.compose.ui.input.key.KeyEvent ->
            if (onFocusDown != null &&
                event.type == androidx.compose.ui.input.key.KeyEventType.KeyDown &&
                event.key == androidx.compose.ui.input.key.Key.DirectionDown
            ) {
                // Returning true consumes the key, so default focus search does not also move
                // focus downward.
                onFocusDown()
                true
            } else {
                // Key-up events, other keys, or a missing callback fall through to normal
                // handling.
                false
            }
        }
    }

    // Modifier order matters: clip comes before background so the 50% corner radius gives a
    // pill-shaped fill, and padding comes last so the inner spacing lies inside the filled,
    // clickable area.
    Row(
        modifier = modifier
            .onFocusChanged { isFocused = it.isFocused }
            .onKeyEvent(downHandler)
            .clip(RoundedCornerShape(50))
            .background(backgroundColor)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled,
                onClick = onClick
            )
            .focusable()
            .padding(values),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Leading content shows in both states, so an unfocused button shows only its icon or
        // avatar.
        leading(isFocused, contentColor)

        // On focus, the label expands from the start edge in 200 ms; on blur it collapses in a
        // faster 150 ms, so the pill widens and narrows around its leading content.
        AnimatedVisibility(
            visible = isFocused,
            enter = expandHorizontally(animationSpec = tween(200), expandFrom = Alignment.Start) +
                    fadeIn(animationSpec = tween(200)),
            exit = shrinkHorizontally(animationSpec = tween(150), shrinkTowards = Alignment.Start) +
                    fadeOut(animationSpec = tween(150))
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The spacer sits inside the animated block, so a collapsed button has no gap
                // after its leading content.
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    text = label,
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.Medium,
                    color = contentColor
                )
            }
        }
    }
}
