/*
 * Renders three side-sheet pickers for subtitle, audio and metadata language, each fed by one of
 * the top-level option lists below. Each panel draws a rounded 320dp-wide sheet with a title and a
 * lazy list of rows. The panel hands every row to LanguageItem, marks the row whose code equals
 * selectedCode and reports a tapped row's code, null for Auto, through onLanguageSelected. Focus
 * cannot leave a panel by directional moves, and the caller's FocusRequester is attached to the
 * selected row, so a caller that requests focus lands on the current choice.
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
import androidx.compose.foundation.lazy.itemsIndexed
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.welsaza.tv.ui.components.primaryClickable
import com.welsaza.tv.ui.theme.Slate950

/**
 * The null-coded first entry is the Auto choice: a tap passes null back, and a selectedCode of
 * null marks it because the panels compare with ==. That comparison is case-sensitive and exact,
 * so "pt-BR" and "pt" are separate choices and a stored "pt-br" would match neither.
 */
val SUBTITLE_LANGUAGE_OPTIONS = listOf(
    MetadataLanguageOption(null, "Auto"),
    MetadataLanguageOption("ar", "Arabic"),
    MetadataLanguageOption("bs", "Bosnian"),
    MetadataLanguageOption("zh", "Chinese"),
    MetadataLanguageOption("hr", "Croatian"),
    MetadataLanguageOption("cs", "Czech"),
    MetadataLanguageOption("da", "Danish"),
    MetadataLanguageOption("nl", "Dutch"),
    MetadataLanguageOption("en", "English"),
    MetadataLanguageOption("fi", "Finnish"),
    MetadataLanguageOption("fr", "French"),
    MetadataLanguageOption("de", "German"),
    MetadataLanguageOption("el", "Greek"),
    MetadataLanguageOption("he", "Hebrew"),
    MetadataLanguageOption("hi", "Hindi"),
    MetadataLanguageOption("hu", "Hungarian"),
    MetadataLanguageOption("it", "Italian"),
    MetadataLanguageOption("ja", "Japanese"),
    MetadataLanguageOption("ko", "Korean"),
    MetadataLanguageOption("no", "Norwegian"),
    MetadataLanguageOption("pl", "Polish"),
    MetadataLanguageOption("pt-BR", "Portuguese (Brazil)"),
    MetadataLanguageOption("pt", "Portuguese (Portugal)"),
    MetadataLanguageOption("ro", "Romanian"),
    MetadataLanguageOption("ru", "Russian"),
    MetadataLanguageOption("sr", "Serbian"),
    MetadataLanguageOption("sk", "Slovak"),
    MetadataLanguageOption("es", "Spanish"),
    MetadataLanguageOption("sv", "Swedish"),
    MetadataLanguageOption("th", "Thai"),
    MetadataLanguageOption("tr", "Turkish"),
    MetadataLanguageOption("uk", "Ukrainian"),
    MetadataLanguageOption("vi", "Vietnamese")
)

/**
 * Holds the same entries in the same order as SUBTITLE_LANGUAGE_OPTIONS, as a separate list, so
 * editing one leaves the other unchanged.
 */
val METADATA_LANGUAGE_OPTIONS = listOf(
    MetadataLanguageOption(null, "Auto"),
    MetadataLanguageOption("ar", "Arabic"),
    MetadataLanguageOption("bs", "Bosnian"),
    MetadataLanguageOption("zh", "Chinese"),
    MetadataLanguageOption("hr", "Croatian"),
    MetadataLanguageOption("cs", "Czech"),
    MetadataLanguageOption("da", "Danish"),
    MetadataLanguageOption("nl", "Dutch"),
    MetadataLanguageOption("en", "English"),
    MetadataLanguageOption("fi", "Finnish"),
    MetadataLanguageOption("fr", "French"),
    MetadataLanguageOption("de", "German"),
    MetadataLanguageOption("el", "Greek"),
    MetadataLanguageOption("he", "Hebrew"),
    MetadataLanguageOption("hi", "Hindi"),
    MetadataLanguageOption("hu", "Hungarian"),
    MetadataLanguageOption("it", "Italian"),
    MetadataLanguageOption("ja", "Japanese"),
    MetadataLanguageOption("ko", "Korean"),
    MetadataLanguageOption("no", "Norwegian"),
    MetadataLanguageOption("pl", "Polish"),
    MetadataLanguageOption("pt-BR", "Portuguese (Brazil)"),
    MetadataLanguageOption("pt", "Portuguese (Portugal)"),
    MetadataLanguageOption("ro", "Romanian"),
    MetadataLanguageOption("ru", "Russian"),
    MetadataLanguageOption("sr", "Serbian"),
    MetadataLanguageOption("sk", "Slovak"),
    MetadataLanguageOption("es", "Spanish"),
    MetadataLanguageOption("sv", "Swedish"),
    MetadataLanguageOption("th", "Thai"),
    MetadataLanguageOption("tr", "Turkish"),
    MetadataLanguageOption("uk", "Ukrainian"),
    MetadataLanguageOption("vi", "Vietnamese")
)

