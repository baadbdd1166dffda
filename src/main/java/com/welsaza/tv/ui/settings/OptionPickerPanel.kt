/*
 * Renders a fixed-width side panel with a header row (icon and title) followed by one focusable
 * row per option. Selection is not stored here. A row counts as current when its value equals
 * selectedKey, and clicking any row only reports that row's value through onSelect, so the check
 * moves only when the caller recomposes with a new selectedKey. The caller's focus requester is
 * attached to the current row, which lets the caller send focus straight to the active choice once
 * the panel is shown.
 */
package com.welsaza.tv.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.welsaza.tv.ui.components.primaryClickable
import com.welsaza.tv.ui.theme.Slate950

/**
 * Side panel listing [options] the way the language panels list languages. The row whose value
 * equals [selectedKey] gets the check and [initialFocusRequester]; a pick goes to [onSelect].
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun <T> OptionPickerPanel(
    title: String,
    icon: ImageVector,
    options: List<OptionEntry<T>>,
    selectedKey: T,
    onSelect: (T) -> Unit,
    initialFocusRequester: FocusRequester,
    modifier: Modifier = Modifier,
) {
    // Modifier order shapes the card. The first padding sits outside the clip and background, so
    // the rounded slate card is inset from the top, end and bottom edges, while the later
    // horizontal padding insets the content inside the card. An exit that returns Cancel stops
    // directional keys from moving focus out of the panel. The clickable is disabled with an empty
    // handler, so a press on the panel itself runs nothing.
    Box(
        modifier = modifier
            .focusProperties { exit = { FocusRequester.Cancel } }
            .focusGroup()
            .padding(top = 16.dp, end = 16.dp, bottom = 16.dp)
            .fillMaxHeight()
            .width(320.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(Slate950)
            .padding(horizontal = 24.dp)
            .clickable(enabled = false) { },
        contentAlignment = Alignment.TopStart
    ) {
        // The header is the first lazy item, so it scrolls away with the options instead of
        // staying pinned.
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            item {
                Row(
                    modifier = Modifier.padding(vertical = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(icon, contentDescription = null, tint = MaterialTheme.colorScheme.onSurface)
                    Text(
                        title,
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.SemiBold,
                        color = MaterialTheme.colorScheme.onSurface
                    )
                }
            }
            // Rows are matched with ==, so T needs meaningful equality. If no option equals
            // selectedKey, no row is checked and initialFocusRequester is attached to no row. If
            // several options match, each of them is checked and each gets the same requester.
            items(options) { option ->
                val isSelected = option.value == selectedKey
                // The focus flag is remembered inside the item, so each row keeps its own flag. It
                // only swaps the text and icon to black, because primaryClickable paints the white
                // focus fill.
                var isFocused by remember { mutableStateOf(false) }
                val contentColor = if (isFocused) Color.Black else Color.White
                // The requester is applied first, on the selected row only, so requesting it
                // focuses that row's clickable node further down the chain.
                Row(
                    modifier = (if (isSelected) Modifier.focusRequester(initialFocusRequester) else Modifier)
                        .fillMaxWidth()
                        .onFocusChanged { isFocused = it.isFocused }
                        .primaryClickable(shape = RoundedCornerShape(6.dp), onClick = { onSelect(option.value) })
                        .padding(horizontal = 24.dp, vertical = 16.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(text = option.label, style = MaterialTheme.typography.bodySmall, color = contentColor)
                    if (isSelected) {
                        // The check uses the same focus-dependent tint as the label, so it stays
                        // visible on the white focus fill.
                        Icon(Icons.Default.Check, contentDescription = "Selected", tint = contentColor, modifier = Modifier.size(20.dp))
                    }
                }
            }
        }
    }
}
