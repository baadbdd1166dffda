/*
 * Renders a primary button that runs the given skip action and pulls focus onto itself as soon as
 * it appears.
 */
package com.welsaza.tv.ui.player

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import com.welsaza.tv.ui.components.ButtonPrimary

@Composable
fun SkipSegmentButton(
    label: String,
    onSkip: () -> Unit,
    focusRequester: FocusRequester,
    modifier: Modifier = Modifier,
) {
    // Keyed on Unit, so focus is requested once when the button enters composition, not again on
    // recomposition or when the label changes.
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
    }
    ButtonPrimary(
        text = label,
        onClick = onSkip,
        modifier = modifier
            .padding(top = 0.dp, bottom = 110.dp, start = 0.dp, end = 32.dp)
            .focusRequester(focusRequester),
    )
}
