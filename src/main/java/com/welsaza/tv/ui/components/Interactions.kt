/*
 * Adds two click modifiers for focusable elements that show a white fill when focused or pressed
 * and shrink while pressed. Each click bumps a counter, which restarts a LaunchedEffect keyed on
 * it; that effect sets a lock flag and requests focus back onto the element. The caller may pass
 * its own FocusRequester; otherwise a remembered internal one is used.
 */
package com.welsaza.tv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

/**
 * The fill is shown while the element is focused or pressed, or while the lock is set. The element
 * scales to 0.97 while pressed, and indication is null, so the fill and scale are the only visual
 * feedback.
 */
fun Modifier.primaryClickable(
    shape: Shape,
    focusRequester: FocusRequester? = null,
    onClick: () -> Unit,
): Modifier = composed {
    val isFocused = remember { mutableStateOf(false) }
    val interactionSource = remember { MutableInteractionSource() }
    // The pressed state comes from the same interactionSource that is handed to clickable, so
    // presses made through clickable update it.
    val isPressed = interactionSource.collectIsPressedAsState().value
    val internal = remember { FocusRequester() }
    // A caller-supplied requester lets outside code move focus here as well; it takes precedence
    // over the internal one.
    val localRequester = focusRequester ?: internal
    // Starts at 0, so the effect's launch on first composition returns at once. Each click raises
    // it, for example from 0 to 1, and that change restarts the effect.
    val pendingRestore = remember { mutableIntStateOf(0) }
    val recoverFillLock = remember { mutableStateOf(false) }
    // After a click, pull focus back onto this element and keep the fill shown meanwhile.
    LaunchedEffect(pendingRestore.intValue) {
        if (pendingRestore.intValue == 0) return@LaunchedEffect
        recoverFillLock.value = true
        localRequester.requestFocus()
        recoverFillLock.value = false
    }
    val showFill = isFocused.value || isPressed || recoverFillLock.value
    val fillAlpha = if (showFill) 1f else 0f
    val pressScale = if (isPressed) 0.97f else 1f
    // Scale is applied before clip and background, so the clipped fill shrinks with the element.
    // Clip comes before background, so the fill takes the shape.
    return@composed this
        .focusRequester(localRequester)
        .onFocusChanged { isFocused.value = it.isFocused }
        .scale(pressScale)
        .clip(shape)
        .background(Color.White.copy(alpha = fillAlpha))
        .clickable(interactionSource = interactionSource, indication = null, onClick = {
            onClick()
            pendingRestore.intValue += 1
        })
}

/**
 * Same flow as primaryClickable, but it adds a 1dp border and shrinks to 0.9 while pressed.
 */
fun Modifier.playerClickable(
    shape: Shape,
    focusRequester: FocusRequester? = null,
    onClick: () -> Unit,
): Modifier = composed {
    val isFocused = remember { mutableStateOf(false) }
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed = interactionSource.collectIsPressedAsState().value
    val internal = remember { FocusRequester() }
    val localRequester = focusRequester ?: internal
    val pendingRestore = remember { mutableIntStateOf(0) }
    val recoverFillLock = remember { mutableStateOf(false) }
    // After a click, pull focus back onto this element and keep the fill shown meanwhile.
    LaunchedEffect(pendingRestore.intValue) {
        if (pendingRestore.intValue == 0) return@LaunchedEffect
        recoverFillLock.value = true
        // Focus is requested only when the element is not already focused.
        if (!isFocused.value) localRequester.requestFocus()
        recoverFillLock.value = false
    }
    val showFill = isFocused.value || isPressed || recoverFillLock.value
    val fillAlpha = if (showFill) 1f else 0f
    // Pressed takes priority: the alpha is 0.2 when pressed, otherwise 0.1 while focused or
    // locked, otherwise 0.
    val borderAlpha = if (isPressed) 0.2f else if (isFocused.value || recoverFillLock.value) 0.1f else 0f
    val pressScale = if (isPressed) 0.9f else 1f
    return@composed this
        .focusRequester(localRequester)
        .onFocusChanged { isFocused.value = it.isFocused }
        .scale(pressScale)
        .clip(shape)
        .border(1.dp, Color.White.copy(alpha = borderAlpha), shape)
        .background(Color.White.copy(alpha = fillAlpha))
        .clickable(interactionSource = interactionSource, indication = null, onClick = {
            onClick()
            pendingRestore.intValue += 1
        })
}
