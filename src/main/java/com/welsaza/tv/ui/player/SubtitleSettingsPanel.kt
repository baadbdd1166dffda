/*
 * Draws a fixed-width side panel of subtitle controls for font size, background opacity, text
 * color, position and timing offset, plus a Back row that calls onBack. The panel keeps no style
 * state of its own. Each pill reads the SubtitleStyle it is given to decide whether it shows as
 * selected. On click, a pill builds a copy of that style with one field changed and hands the copy
 * to onStyleChange, so the highlight only moves once the caller passes the new style back in.
 * D-pad focus is held inside the panel, the first font-size pill takes initialFocusRequester, and
 * the offset section is dimmed and unreachable when enabled is false.
 */
package com.welsaza.tv.ui.player

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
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
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.welsaza.tv.data.model.SubtitlePosition
import com.welsaza.tv.data.model.SubtitleStyle
import com.welsaza.tv.ui.components.Pill
import com.welsaza.tv.ui.components.PillSize
import com.welsaza.tv.ui.components.PillWidth
import com.welsaza.tv.ui.components.PillWrapper
import com.welsaza.tv.ui.theme.Slate950

/**
 * Offsets are clamped to the range -5000..5000 ms and change by 500 ms per press, so ten presses
 * from zero reach either limit.
 */
private const val OFFSET_MAX_MS = 5000L
private const val OFFSET_STEP_MS = 500L
/**
 * The options and labels are paired by index. Labels drive the loop and options are indexed on
 * click, so both lists must have the same length or a click can index out of range.
 */
private val FONT_SIZE_OPTIONS = listOf(14f, 18f, 22f, 26f, 32f)
private val FONT_SIZE_LABELS = listOf("XS", "S", "M", "L", "XL")
/**
 * These are the alpha values paired with BG_ALPHA_LABELS by index. The same equal-length rule as
 * the font lists applies.
 */
private val BG_ALPHA_OPTIONS = listOf(0f, 0.3f, 0.6f)
private val BG_ALPHA_LABELS = listOf("Off", "Dim", "Dark")

/**
 * Subtitle style settings — font size, background opacity, color, position, and offset.
 */
@OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
@Composable
fun SubtitleSettingsPanel(
    subtitleStyle: SubtitleStyle,
    onStyleChange: (SubtitleStyle) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    initialFocusRequester: FocusRequester,
    /** When false the offset control is disabled and dimmed. */
    enabled: Boolean = true,
) {
    // The outer padding comes before clip and background, so it leaves a margin outside the
    // rounded dark card. The later horizontal padding insets the content inside the card.
    Box(
        modifier = modifier
            // Cancel focus exits so D-pad focus stays inside the panel.
            .focusProperties { exit = { FocusRequester.Cancel } }
            .focusGroup()
            .padding(top = 16.dp, end = 16.dp, bottom = 16.dp)
            .fillMaxHeight()
            .width(320.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(Slate950)
            .padding(horizontal = 24.dp)
            .clickable(enabled = false) {},
    ) {
        // Scrolling lets the full set of sections fit on screens too short to show them all at
        // once.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState()),
        ) {
            // Back row, shown with inverted colors while focused.
            var isBackFocused by remember { mutableStateOf(false) }
            // The background comes after onFocusChanged and clickable, and the last padding sits
            // inside it, so the white highlight wraps the icon and text with a small inset.
            // clickable is what makes the row focusable and reports changes to isBackFocused.
            Row(
                modifier = Modifier
                    .padding(start = 0.dp, end = 0.dp, bottom = 16.dp, top = 32.dp)
                    .onFocusChanged { isBackFocused = it.isFocused }
                    .clickable(onClick = onBack)
                    .background(
                        if (isBackFocused) Color.White else Color.Transparent,
                        RoundedCornerShape(8.dp),
                    )
                    .padding(horizontal = 6.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "Back to subtitle tracks",
                    modifier = Modifier.size(16.dp),
                    tint = if (isBackFocused) Color.Black else Color.White,
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    text = "Back",
                    style = MaterialTheme.typography.bodySmall,
                    color = if (isBackFocused) Color.Black else Color.White,
                )
            }

            // --- Font size ---
            SettingsHeader("Font size")
            // The current size is matched by exact float equality. A size not in the list, for
            // example 20f, falls back to index 2 ("M"), which only moves the highlight and does
            // not change the style.
            val currentFontIdx = FONT_SIZE_OPTIONS.indexOfFirst {
                it == subtitleStyle.fontSize.value
            }.let { if (it < 0) 2 else it }
            // Only the first pill ("XS") receives initialFocusRequester, so focus requested by the
            // caller lands at the top of the panel.
            PillWrapper(modifier = Modifier.padding(vertical = 4.dp, horizontal = 0.dp)) {
                FONT_SIZE_LABELS.forEachIndexed { index, label ->
                    Pill(
                        label = label,
                        selected = index == currentFontIdx,
                        onClick = {
                            onStyleChange(subtitleStyle.copy(fontSize = FONT_SIZE_OPTIONS[index].sp))
                        },
                        size = PillSize.MD,
                        focusRequester = if (index == 0) initialFocusRequester else null,
                    )
                }
            }

            Spacer(modifier = Modifier.height(8.dp))

            // --- Background opacity ---
            SettingsHeader("Background")
            // The alpha is compared exactly against the options. An alpha not in the list falls
            // back to index 1 ("Dim") for highlighting only.
            val currentBgIdx = BG_ALPHA_OPTIONS.indexOfFirst {
                it == subtitleStyle.backgroundColor.alpha
            }.let { if (it < 0) 1 else it }
            PillWrapper(modifier = Modifier.padding(vertical = 4.dp, horizontal = 0.dp)) {
                BG_ALPHA_LABELS.forEachIndexed { index, label ->
                    Pill(
                        label = label,
                        selected = index == currentBgIdx,
                        onClick = {
                            onStyleChange(
                                subtitleStyle.copy(
                                    backgroundColor = subtitleStyle.backgroundColor.copy(
                                        alpha = BG_ALPHA_OPTIONS[index],
                                    ),
                                ),
                            )
                        },
                        size = PillSize.MD,
                    )
                }
            }

            Spacer(modifier = Modifier.height(8.dp))

            // --- Color ---
            SettingsHeader("Color")
            // Color is a single boolean, so exactly one of the two pills is always selected.
            PillWrapper(modifier = Modifier.padding(vertical = 4.dp, horizontal = 0.dp)) {
                Pill(
                    label = "White",
                    selected = !subtitleStyle.useYellowText,
                    onClick = { onStyleChange(subtitleStyle.copy(useYellowText = false)) },
                    size = PillSize.MD,
                )
                Pill(
                    label = "Yellow",
                    selected = subtitleStyle.useYellowText,
                    onClick = { onStyleChange(subtitleStyle.copy(useYellowText = true)) },
                    size = PillSize.MD,
                )
            }

            Spacer(modifier = Modifier.height(8.dp))

            // --- Position ---
            SettingsHeader("Position")
            // If position holds a value other than BOTTOM or TOP, neither pill shows as selected.
            PillWrapper(modifier = Modifier.padding(vertical = 4.dp, horizontal = 0.dp)) {
                Pill(
                    label = "Bottom",
                    selected = subtitleStyle.position == SubtitlePosition.BOTTOM,
                    onClick = { onStyleChange(subtitleStyle.copy(position = SubtitlePosition.BOTTOM)) },
                    size = PillSize.MD,
                )
                Pill(
                    label = "Top",
                    selected = subtitleStyle.position == SubtitlePosition.TOP,
                    onClick = { onStyleChange(subtitleStyle.copy(position = SubtitlePosition.TOP)) },
                    size = PillSize.MD,
                )
            }

            Spacer(modifier = Modifier.height(8.dp))

            // --- Offset ---
            // Dimmed and not focusable while disabled; the value stays visible.
            Box(
                modifier = Modifier
                    .alpha(if (enabled) 1f else 0.35f)
                    .then(if (!enabled) Modifier.focusProperties { enter = { FocusRequester.Cancel } }.focusGroup() else Modifier),
            ) {
                // The header and hint sit inside the same dimmed box, so the whole section fades
                // together.
                Column {
                    SettingsHeader("Offset")
                    if (!enabled) {
                        Text(
                            text = "Available for online subtitles only",
                            modifier = Modifier.padding(start = 0.dp, bottom = 4.dp),
                            style = MaterialTheme.typography.labelSmall,
                            color = Color.White.copy(alpha = 0.45f),
                        )
                    }
                    // Positive values get an explicit plus sign, while negatives already carry
                    // their minus. For example, 1500 becomes "+1500 ms" and -500 becomes "-500
                    // ms".
                    val offsetText = when {
                        subtitleStyle.offsetMs == 0L -> "0 ms"
                        subtitleStyle.offsetMs > 0 -> "+${subtitleStyle.offsetMs} ms"
                        else -> "${subtitleStyle.offsetMs} ms"
                    }
                    PillWrapper(modifier = Modifier.padding(vertical = 4.dp, horizontal = 0.dp)) {
                        // Subtracts one step and clamps at the lower limit. For example, -4800
                        // goes to -5300, which is clamped to -5000. When disabled, the click
                        // handler is an empty lambda, so the style is left unchanged even if the
                        // pill receives a click.
                        Pill(
                            label = "−",
                            selected = false,
                            onClick = if (enabled) {
                                {
                                    onStyleChange(
                                        subtitleStyle.copy(
                                            offsetMs = (subtitleStyle.offsetMs - OFFSET_STEP_MS)
                                                .coerceAtLeast(-OFFSET_MAX_MS),
                                        ),
                                    )
                                }
                            } else {
                                { }
                            },
                            size = PillSize.MD,
                            width = PillWidth.HUG,
                        )
                        // The middle pill shows the current offset and resets it to zero on click.
                        // It is highlighted only while enabled and non-zero, so a disabled section
                        // never looks active. weight(1f) lets it take the width left over by the
                        // two hug-width step buttons.
                        Pill(
                            label = offsetText,
                            selected = enabled && subtitleStyle.offsetMs != 0L,
                            onClick = if (enabled) {
                                { onStyleChange(subtitleStyle.copy(offsetMs = 0L)) }
                            } else {
                                { }
                            },
                            size = PillSize.MD,
                            modifier = Modifier.weight(1f),
                        )
                        // Adds one step and clamps at the upper limit. For example, 4800 goes to
                        // 5300, which is clamped to 5000. When disabled, the click does nothing.
                        Pill(
                            label = "+",
                            selected = false,
                            onClick = if (enabled) {
                                {
                                    onStyleChange(
                                        subtitleStyle.copy(
                                            offsetMs = (subtitleStyle.offsetMs + OFFSET_STEP_MS)
                                                .coerceAtMost(OFFSET_MAX_MS),
                                        ),
                                    )
                                }
                            } else {
                                { }
                            },
                            size = PillSize.MD,
                            width = PillWidth.HUG,
                        )
                    }
                }
            }

            // The bottom spacer lets the offset row scroll clear of the card's lower edge.
            Spacer(modifier = Modifier.height(32.dp))
        }
    }
}

/**
 * Draws each section heading as dimmed semi-bold text. Its 12 dp top padding adds to the 8 dp
 * spacers between sections.
 */
@Composable
private fun SettingsHeader(text: String) {
    Text(
        text = text,
        style = MaterialTheme.typography.bodySmall,
        fontWeight = FontWeight.SemiBold,
        color = Color.White.copy(alpha = 0.5f),
        modifier = Modifier.padding(start = 0.dp, end = 0.dp, top = 12.dp, bottom = 4.dp),
    )
}
