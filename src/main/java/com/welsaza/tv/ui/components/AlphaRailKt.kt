/*
 * Renders a narrow, scrollable column of letters and keeps it in step with a main list. Focusing a
 * letter records it as the last focused one and reports it through onLetterFocused. Pressing Left
 * anywhere in the rail passes that remembered letter to onFocusExitLeft. When the main list's
 * current letter changes, the rail scrolls to it and marks it with a faint highlight.
 */
package com.welsaza.tv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun AlphaRail(
    alphabet: List<Char>,
    focusRequesters: Map<Char, FocusRequester>,
    currentLetterFromMainList: Char?,
    onLetterFocused: (Char) -> Unit,
    onFocusExitLeft: (Char) -> Unit,
    listState: LazyListState = rememberLazyListState(),
    modifier: Modifier = Modifier
) {
    // Falls back to 'A' only when alphabet is empty. It is remembered without a key, so it keeps
    // its value across alphabet changes until a letter gains focus.
    var lastFocusedLetter by remember { mutableStateOf(alphabet.firstOrNull() ?: 'A') }

    // Restarts on each change of the main list's letter and cancels any scroll still animating. A
    // null letter, or one not in alphabet, leaves the rail where it is.
    LaunchedEffect(currentLetterFromMainList) {
        val letter = currentLetterFromMainList ?: return@LaunchedEffect
        val idx = alphabet.indexOf(letter)
        if (idx >= 0) {
            listState.animateScrollToItem(idx)
        }
    }

    val itemShape = RoundedCornerShape(6.dp)
    val totalItems = alphabet.size
    // Each letter must have an entry in focusRequesters, because getValue throws
    // NoSuchElementException for a missing key.
    val itemContent: @Composable LazyItemScope.(Int) -> Unit = { index ->
        val letter = alphabet[index]
        var isFocused by remember { mutableStateOf(false) }
        val isInFocusGroup = letter == currentLetterFromMainList
        val itemModifier = Modifier
            .focusRequester(focusRequesters.getValue(letter))
            .onFocusChanged {
                // The callbacks fire only on gaining focus, so losing focus leaves
                // lastFocusedLetter at the letter that had it.
                isFocused = it.isFocused
                if (isFocused) {
                    lastFocusedLetter = letter
                    onLetterFocused(letter)
                }
            }
            .clip(itemShape)
            .background(
                when {
                    // For example, with the main list at 'C' and focus on 'F', 'C' gets this faint
                    // fill and white text, 'F' gets black text on no fill, and the other letters
                    // get 70% white text.
                    isInFocusGroup && !isFocused -> Color.White.copy(alpha = 0.1f)
                    else -> Color.Transparent
                }
            )
            .primaryClickable(
                shape = itemShape,
                onClick = {}
            )
            .padding(horizontal = 6.dp, vertical = 3.dp)

        val textColor = when {
            isFocused -> Color.Black
            isInFocusGroup -> Color.White
            else -> Color.White.copy(alpha = 0.7f)
        }

        Box(
            modifier = itemModifier,
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "$letter",
                color = textColor,
                fontSize = 9.sp,
                textAlign = TextAlign.Center
            )
        }
    }

    LazyColumn(
        state = listState,
        modifier = modifier
            .fillMaxHeight()
            .width(40.dp)
            .onPreviewKeyEvent { keyEvent ->
                if (keyEvent.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                // Only Left is consumed, so Up and Down still move focus between letters, while
                // the rail never moves focus left by itself and leaves that to the caller.
                return@onPreviewKeyEvent when (keyEvent.key) {
                    Key.DirectionLeft -> {
                        onFocusExitLeft(lastFocusedLetter)
                        true
                    }

                    else -> false
                }
            },
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // One item per alphabet entry, so item indexes match the alphabet.indexOf result used for
        // scrolling.
        items(totalItems, itemContent = itemContent)
    }
}
