/*
 * Shows a fixed-width TV side panel that lists the files of one media item and lets the user pick
 * one as the playback source. SourceSelectionPanel sorts the files once for each new list and
 * finds the first available file to receive the caller's initial focus requester. It then renders
 * one SourceRow per file. Each row takes its labels from resolutionAndHdrLabel, audioSummaryLabel
 * and formatLangs. Focus state is kept per row and switches text, icon and chip colors between a
 * light-on-dark and a dark-on-light scheme.
 */
package com.welsaza.tv.ui.details

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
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
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Subtitles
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
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.welsaza.tv.R
import com.welsaza.tv.data.db.entities.AudioCodec
import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.data.db.entities.MediaTrackV2
import com.welsaza.tv.data.db.entities.SourceType
import com.welsaza.tv.ui.components.primaryClickable
import com.welsaza.tv.ui.theme.Slate950

// ── Source selection panel ────────────────────────────────────────────────────

/**
 * Panel listing the [files] of a media item of the given [type], letting the user choose a
 * specific source. Files are sorted best-first.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun SourceSelectionPanel(
    files: List<MediaFileInfo>,
    activeFileId: Long?,
    onSourceSelected: (MediaFileInfo) -> Unit,
    initialFocusRequester: FocusRequester,
    type: MediaItemType? = null,
    modifier: Modifier = Modifier,
) {
    // The noun only changes the subtitle wording; a null type or any other type falls back to
    // "item".
    val itemNoun = when (type) {
        MediaItemType.MOVIE -> "movie"
        MediaItemType.EPISODE -> "episode"
        else -> "item"
    }

    // Default sort: resolution DESC, then HDR variant DESC, then file size DESC, then file id ASC
    val sortedFiles = remember(files) {
        // Ranks by enum ordinal, higher first. A file with a higher resolution ordinal wins
        // regardless of HDR or size. A null resolution or HDR maps to -1, so it sorts below every
        // real ordinal, and a null size counts as 0. Files equal on all three keys are ordered by
        // ascending id, which keeps the list order stable.
        files.sortedWith(
            compareByDescending<MediaFileInfo> { it.file.resolutionClass?.ordinal ?: -1 }
                .thenByDescending { it.file.videoHdrType?.ordinal ?: -1 }
                .thenByDescending { it.file.fileSizeBytes ?: 0L }
                .thenBy { it.file.id }
        )
    }

    // Is -1 when no file is available; no row index then matches, so no row gets the initial focus
    // requester.
    val firstAvailableIndex = remember(sortedFiles) { sortedFiles.indexOfFirst { it.file.isAvailable } }

    // Exit is cancelled so D-pad focus cannot leave the panel group. The first padding is the
    // outer margin around the rounded background, and the last padding insets the content inside
    // it.
    Box(
        modifier = modifier
            .focusProperties { exit = { FocusRequester.Cancel } }
            .focusGroup()
            .padding(top = 16.dp, end = 16.dp, bottom = 16.dp)
            .fillMaxHeight()
            .width(320.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(Slate950)
            .padding(24.dp)
            .clickable(enabled = false, onClick = {})
    ) {
        // The header is a single lazy item, so it scrolls away together with the rows.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
        ) {
            // Header
            item {
                Text(
                    text = "Sources",
                    color = Color.White,
                    style = MaterialTheme.typography.bodyLarge,
                    modifier = Modifier.padding(bottom = 4.dp)
                )
                Text(
                    text = "Choose a source to watch this $itemNoun from",
                    color = Color.White.copy(alpha = 0.7f),
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(bottom = 16.dp)
                )
            }

            // LazyColumn keys must be unique, so two files sharing an id would throw. The best-ranked
            // available file after sorting alone gets the initial focus requester.
            itemsIndexed(sortedFiles, key = { _, f -> f.file.id }) { index, info ->
                val isActive = info.file.id == activeFileId
                // Selection only controls the check mark; the callback receives the whole
                // MediaFileInfo, not just its id.
                SourceRow(
                    info = info,
                    isSelected = isActive,
                    onSelected = { onSourceSelected(info) },
                    modifier = if (index == firstAvailableIndex) Modifier.focusRequester(initialFocusRequester) else Modifier,
                )
            }
        }
    }
}

/**
 * Draws one source row. Only an available row is focusable and clickable, so only available rows
 * ever switch to the focused color scheme. Unavailable rows stay white at 40% opacity.
 */