/**
 * A shorter list of 16 entries in its own non-alphabetical order, with a single regionless "pt"
 * entry. A code valid in the other two lists, such as "pt-BR" or "sv", matches no row here.
 */
val AUDIO_LANGUAGE_OPTIONS = listOf(
    MetadataLanguageOption(null, "Auto"),
    MetadataLanguageOption("en", "English"),
    MetadataLanguageOption("fr", "French"),
    MetadataLanguageOption("it", "Italian"),
    MetadataLanguageOption("de", "German"),
    MetadataLanguageOption("es", "Spanish"),
    MetadataLanguageOption("pt", "Portuguese"),
    MetadataLanguageOption("nl", "Dutch"),
    MetadataLanguageOption("ru", "Russian"),
    MetadataLanguageOption("ja", "Japanese"),
    MetadataLanguageOption("ko", "Korean"),
    MetadataLanguageOption("zh", "Chinese"),
    MetadataLanguageOption("ar", "Arabic"),
    MetadataLanguageOption("hi", "Hindi"),
    MetadataLanguageOption("pl", "Polish"),
    MetadataLanguageOption("tr", "Turkish")
)

/**
 * If selectedCode matches no entry, no row is marked and no row carries initialFocusRequester, so
 * the caller has nothing in this panel to focus through it.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun SubtitleLanguagePanel(
    selectedCode: String?,
    onLanguageSelected: (String?) -> Unit,
    modifier: Modifier = Modifier,
    initialFocusRequester: FocusRequester
) {
    // The outer padding comes before width, so the end margin sits outside the sheet: the laid-out
    // box is 336dp wide, and the clipped Slate950 background covers 320dp of it. The second
    // padding comes after the background, so rows are inset 24dp inside the coloured area.
    Box(
        modifier = modifier
            .focusProperties {
                // Cancelling every exit keeps D-pad focus inside this focus group. Leaving the
                // panel has to be handled by the caller rather than by moving focus out.
                exit = { FocusRequester.Cancel }
            }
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
        LazyColumn(
            modifier = Modifier.fillMaxSize()
        ) {
            // The title is the first lazy item rather than a fixed header, so it scrolls away with
            // the list.
            item {
                Text(
                    "Subtitle Language",
                    modifier = Modifier.padding(vertical = 16.dp),
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.SemiBold,
                    color = MaterialTheme.colorScheme.onSurface
                )
            }
            itemsIndexed(SUBTITLE_LANGUAGE_OPTIONS) { _, option ->
                val isSelected = selectedCode == option.code
                // Only the selected row receives initialFocusRequester. For example, with
                // selectedCode "fr", only the French row holds it, and with null, the Auto row
                // does.
                LanguageItem(
                    option = option,
                    isSelected = isSelected,
                    onSelected = { onLanguageSelected(option.code) },
                    modifier = if (isSelected) Modifier.focusRequester(initialFocusRequester) else Modifier
                )
            }
        }
    }
}

/**
 * Uses the same sheet, focus trapping and selection rule as SubtitleLanguagePanel, and differs
 * only in its title and its option list.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun AudioLanguagePanel(
    selectedCode: String?,
    onLanguageSelected: (String?) -> Unit,
    modifier: Modifier = Modifier,
    initialFocusRequester: FocusRequester
) {
    Box(
        modifier = modifier
            .focusProperties {
                exit = { FocusRequester.Cancel }
            }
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
        LazyColumn(
            modifier = Modifier.fillMaxSize()
        ) {
            item {
                Text(
                    "Audio Language",
                    modifier = Modifier.padding(vertical = 16.dp),
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.SemiBold,
                    color = MaterialTheme.colorScheme.onSurface
                )
            }
            // Because this list is shorter, a selectedCode carried over from the subtitle or
            // metadata lists may match nothing here. In that case no row gets the check mark or
            // the requester.
            itemsIndexed(AUDIO_LANGUAGE_OPTIONS) { _, option ->
                val isSelected = selectedCode == option.code
                LanguageItem(
                    option = option,
                    isSelected = isSelected,
                    onSelected = { onLanguageSelected(option.code) },
                    modifier = if (isSelected) Modifier.focusRequester(initialFocusRequester) else Modifier
                )
            }
        }
    }
}

/**
 * Its options equal the subtitle options entry for entry, so any code chosen in one of these two
 * panels also matches a row here.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun MetadataLanguagePanel(
    selectedCode: String?,
    onLanguageSelected: (String?) -> Unit,
    modifier: Modifier = Modifier,
    initialFocusRequester: FocusRequester
) {
    Box(
        modifier = modifier
            .focusProperties {
                exit = { FocusRequester.Cancel }
            }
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
        LazyColumn(
            modifier = Modifier.fillMaxSize()
        ) {
            item {
                Text(
                    "Metadata Language",
                    modifier = Modifier.padding(vertical = 16.dp),
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.SemiBold,
                    color = MaterialTheme.colorScheme.onSurface
                )
            }
            itemsIndexed(METADATA_LANGUAGE_OPTIONS) { _, option ->
                val isSelected = selectedCode == option.code
                LanguageItem(
                    option = option,
                    isSelected = isSelected,
                    onSelected = { onLanguageSelected(option.code) },
                    modifier = if (isSelected) Modifier.focusRequester(initialFocusRequester) else Modifier
                )
            }
        }
    }
}

/**
 * Draws one row: a code badge and label on the left, and a check mark on the right when the row is
 * selected. All colours switch between a focused and an unfocused scheme.
 */
