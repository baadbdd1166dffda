/*
 * A focusable icon button for a player screen that keeps its own focus flag and also reports each
 * focus change to the caller. Focus events on the inner Box update that flag, which switches the
 * icon tint between black and white and, in the labeled variant, shows or hides the text above it.
 * A non-null text gives a Column with the label, an 8dp gap and the button; a null text gives a
 * plain wrapper Box around the same button. The caller's modifier always goes on the outer
 * container, while the focus, click and padding modifiers stay on the inner Box.
 */
package com.welsaza.tv.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

@Composable
fun PlayerButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: ImageVector,
    contentDescription: String,
    onFocus: (Boolean) -> Unit,
    text: String? = null,
    focusRequester: FocusRequester? = null,
) {
    // Remembered per call site and starting false, so until the first focus event the icon is
    // white and any label is hidden.
    var isFocused by remember { mutableStateOf(false) }

    // The layout depends only on whether text is null, so an empty string still takes the labeled
    // branch and keeps the label row and spacer.
    if (text != null) {
        Column(
            modifier = modifier,
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            // Label is only visible while the button has focus
            Text(
                text = text,
                color = if (isFocused) Color.White else Color.Transparent,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                maxLines = 1,
                style = MaterialTheme.typography.labelSmall,
            )
            // The label is made transparent rather than removed, so its row and this gap keep
            // their height and the icon does not move when focus arrives.
            Spacer(modifier = Modifier.height(8.dp))
            Box(
                modifier = Modifier
                    .onFocusChanged {
                        // The local flag and the onFocus callback are set from the same event, so
                        // the caller gets the same value that drives the colours.
                        isFocused = it.isFocused
                        onFocus(it.isFocused)
                    }
                    .playerClickable(
                        shape = RoundedCornerShape(48.dp),
                        focusRequester = focusRequester,
                        onClick = onClick,
                    )
                    .padding(12.dp),
                contentAlignment = Alignment.Center,
            ) {
                // The icon is 16dp and the Box adds 12dp padding on each side, so the rounded
                // button is about 40dp across.
                Icon(
                    imageVector = icon,
                    contentDescription = contentDescription,
                    modifier = Modifier.size(16.dp),
                    tint = if (isFocused) Color.Black else Color.White,
                )
            }
        }
    } else {
        // The caller's modifier goes on this wrapper, as on the Column in the labeled branch, so
        // sizing and placement from outside sit around the inner Box.
        Box(modifier = modifier) {
            Box(
                modifier = Modifier
                    .onFocusChanged {
                        isFocused = it.isFocused
                        onFocus(it.isFocused)
                    }
                    .playerClickable(
                        shape = RoundedCornerShape(48.dp),
                        focusRequester = focusRequester,
                        onClick = onClick,
                    )
                    .padding(12.dp),
                contentAlignment = Alignment.Center,
            ) {
                // Same tint rule as the labeled branch: black on the focused button, white
                // otherwise.
                Icon(
                    imageVector = icon,
                    contentDescription = contentDescription,
                    modifier = Modifier.size(16.dp),
                    tint = if (isFocused) Color.Black else Color.White,
                )
            }
        }
    }
}