@Composable
internal fun SourceRow(
    info: MediaFileInfo,
    isSelected: Boolean,
    onSelected: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Focus is held locally per row and starts false; it is only updated through onFocusChanged on
    // the available branch.
    var isFocused by remember { mutableStateOf(false) }
    val source = info.source
    val isAvailable = info.file.isAvailable

    // This color also tints the fallback cloud icon and the check mark, so they flip together with
    // the text.
    val textColor = if (isFocused) Color.Black else Color.White

    // Network protocols (SMB/WebDAV) share a single logo
    val networkLogoRes: Int? = when (source?.sourceType) {
        // A null source, or a source type not listed here, yields null and falls through to the
        // generic cloud icon.
        SourceType.SMB, SourceType.WEBDAV -> R.drawable.network_logo
        SourceType.DROPBOX        -> R.drawable.dropbox_logo
        SourceType.REALDEBRID     -> R.drawable.realdebrid_logo
        SourceType.TORBOX         -> R.drawable.torbox_logo
        SourceType.ALLDEBRID      -> R.drawable.alldebrid_logo
        SourceType.PREMIUMIZE     -> R.drawable.premiumize_logo
        SourceType.LOCAL          -> R.drawable.usb_logo
        else                      -> null
    }

    // Only make the row clickable when the file is available; unavailable rows are
    // shown faded and are not focusable.
    val rowModifier = if (isAvailable) {
        modifier
            .fillMaxWidth()
            .onFocusChanged { isFocused = it.isFocused }
            .primaryClickable(shape = RoundedCornerShape(6.dp), onClick = onSelected)
            .padding(horizontal = 16.dp, vertical = 12.dp)
    } else {
        // No focus or click modifiers are applied here, which is what keeps unavailable rows out
        // of D-pad navigation.
        modifier
            .fillMaxWidth()
            .alpha(0.4f)
            .padding(horizontal = 16.dp, vertical = 12.dp)
    }

    Row(
        modifier = rowModifier,
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A weight without fill lets this column shrink before the trailing check icon does, so a
        // long source name ellipsizes instead of pushing the icon off the row.
        Column(
            modifier = Modifier.weight(1f, fill = false),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // Top line: Provider Icon + Name
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                if (networkLogoRes != null) {
                    Icon(
                        painter = painterResource(networkLogoRes),
                        contentDescription = null,
                        // Color.Unspecified keeps the logo's own colors.
                        tint = Color.Unspecified,
                        modifier = Modifier.size(18.dp)
                    )
                } else {
                    Icon(
                        imageVector = Icons.Default.Cloud,
                        contentDescription = null,
                        tint = textColor,
                        modifier = Modifier.size(18.dp)
                    )
                }
                // Falls back from the display name to the raw enum name, and then to a fixed
                // placeholder when the source itself is null.
                Text(
                    text = source?.displayName ?: source?.sourceType?.name ?: "Unknown source",
                    color = textColor,
                    style = MaterialTheme.typography.bodySmall,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false
                )
            }

            // An unavailable row shows only this chip and no quality, audio or language details.
            if (!isAvailable) {
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    QualityChip("Unavailable", isFocused)
                }
            } else {
                // Middle Line: Quality + Audio
                val resClass = info.file.resolutionClass
                val audioSummary = audioSummaryLabel(info)
                
                // The whole middle line is skipped when none of the four pieces exist, so no empty
                // spaced row is laid out.
                if (resClass != null || audioSummary != null || info.audioLangs.isNotEmpty() || info.subtitleLangs.isNotEmpty()) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        if (resClass != null) {
                            QualityChip(resolutionAndHdrLabel(resClass, info.file.videoHdrType), isFocused)
                        }
                        if (audioSummary != null) {
                            QualityChip(audioSummary, isFocused)
                        }
                        // Languages use a softer color than the chips: 70% black when focused,
                        // light gray otherwise.
                        val langColor = if (isFocused) Color.Black.copy(alpha = 0.7f) else Color.LightGray
                        if (info.audioLangs.isNotEmpty()) {
                            LanguageInline(Icons.Default.Language, formatLangs(info.audioLangs), langColor)
                        }
                        if (info.subtitleLangs.isNotEmpty()) {
                            LanguageInline(Icons.Default.Subtitles, formatLangs(info.subtitleLangs), langColor)
                        }
                    }
                }
            }
        }
        
        // Both conditions are required, so an active file that has since become unavailable shows
        // no check mark.
        if (isSelected && isAvailable) {
            Spacer(Modifier.size(8.dp))
            Icon(
                imageVector = Icons.Default.Check,
                contentDescription = "Selected",
                tint = textColor,
                modifier = Modifier.size(20.dp)
            )
        }
    }
}

