/*
 * Draws one letter of an alphabet rail inside a lazy list, picked from alphabet by index, so index
 * must lie within its bounds. The letter's FocusRequester is looked up with getValue, so
 * focusRequesters must hold every letter or composition throws. Focus changes set a local flag,
 * and gaining focus fires onFocused and then onLetterFocused with the letter.
 */
package com.welsaza.tv.ui.collection

import androidx.compose.foundation.focusable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import com.welsaza.tv.ui.theme.Orange800

@Composable
fun LazyItemScope.AlphabetRailItem(
    index: Int,
    alphabet: List<Char>,
    currentLetterFromMainList: Char?,
    focusRequesters: Map<Char, FocusRequester>,
    onLetterFocused: (Char) -> Unit,
    onFocused: () -> Unit
) {
    val char = alphabet[index]
    val isFocused = remember { mutableStateOf(false) }
    Text(
        text = char.toString(),
        color = when {
            // The letter turns orange when it has focus or matches the main list's current letter;
            // a null current letter matches nothing, so only focus can highlight it.
            isFocused.value -> Orange800
            char == currentLetterFromMainList -> Orange800
            else -> Color.White.copy(alpha = 0.7f)
        },
        fontSize = 9.sp,
        textAlign = TextAlign.Center,
        modifier = Modifier
            .focusRequester(focusRequesters.getValue(char))
            .onFocusChanged {
                isFocused.value = it.isFocused
                if (it.isFocused) {
                    // Called before onLetterFocused, so the rail already holds this letter as last focused.
                    onFocused()
                    onLetterFocused(char)
                }
            }
            .focusable()
    )
}
