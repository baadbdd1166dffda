/*
 * Provides Compose button variants styled for a TV screen, where focus comes from D-pad navigation
 * rather than touch, so each variant tracks its own focus state and redraws when it changes. Three
 * of them wrap a Material Button in a Box whose border and 4dp padding form the focus ring. The
 * fourth, ButtonIconOnly, signals focus by turning its container white and showing its text as a
 * Popup label under it. ButtonPrimary's square shape and ButtonChevron's shape mirror each other:
 * one squares its end corners, the other its start corners.
 */
package com.welsaza.tv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupPositionProvider
import androidx.compose.ui.window.PopupProperties
import com.welsaza.tv.ui.theme.orange800
import com.welsaza.tv.ui.theme.slate700

/**
 * Primary action button with an optional icon, danger colour, loading spinner and external focus
 * requester; the visible control is 36dp tall, 44dp with the ring padding.
 */
@Composable
fun ButtonPrimary(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    text: String,
    icon: ImageVector? = null,
    fillMaxWidth: Boolean = false,
    danger: Boolean = false,
    loading: Boolean = false,
    square: Boolean = false,
    focusRequester: FocusRequester? = null,
) {
    // Tracks focus so a white ring can be drawn around the button.
    var isFocused by remember { mutableStateOf(false) }
    // Pill by default; `square` keeps the start side round and squares the end corners.
    val shape = if (square) {
        // CornerSize(50) is a percentage, so on a 36dp-tall button each rounded corner has an 18dp
        // radius and that side is a full half circle.
        RoundedCornerShape(
            topStart = CornerSize(50),
            topEnd = CornerSize(4.dp),
            bottomEnd = CornerSize(4.dp),
            bottomStart = CornerSize(50),
        )
    } else {
        CircleShape
    }
    // The danger flag swaps the theme orange for red, in both the enabled and the half-alpha
    // disabled container.
    val color = if (danger) Color.Red else orange800

    // When fillMaxWidth is set, the Box fills the parent and the Button fills the Box; both are
    // needed, or the ring would be wide and the button narrow, or the reverse.
    Box(
        modifier = modifier
            .then(if (fillMaxWidth) Modifier.fillMaxWidth() else Modifier)
            // Focus ring around the button, outside its 4dp padding.
            .border(2.dp, if (isFocused) Color.White else Color.Transparent, shape)
            .padding(4.dp)
    ) {
        // While loading, the button stays enabled and focusable, but the click lambda drops the
        // callback, so repeated presses during a request do nothing.
        Button(
            onClick = { if (!loading) onClick() },
            // Optional requester lets callers move focus to this button.
            modifier = (if (fillMaxWidth) Modifier.fillMaxWidth() else Modifier)
                .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
                .onFocusChanged { isFocused = it.isFocused }
                .height(36.dp),
            enabled = enabled,
            shape = shape,
            colors = ButtonDefaults.buttonColors(
                containerColor = color,
                contentColor = color,
                disabledContainerColor = color.copy(alpha = 0.5f),
                disabledContentColor = Color.Unspecified,
            ),
            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
        ) {
            // A loading state replaces both the icon and the text with a spinner of icon size.
            if (loading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(ButtonDefaults.IconSize),
                    color = Color.White,
                    strokeWidth = 2.dp,
                )
            } else {
                // The icon and the text set their own white tint, so the content colour passed to
                // buttonColors does not show on them.
                if (icon != null) {
                    Icon(
                        imageVector = icon,
                        contentDescription = null,
                        modifier = Modifier.size(ButtonDefaults.IconSize),
                        tint = Color.White,
                    )
                    // The 12dp spacer only appears with an icon; text-only buttons have no leading
                    // gap.
                    Spacer(Modifier.size(12.dp))
                }
                Text(text = text, style = MaterialTheme.typography.labelMedium, color = Color.White)
            }
        }
    }
}

/**
 * Secondary button with no loading state or focus requester; onClick is passed straight through,
 * so every press reaches the caller.
 */
@Composable
fun ButtonSecondary(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    text: String,
    icon: ImageVector? = null,
    fillMaxWidth: Boolean = false,
    danger: Boolean = false,
) {
    // Same focus chrome as ButtonPrimary, secondary (grey) colour, always pill.
    var isFocused by remember { mutableStateOf(false) }
    // Always a pill, so unlike ButtonPrimary it cannot join a chevron button on its end side.
    val shape = CircleShape
    // Danger uses the same red as ButtonPrimary; otherwise the fill is the grey theme colour.
    val color = if (danger) Color.Red else slate700

    // Same Box-plus-padding layout as ButtonPrimary, so the two variants line up at the same 44dp
    // outer height.
    Box(
        modifier = modifier
            .then(if (fillMaxWidth) Modifier.fillMaxWidth() else Modifier)
            // Focus ring, same as ButtonPrimary.
            .border(2.dp, if (isFocused) Color.White else Color.Transparent, shape)
            .padding(4.dp)
    ) {
        // Colours follow the same pattern as ButtonPrimary: a half-alpha container when disabled,
        // and white foreground set on the icon and text themselves.
        Button(
            onClick = onClick,
            modifier = (if (fillMaxWidth) Modifier.fillMaxWidth() else Modifier)
                .onFocusChanged { isFocused = it.isFocused }
                .height(36.dp),
            enabled = enabled,
            shape = shape,
            colors = ButtonDefaults.buttonColors(
                containerColor = color,
                contentColor = color,
                disabledContainerColor = color.copy(alpha = 0.5f),
                disabledContentColor = Color.Unspecified,
            ),
            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
        ) {
            // The optional icon is drawn before the text with the same 12dp gap as ButtonPrimary.
            if (icon != null) {
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier.size(ButtonDefaults.IconSize),
                    tint = Color.White,
                )
                Spacer(Modifier.size(12.dp))
            }
            // A single Text has no spinner branch, since this variant takes no loading flag.
            Text(text = text, style = MaterialTheme.typography.labelMedium, color = Color.White)
        }
    }
}