@Composable
private fun LanguageItem(
    option: MetadataLanguageOption,
    isSelected: Boolean,
    onSelected: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The row keeps its own focus flag, which only onFocusChanged updates, and all colour choices
    // below read it.
    var isFocused by remember { mutableStateOf(false) }

    // Label and check mark share this colour, so both turn black together while the row is
    // focused.
    val contentColor = if (isFocused) Color.Black else Color.White

    // The caller's modifier comes first, so the selected row's focusRequester is attached to this
    // outer row. The trailing padding sits inside primaryClickable, so the 24dp by 16dp inset lies
    // within the clickable, rounded area.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .onFocusChanged { isFocused = it.isFocused }
            .primaryClickable(
                shape = RoundedCornerShape(6.dp),
                onClick = onSelected
            )
            .padding(horizontal = 24.dp, vertical = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The badge text is derived from the option code, e.g. "pt-BR" becomes "PT-BR", "en"
            // becomes "EN", and the null Auto code becomes "AUTO".
            val code = option.code?.uppercase() ?: "AUTO"
            
            // When the row is focused, the badge background changes from dark grey to 15%-alpha
            // black, and its text turns black so it stays readable.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(4.dp))
                    .background(
                        if (isFocused) Color.Black.copy(alpha = 0.15f) else Color.DarkGray
                    )
                    .padding(horizontal = 4.dp, vertical = 2.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    text = code,
                    style = MaterialTheme.typography.labelSmall,
                    fontWeight = FontWeight.SemiBold,
                    color = if (isFocused) Color.Black else Color.LightGray
                )
            }

            Text(
                text = option.label,
                style = MaterialTheme.typography.bodySmall,
                color = contentColor
            )
        }

        // The check mark appears only on the selected row, and its tint follows contentColor, so
        // it inverts with focus like the label.
        if (isSelected) {
            Icon(
                imageVector = Icons.Default.Check,
                contentDescription = "Selected",
                tint = contentColor,
                modifier = Modifier.size(20.dp)
            )
        }
    }
}