/**
 * Draws a small 12dp icon next to a label, both in the same color, for the audio and subtitle
 * language lists.
 */
@Composable
private fun LanguageInline(icon: ImageVector, text: String, color: Color) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icon, null, tint = color, modifier = Modifier.size(12.dp))
        Text(text, style = MaterialTheme.typography.labelSmall, color = color)
    }
}

/**
 * Shows at most two languages and then a count of the rest: ["en","fr","de","es"] gives "en, fr,
 * +2", while ["en","fr"] gives "en, fr". Callers check for an empty list first, so the empty
 * branch only guards direct use.
 */
private fun formatLangs(langs: List<String>): String {
    if (langs.isEmpty()) return ""
    return if (langs.size <= 2) langs.joinToString(", ")
    else "${langs.take(2).joinToString(", ")}, +${langs.size - 2}"
}

/**
 * The chip background and text invert with focus: a translucent black tint with black text when
 * focused, and a translucent white tint with light gray text otherwise.
 */
@Composable
private fun QualityChip(text: String, isFocused: Boolean) {
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(4.dp))
            .background(if (isFocused) Color.Black.copy(alpha = 0.15f) else Color.White.copy(alpha = 0.15f))
            .padding(horizontal = 6.dp, vertical = 2.dp)
    ) {
        Text(
            text = text,
            color = if (isFocused) Color.Black else Color.LightGray,
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.SemiBold
        )
    }
}

/** Resolution class name plus HDR suffix: "1080p", "4K HDR10+", "4K DV". */
internal fun resolutionAndHdrLabel(
    res: com.welsaza.tv.data.db.entities.ResolutionClass,
    hdr: com.welsaza.tv.data.db.entities.VideoHdrType?,
): String {
    // This when has no else, so it must cover every ResolutionClass value, and adding a new value
    // stops compilation until it is mapped here.
    val base = when (res) {
        com.welsaza.tv.data.db.entities.ResolutionClass.UHD    -> "4K"
        com.welsaza.tv.data.db.entities.ResolutionClass.FHD    -> "1080p"
        com.welsaza.tv.data.db.entities.ResolutionClass.HD     -> "720p"
        com.welsaza.tv.data.db.entities.ResolutionClass.P480   -> "480p"
        com.welsaza.tv.data.db.entities.ResolutionClass.P360   -> "360p"
        com.welsaza.tv.data.db.entities.ResolutionClass.SD     -> "<360p"
    }
    // A null HDR type, or any type not listed, adds no suffix; for example UHD with DOLBY_VISION
    // gives "4K DV", and FHD with null gives "1080p".
    val suffix = when (hdr) {
        com.welsaza.tv.data.db.entities.VideoHdrType.HDR10      -> " HDR10"
        com.welsaza.tv.data.db.entities.VideoHdrType.HDR10_PLUS -> " HDR10+"
        com.welsaza.tv.data.db.entities.VideoHdrType.DOLBY_VISION -> " DV"
        else                                                    -> ""
    }
    return base + suffix
}

