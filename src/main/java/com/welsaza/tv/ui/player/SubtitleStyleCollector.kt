/*
 * Decodes each stored JSON string into a SubtitleStyle and emits exactly one style per upstream
 * value, so downstream always receives a usable style.
 */
package com.welsaza.tv.ui.player

import com.welsaza.tv.data.model.SubtitlePosition
import com.welsaza.tv.data.model.SubtitleStyle
import com.google.gson.Gson

class SubtitleStyleCollector(
    private val downstream: kotlinx.coroutines.flow.FlowCollector<SubtitleStyle>
) : kotlinx.coroutines.flow.FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        // Missing or unparsable JSON falls back to the default style
        val style = if (value != null) {
            try {
                // A JSON null literal makes fromJson return null, so the property reads below
                // throw and the catch supplies the default.
                val style = Gson().fromJson(value, SubtitleStyle::class.java)
                    // Rebuilding the object swaps a position that Gson left null, as when the key
                    // is absent, for BOTTOM.
                    SubtitleStyle(
                        fontSize = style.fontSize,
                        fontColor = style.fontColor,
                        backgroundColor = style.backgroundColor,
                        offsetMs = style.offsetMs,
                        useYellowText = style.useYellowText,
                        position = style.position ?: SubtitlePosition.BOTTOM
                    )
            } catch (e: Exception) {
                SubtitleStyle()
            }
        } else {
            SubtitleStyle()
        }
        downstream.emit(style)
    }
}
