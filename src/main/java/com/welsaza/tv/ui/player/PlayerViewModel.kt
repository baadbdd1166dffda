package com.welsaza.tv.ui.player

import com.welsaza.tv.data.db.entities.SubtitleFormat
import com.welsaza.tv.data.db.entities.TrackSource
import com.welsaza.tv.data.model.OsSubtitleItem
import java.util.Locale

fun OsSubtitleItem.toSubtitleTrack(
    isSelected: Boolean
): SubtitleTrack {
    val file = attributes.files.firstOrNull()
    val fileId = file?.fileId ?: 0
    val filename = attributes.files.firstOrNull()?.fileName
    val languageCode = attributes.language.lowercase()
    
    // A blank display name, or one equal to the code, falls back to the uppercased code; "en"
    // becomes "English".
    val displayLang = try {
        val locale = Locale(languageCode)
        val display = locale.getDisplayLanguage(Locale.ENGLISH)
        display.replaceFirstChar { it.uppercase() }
            .takeUnless { it.isBlank() || it == languageCode }
    } catch (e: Exception) {
        null
    } ?: attributes.language.uppercase()
    
    // Offset past 2000 plus the file id, e.g. fileId 7 gives group 2007; no file gives 2000.
    return SubtitleTrack(
        groupIndex = 2000 + fileId,
        trackIndex = 0,
        language = attributes.language.uppercase(),
        label = displayLang,
        isSelected = isSelected,
        source = TrackSource.OPENSUBTITLES,
        filename = attributes.release ?: filename?.substringBeforeLast('.'),
        subtitleFormat = SubtitleFormat.SRT,
        isForced = attributes.foreignPartsOnly,
        isSdh = attributes.hearingImpaired,
    )
}