/**
 * Uses the default audio track when one exists and otherwise falls back to file-level aggregates.
 * Channel counts map down to the nearest bucket: 6 or 7 gives "5.1", 8 or more gives "7.1", and
 * below 2 gives no channel label. It returns null only when neither a codec nor a channel label is
 * found.
 */
internal fun audioSummaryLabel(fileInfo: MediaFileInfo): String? {
    val defaultTrack = fileInfo.defaultAudioTrack
    if (defaultTrack != null) {
        return audioSummaryForTrack(defaultTrack)
    }
    val file = fileInfo.file
    val channelLabel = file.audioChannelsMax
        ?.let {
            when {
                it >= 8f -> "7.1"
                it >= 6f -> "5.1"
                it >= 2f -> "2.0"
                else -> null
            }
        }

    val codecLabel = when {
        // The boolean flags are checked before audioBestCodec, so a file flagged TrueHD is
        // labelled "TrueHD" even if its best codec is EAC3. Atmos outranks every other flag,
        // including TrueHD.
        file.hasAtmos && file.hasTrueHd -> "Atmos"
        file.hasAtmos -> "Atmos"
        file.hasDtsX -> "DTS:X"
        file.hasTrueHd -> "TrueHD"
        file.hasDtsHd -> "DTS-HD"
        file.audioBestCodec == AudioCodec.EAC3   -> "DD+"
        file.audioBestCodec == AudioCodec.AC3    -> "DD"
        file.audioBestCodec == AudioCodec.DTS    -> "DTS"
        file.audioBestCodec == AudioCodec.DTSHD  -> "DTS-HD"
        file.audioBestCodec == AudioCodec.TRUEHD -> "TrueHD"
        file.audioBestCodec == AudioCodec.AAC    -> "AAC"
        file.audioBestCodec == AudioCodec.OPUS   -> "Opus"
        file.audioBestCodec == AudioCodec.MP3    -> "MP3"
        else -> null
    }

    // Combines whatever exists: "DD+ 5.1" when both labels are present, the codec alone, or the
    // channel label alone.
    return when {
        codecLabel != null && channelLabel != null -> "$codecLabel $channelLabel"
        codecLabel != null -> codecLabel
        else -> channelLabel
    }
}

/**
 * Builds the same label as the file-level path but from a single track. Here TrueHD and DTS-HD
 * come from the track's codec value rather than from separate flags, while Atmos and DTS:X still
 * come from flags and win over the codec.
 */
private fun audioSummaryForTrack(track: MediaTrackV2): String? {
    val channelLabel = track.audioChannels
        ?.let {
            when {
                it >= 8f -> "7.1"
                it >= 6f -> "5.1"
                it >= 2f -> "2.0"
                else -> null
            }
        }
    val codecLabel = when {
        track.audioIsAtmos -> "Atmos"
        track.audioIsDtsX -> "DTS:X"
        track.audioCodec == AudioCodec.TRUEHD -> "TrueHD"
        track.audioCodec == AudioCodec.DTSHD -> "DTS-HD"
        track.audioCodec == AudioCodec.EAC3 -> "DD+"
        track.audioCodec == AudioCodec.AC3 -> "DD"
        track.audioCodec == AudioCodec.DTS -> "DTS"
        track.audioCodec == AudioCodec.AAC -> "AAC"
        track.audioCodec == AudioCodec.OPUS -> "Opus"
        track.audioCodec == AudioCodec.MP3 -> "MP3"
        else -> null
    }
    // EAC3 with 6 channels gives "DD+ 5.1"; AAC with 1 channel gives just "AAC"; an unmapped codec
    // with 2 channels gives "2.0".
    return when {
        codecLabel != null && channelLabel != null -> "$codecLabel $channelLabel"
        codecLabel != null -> codecLabel
        else -> channelLabel
    }
}
