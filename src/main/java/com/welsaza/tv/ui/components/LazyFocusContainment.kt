/*
 * Consumes D-pad key-down events at list and grid edges, so focus is not passed on in those
 * directions. Returning true consumes the event; key-up and other keys pass through.
 */
package com.welsaza.tv.ui.components

import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.key

/**
 * Left is always consumed. Right is consumed only when onRight returns true, and by default it
 * passes.
 */
fun Modifier.containFullWidthListFocus(
    onRight: () -> Boolean = { false },
): Modifier = onKeyEvent { event ->
    if (event.type != KeyEventType.KeyDown) return@onKeyEvent false
    when (event.key) {
        Key.DirectionLeft -> true
        Key.DirectionRight -> onRight()
        else -> false
    }
}

/**
 * Runs as a preview handler, so it sees the key before the focused child does. The columns value
 * must be nonzero, because it is used as a modulus.
 */
fun Modifier.containGridEdgeFocus(
    focusedIndex: () -> Int,
    columns: Int,
    lastIndex: () -> Int,
    guardLeft: Boolean = true,
    guardRight: Boolean = true,
): Modifier = onPreviewKeyEvent { event ->
    if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
    val index = focusedIndex()
    // A negative index means no focused item, and nothing is consumed.
    if (index < 0) return@onPreviewKeyEvent false

    when (event.key) {
        // With columns = 4, index 4 is consumed on Left and index 7 on Right. With lastIndex = 9,
        // index 9 is also consumed on Right even though it sits mid-row.
        Key.DirectionLeft -> guardLeft && (index % columns == 0)
        Key.DirectionRight -> guardRight && (
            index % columns == columns - 1 ||
                index == lastIndex()
            )
        else -> false
    }
}