/**
 * Fixed 36dp square button showing a down arrow in the primary orange; it takes no enabled flag,
 * so it is always clickable.
 */
@Composable
fun ButtonChevron(
    onClick: () -> Unit,
    contentDescription: String,
    modifier: Modifier = Modifier,
) {
    // Focus state drives the ring on the outer Box, as in the other variants.
    var isFocused by remember { mutableStateOf(false) }

    // Squared start corners, round end corners.
    val shape = RoundedCornerShape(
        topStart = CornerSize(4.dp),
        topEnd = CornerSize(50),
        bottomEnd = CornerSize(50),
        bottomStart = CornerSize(4.dp),
    )

    // The caller's modifier goes on the ring Box, so any size or offset it sets includes the 4dp
    // padding.
    Box(
        modifier = modifier
            // Focus ring, same as ButtonPrimary.
            .border(2.dp, if (isFocused) Color.White else Color.Transparent, shape)
            .padding(4.dp)
    ) {
        // Zero content padding and a fixed 36dp size centre the icon in the square.
        Button(
            onClick = onClick,
            modifier = Modifier
                .onFocusChanged { isFocused = it.isFocused }
                .size(36.dp),
            shape = shape,
            colors = ButtonDefaults.buttonColors(
                containerColor = orange800,
                contentColor = orange800,
                disabledContainerColor = orange800.copy(alpha = 0.5f),
                disabledContentColor = Color.Unspecified,
            ),
            contentPadding = PaddingValues(0.dp),
        ) {
            // Of all four variants, this is the only one that sets an icon content description,
            // because it has no text label.
            Icon(
                imageVector = Icons.Filled.KeyboardArrowDown,
                contentDescription = contentDescription,
                modifier = Modifier.size(ButtonDefaults.IconSize),
                tint = Color.White,
            )
        }
    }
}

/**
 * Round 36dp icon button without a border ring; focus is shown by colour and by a text label under
 * the button.
 */
@Composable
fun ButtonIconOnly(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    text: String,          // label shown below the button while focused
    icon: ImageVector,
    color: Color = Color.White,
    loading: Boolean = false,
) {
    // Circle icon button: its container turns white on focus and its text is
    // shown as a label in a Popup below it.
    var isFocused by remember { mutableStateOf(false) }

    // The label is centred horizontally under the button, gapPx below its bottom edge.
    val gapPx = LocalDensity.current.run { 8.dp.roundToPx() }
    // Remembered per gapPx, so the provider is rebuilt only when density changes the pixel gap.
    // Example: anchor left 100, width 72, label width 120 gives x = 100 + (72 - 120) / 2 = 76;
    // with 8dp = 16px, y = bottom + 16.
    val labelPositionProvider = remember(gapPx) {
        object : PopupPositionProvider {
            override fun calculatePosition(
                anchorBounds: IntRect,
                windowSize: IntSize,
                layoutDirection: LayoutDirection,
                popupContentSize: IntSize,
            ) = IntOffset(
                x = anchorBounds.left + (anchorBounds.width - popupContentSize.width) / 2,
                y = anchorBounds.bottom + gapPx,
            )
        }
    }

    // Unfocused, the container is 70%-opaque black so the icon stands out over the content behind
    // it.
    val containerColor = if (isFocused) Color.White else Color.Black.copy(alpha = 0.7f)
    // A white icon would vanish on the white focused container, so only that case switches to
    // grey; any other colour is kept.
    val iconColor = if (isFocused && color == Color.White) slate700 else color

    // As in ButtonPrimary, a loading button stays enabled but ignores clicks.
    Button(
        onClick = { if (!loading) onClick() },
        modifier = modifier.onFocusChanged { isFocused = it.isFocused }.size(36.dp),
        enabled = enabled,
        shape = CircleShape,
        colors = ButtonDefaults.buttonColors(
            containerColor = containerColor,
            contentColor = containerColor,
            disabledContainerColor = containerColor.copy(alpha = 0.5f),
            disabledContentColor = Color.Unspecified,
        ),
        contentPadding = PaddingValues(0.dp),
    ) {
        // The spinner uses iconColor, so it stays visible in both focus states.
        if (loading) {
            CircularProgressIndicator(
                modifier = Modifier.size(ButtonDefaults.IconSize),
                color = iconColor,
                strokeWidth = 2.dp,
            )
        } else {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(ButtonDefaults.IconSize),
                tint = iconColor,
            )
        }
        // The label exists only while the button has focus; when focus leaves, recomposition
        // removes the Popup.
        if (isFocused) {
            // The Popup is non-focusable so D-pad focus stays on the button; a focusable popup
            // would take focus, clear isFocused and so remove itself.
            Popup(
                popupPositionProvider = labelPositionProvider,
                properties = PopupProperties(
                    focusable = false,
                    // Outside its parent's bounds by design - never clip it.
                    clippingEnabled = false,
                ),
            ) {
                // The white rounded box with a grey 1dp outline keeps the label readable over
                // whatever lies under the button.
                Box(
                    modifier = Modifier
                        .border(1.dp, Color.Gray, RoundedCornerShape(8.dp))
                        .background(Color.White, RoundedCornerShape(8.dp))
                        .padding(horizontal = 8.dp, vertical = 4.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // Uses the smaller label style in grey.
                    Text(
                        text = text,
                        style = MaterialTheme.typography.labelSmall,
                        color = slate700,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }
    }
}
