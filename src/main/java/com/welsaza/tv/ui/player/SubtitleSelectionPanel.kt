package com.welsaza.tv.ui.player

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.focusable
import androidx.compose.ui.focus.focusRequester
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.welsaza.tv.data.db.entities.SubtitleFormat
import com.welsaza.tv.data.db.entities.TrackSource
import com.welsaza.tv.ui.components.SwitchPrimary
import com.welsaza.tv.ui.components.primaryClickable
import com.welsaza.tv.ui.theme.slate950
import java.util.Locale

// Subtitle selection panel — a fixed-width side sheet listing the subtitle tracks.
@OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
@Composable
fun SubtitleSelectionPanel(
    subtitlesEnabled: Boolean,
    subtitleTracks: List<SubtitleTrack>,
    onTrackSelected: (SubtitleTrack) -> Unit,
    onToggleSubtitles: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    initialFocusRequester: FocusRequester,
    currentTrack: SubtitleTrack? = null,
    onSearchOnline: () -> Unit = {},
    onOpenStyles: () -> Unit = {},
    stylesFocusRequester: FocusRequester? = null,
    onlineFocusRequester: FocusRequester? = null,
    // Fires when the "Activate subtitles" toggle row gains focus.
    onToggleRowFocused: () -> Unit = {}
) {
    // externally-attached files and tracks embedded in the container, shown in one list.
    val externalTracks = subtitleTracks.filter { it.source == TrackSource.SIDECAR }
    // Tracks from any source other than SIDECAR or INTERNAL appear in neither section and show
    // only through currentTrack.
    val embeddedTracks = subtitleTracks.filter { it.source == TrackSource.INTERNAL }
    // Prefer the current track while it reports as selected, otherwise the first track
    // marked as selected.
    val selectedTrack = if (currentTrack?.isSelected == true) currentTrack else subtitleTracks.firstOrNull { it.isSelected }
    // When the current track is selected, the Embedded and Downloaded rows suppress their check
    // mark. The only check then sits on the current-track row under Search Online, so at most one
    // source shows a check.
    val currentTrackIsSelected = currentTrack?.isSelected == true
    // "Edit subtitle styles" only applies to stylable tracks. Default to stylable when
    // no track is selected.
    val isStylableTrack = selectedTrack?.isStylable ?: true

    // Keep d-pad focus inside the panel: leaving it is cancelled.
    val baseDrawerModifier = modifier
        .focusProperties { exit = { FocusRequester.Cancel } }
        .focusGroup()
    Box(
        modifier = baseDrawerModifier
            .padding(start = 0.dp, top = 16.dp, end = 16.dp, bottom = 16.dp)
            .fillMaxHeight()
            .width(320.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(slate950)
            .padding(horizontal = 24.dp)
            // Disabled click handler on the panel background; the rows handle their own input.
            .clickable(enabled = false) {},
        contentAlignment = Alignment.TopStart
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxSize()
        ) {
            item { Spacer(modifier = Modifier.height(48.dp)) }

            // Toggle at top
            item {
                // The initial focus requester sits on the toggle row because that row is always
                // present, whether or not subtitles are enabled.
                SubtitleToggleRow(
                    checked = subtitlesEnabled,
                    onToggle = onToggleSubtitles,
                    requester = initialFocusRequester,
                    onFocusGained = onToggleRowFocused
                )
            }

            // Subtitle styles entry, only when subtitles are enabled and the track is stylable.
            if (subtitlesEnabled && isStylableTrack) {
                // Shown only for stylable or unselected tracks, so this row and its requester can
                // be absent. Focus requests on stylesFocusRequester then have no target.
                item {
                    SubtitleActionRow(
                        label = "Edit subtitle styles",
                        onClick = onOpenStyles,
                        requester = stylesFocusRequester
                    )
                }
            }

            // With subtitles disabled, the panel holds only the toggle row between the spacers.
            if (subtitlesEnabled) {
                // Sections: Embedded | Downloaded | Search Online.
                if (embeddedTracks.isNotEmpty()) {
                    item { SubtitleHeader("Embedded") }
                    itemsIndexed(embeddedTracks) { _, track ->
                        SubtitleTrackItem(
                            track = track,
                            selected = track.isSelected && !currentTrackIsSelected,
                            onTrackSelected = { onTrackSelected(track) }
                        )
                    }
                }

                if (externalTracks.isNotEmpty()) {
                    item { SubtitleHeader("Downloaded") }
                    itemsIndexed(externalTracks) { _, track ->
                        SubtitleTrackItem(
                            track = track,
                            selected = track.isSelected && !currentTrackIsSelected,
                            onTrackSelected = { onTrackSelected(track) }
                        )
                    }
                }

                // Search Online
                item { SubtitleHeader("Search Online") }
                // The current-track row is shown whenever currentTrack is non-null, even if it is
                // not selected. Its check follows currentTrackIsSelected.
                if (currentTrack != null) {
                    // Row for the current track.
                    item {
                        SubtitleTrackItem(
                            track = currentTrack,
                            selected = currentTrackIsSelected,
                            onTrackSelected = { onTrackSelected(currentTrack) }
                        )
                    }
                }
                item {
                    SubtitleActionRow(
                        label = "Find more subtitles",
                        onClick = onSearchOnline,
                        requester = onlineFocusRequester
                    )
                }
            }

            item { Spacer(modifier = Modifier.height(36.dp)) }
        }
    }
}

/**
 * The "Activate subtitles" toggle row at the top of the panel: a label that inverts
 * when focused, plus a switch.
 */
@Composable
private fun SubtitleToggleRow(
    checked: Boolean,
    onToggle: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    requester: FocusRequester? = null,
    onFocusGained: () -> Unit = {}
) {
    var isFocused by remember { mutableStateOf(false) }
    Row(
        modifier = modifier
            .fillMaxWidth()
            // Fire the callback only on a real focus gain (false→true), not on focus loss
            // or a repeated focused state.
            .onFocusChanged { state ->
                val gained = state.isFocused && !isFocused
                // gained is computed from the previous isFocused before it is overwritten, so the
                // callback fires once per focus gain.
                isFocused = state.isFocused
                if (gained) onFocusGained()
            }
            .primaryClickable(shape = RoundedCornerShape(6.dp), requester) { onToggle(!checked) }
            .padding(horizontal = 16.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = "Activate subtitles",
            modifier = Modifier.weight(1f),
            color = if (isFocused) Color.Black else Color.White,
            style = MaterialTheme.typography.bodySmall
        )
        // The switch and the row click both call onToggle, the row with !checked and the switch
        // with its own new value.
        SwitchPrimary(
            checked = checked,
            onCheckedChange = onToggle
        )
    }
}

/**
 * Tappable row with a label on the left and an optional [trailingContent] on the right,
 * which receives the row's focus state.
 */
@Composable
fun SubtitleActionRow(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    // Lets the parent move d-pad focus onto this row.
    requester: FocusRequester? = null,
    // Nothing is shown on the right by default.
    trailingContent: @Composable (Boolean) -> Unit = {}
) {
    var isFocused by remember { mutableStateOf(false) }
    Row(
        modifier = modifier
            .fillMaxWidth()
            .onFocusChanged { isFocused = it.isFocused }
            .primaryClickable(shape = RoundedCornerShape(6.dp), requester, onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = label,
            color = if (isFocused) Color.Black else Color.White.copy(alpha = 0.85f),
            style = MaterialTheme.typography.bodySmall
        )
        trailingContent(isFocused)
    }
}

/** User-facing subtitle-format tag for a [SubtitleFormat]; unknown (OTHER) has none. */
private fun SubtitleFormat.displayTag(): String? = when (this) {
    SubtitleFormat.SRT -> "SRT"
    SubtitleFormat.VTT -> "VTT"
    SubtitleFormat.ASS -> "SSA"
    SubtitleFormat.PGS -> "PGS"
    SubtitleFormat.VOBSUB -> "VobSub"
    SubtitleFormat.OTHER -> null
}

@Composable
private fun SubtitleHeader(title: String) {
    Text(
        text = title,
        modifier = Modifier.padding(start = 16.dp, top = 16.dp, bottom = 8.dp),
        color = Color.White.copy(alpha = 0.5f),
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.bodySmall
    )
}

@Composable
private fun SubtitleTrackItem(
    track: SubtitleTrack,
    selected: Boolean,
    onTrackSelected: () -> Unit,
    modifier: Modifier = Modifier
) {
    var isFocused by remember {
        mutableStateOf(false)
    }

    val textColor = if (isFocused) Color.Black else Color.White
    val secondaryTextColor = if (isFocused) Color.Black.copy(alpha = 0.7f) else Color.White.copy(alpha = 0.45f)
    val badge = subtitleBadge(track)
    val primaryText = subtitlePrimaryText(track)
    val subline = subtitleSubline(track)

    Row(
        modifier = modifier
            .fillMaxWidth()
            .onFocusChanged { focusState -> isFocused = focusState.isFocused }
            .primaryClickable(shape = RoundedCornerShape(6.dp), onClick = onTrackSelected)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Language-code badge (e.g. "EN", "DE"). Always present; falls back to an
        // em-dash for tracks with no usable code.
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(4.dp))
                .background(
                    if (isFocused) Color.Black.copy(alpha = 0.15f) else Color.DarkGray
                )
                .padding(horizontal = 6.dp, vertical = 2.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Text(
                text = badge,
                color = if (isFocused) Color.Black else Color.LightGray,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.labelSmall
            )
        }

        Spacer(Modifier.width(12.dp))

        // Name plus a small meta line underneath. The meta line is omitted entirely
        // when empty.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = primaryText,
                color = textColor,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodySmall
            )
            // De-emphasised secondary line (format tag and file name or language name).
            if (!subline.isNullOrBlank()) {
                Text(
                    text = subline,
                    modifier = Modifier.padding(top = 4.dp),
                    color = secondaryTextColor,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }

        // The spacer sits inside the check branch, so unselected rows have no trailing gap.
        if (selected) {
            Spacer(Modifier.width(12.dp))
            Icon(
                Icons.Default.Check,
                contentDescription = "Selected",
                modifier = Modifier.size(20.dp),
                tint = textColor
            )
        }
    }
}

private val PLACEHOLDER_SUBTITLE_LABEL =
    Regex("""^(external )?subtitle( \d+| track)?$""", RegexOption.IGNORE_CASE)

private fun subtitleLanguageName(code: String?): String? {
    // "und" (undetermined) and blank codes count as no language. Lower-casing with Locale.ROOT
    // keeps the result independent of the device locale.
    val normalized = code?.trim()?.lowercase(Locale.ROOT)?.takeIf { value -> value.isNotBlank() && value != "und" }
        ?: return null
    return try {
        // getDisplayLanguage returns the code itself for unknown codes, so the takeIf turns "xx"
        // into null while "en" becomes "English". Any exception also yields null.
        Locale(normalized).getDisplayLanguage(Locale.ENGLISH)
            .replaceFirstChar { it.uppercase() }
            .takeIf { it.isNotBlank() && !it.equals(normalized, ignoreCase = true) }
    } catch (e: Exception) {
        null
    }
}

private fun subtitleMeaningfulLabel(track: SubtitleTrack): String? {
    val label = track.label?.trim()?.takeIf { value -> value.isNotBlank() } ?: return null
    // Generic labels such as "Subtitle", "subtitle 2" or "External subtitle track" (any case) are
    // not meaningful, so the language name is shown instead.
    if (PLACEHOLDER_SUBTITLE_LABEL.matches(label)) return null
    val languageName = subtitleLanguageName(track.language)
    // A label that only repeats the language, e.g. "English" for "en" or "EN" itself, is also
    // dropped to avoid showing the language twice.
    if (languageName != null && label.equals(languageName, ignoreCase = true)) return null
    if (!track.language.isNullOrBlank() && label.equals(track.language, ignoreCase = true)) return null
    return label
}

private fun subtitleBadge(track: SubtitleTrack): String {
    // Badge mirrors the language rules with an upper-cased code. Null, blank or "UND" show an
    // em-dash, so the badge is never empty.
    return track.language?.trim()?.uppercase(Locale.ROOT)?.takeIf { value -> value.isNotBlank() && value != "UND" }
        ?: "—"
}

/**
 * The main subtitle name: the meaningful label, else the language name, else a
 * source-aware generic ("External subtitle" / "Online subtitle" / "Embedded subtitle").
 * Forced and SDH flags are appended as suffixes.
 */
private fun subtitlePrimaryText(track: SubtitleTrack): String {
    // Fallback order is meaningful label, then language name, then a generic by source. INTERNAL
    // and any other source read "Embedded subtitle".
    val base = subtitleMeaningfulLabel(track) ?: subtitleLanguageName(track.language) ?: when (track.source) {
        TrackSource.SIDECAR -> "External subtitle"
        TrackSource.OPENSUBTITLES -> "Online subtitle"
        else -> "Embedded subtitle"
    }
    val flags = buildList {
        if (track.isForced) add("Forced")
        if (track.isSdh) add("SDH")
    }
    // Example: no meaningful label, language "de", forced only gives "German  ·  Forced".
    return (listOf(base) + flags).joinToString("  ·  ")
}

/**
 * The small secondary line under the name: the format tag (not for online tracks)
 * plus the file name, or the language name when the main name is a custom label.
 * Null → no second line.
 */
private fun subtitleSubline(track: SubtitleTrack): String? {
    val parts = buildList {
        if (track.source != TrackSource.OPENSUBTITLES) {
            // Online tracks never show a format tag, and OTHER has no tag, so nothing is added for
            // either.
            track.subtitleFormat?.displayTag()?.let { add(it) }
        }
        val title = track.filename?.trim()?.takeIf { it.isNotBlank() }
        // Prefer the file name; otherwise show the language name when the main name is
        // a meaningful label.
        when {
            title != null -> add(title)
            // The language name goes on the second line only when a meaningful label took the main
            // line. Otherwise the main line already shows it. Example: no file name, label
            // "Commentary", language "en", SRT gives "SRT  ·  English".
            subtitleMeaningfulLabel(track) != null && subtitleLanguageName(track.language) != null ->
                add(subtitleLanguageName(track.language)!!)
        }
    }
    // An empty parts list joins to "", which becomes null, and the row then omits its second line.
    return parts.joinToString("  ·  ").takeIf { it.isNotBlank() }
}

/**
 * Results panel: search results with back and a language dropdown (only offered
 * when results span several languages). Same shell as the track list.
 */
@OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
@Composable
fun OsSubtitleResultsPanel(
    tracks: List<SubtitleTrack>,
    isLoading: Boolean,
    onTrackSelected: (SubtitleTrack) -> Unit,
    onBackToTracks: () -> Unit,
    modifier: Modifier = Modifier,
    initialFocusRequester: FocusRequester,
    query: String? = null,
    // Language to preselect and list first in the dropdown, when present in the results.
    preferredLanguage: String? = null
) {
    // Preferred language first when present; otherwise leave the filter unset so full results are shown.
    val languages = remember(tracks, preferredLanguage) {
        // Tracks with a null language are left out of the dropdown. The list is sorted by English
        // display name, not by code, so "de" (German) follows "en" (English).
        val unique = tracks.mapNotNull { it.language }.distinct().sortedBy { code ->
            displayNameFor(code).lowercase(Locale.ROOT)
        }
        val preferred = preferredLanguage?.lowercase()
        val preferredTrack = unique.firstOrNull { it.equals(preferred, ignoreCase = true) }
        // The preferred language matches case-insensitively but keeps the code's spelling from the
        // results. It is moved to the front without duplication.
        if (preferredTrack != null) listOf(preferredTrack) + unique.filterNot { it == preferredTrack } else unique
    }
    val selectedState = remember(tracks, preferredLanguage) {
        // The filter starts on the preferred language only when the results contain it, otherwise
        // null (all tracks). It resets whenever tracks or preferredLanguage change.
        mutableStateOf<String?>(languages.firstOrNull { it.equals(preferredLanguage?.lowercase(), ignoreCase = true) })
    }
    val selectedLanguageCode = selectedState.value
    val visibleTracks = remember(tracks, selectedLanguageCode) {
        // Exact comparison works because the selected code is taken verbatim from the track
        // languages. With the filter on, tracks without a language are hidden.
        if (selectedLanguageCode == null) tracks else tracks.filter { it.language == selectedLanguageCode }
    }

    // As in the track list, leaving the panel by d-pad is cancelled, so focus stays inside the
    // panel.
    val baseDrawerModifier = modifier
        .focusProperties { exit = { FocusRequester.Cancel } }
        .focusGroup()
    Box(
        modifier = baseDrawerModifier
            .padding(start = 0.dp, top = 16.dp, end = 16.dp, bottom = 16.dp)
            .fillMaxHeight()
            .width(320.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(slate950)
            .padding(horizontal = 24.dp)
            // Disabled click handler on the panel background (as in the list panel).
            .clickable(enabled = false) {},
        contentAlignment = Alignment.TopStart
    ) {
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            // Header row leading back to the track list.
            item {
                // Top spacing and the back row share one item, so they scroll together.
                Spacer(modifier = Modifier.height(48.dp))
                SubtitleActionRow(
                    label = "Search Online",
                    onClick = onBackToTracks
                )
            }

            // Language dropdown — only when there is more than one language.
            if (!isLoading && languages.size > 1) {
                item {
                    SubtitleLanguageDropdown(
                        selected = selectedState.value,
                        languages = languages,
                        onSelected = { selectedState.value = it }
                    )
                }
            }

            if (isLoading) {
                // The info text takes the initial requester so a focus target exists while loading
                // or when no results are found.
                item { SubtitleInfoText("Loading subtitles…", initialFocusRequester) }
            } else if (visibleTracks.isEmpty()) {
                item { SubtitleInfoText(if (query.isNullOrBlank()) "No subtitles found" else "No ${query} subtitles found", initialFocusRequester) }
            } else {
                // groupIndex is the lazy-list key and must be unique among visible tracks, because
                // LazyColumn rejects duplicate keys. Only the first result takes the initial
                // requester.
                itemsIndexed(visibleTracks, key = { _, t -> t.groupIndex }) { index, track ->
                    SubtitleResultItem(
                        track = track,
                        onTrackSelected = { onTrackSelected(track) },
                        requester = if (index == 0) initialFocusRequester else null
                    )
                }
            }

            item { Spacer(modifier = Modifier.height(36.dp)) }
        }
    }
}

// English display name of a language code, or the code itself when there is none.
private fun displayNameFor(code: String): String = try {
    // The code itself is used when no English name exists or when the lookup throws, so sorting
    // always has a value.
    Locale(code.lowercase(Locale.ROOT)).getDisplayLanguage(Locale.ENGLISH)
        .takeIf { !it.isBlank() && !it.equals(code, ignoreCase = true) } ?: code
} catch (e: Exception) {
    code
}

/** One search result; the first one takes the panel's initial focus. */
@Composable
private fun SubtitleResultItem(
    track: SubtitleTrack,
    onTrackSelected: () -> Unit,
    requester: FocusRequester? = null
) {
    SubtitleTrackItem(
        track = track,
        selected = track.isSelected,
        onTrackSelected = onTrackSelected,
        modifier = if (requester != null) Modifier.focusRequester(requester) else Modifier
    )
}

/** Loading or empty-result line; focusable so the panel always has a focus target. */
@Composable
private fun SubtitleInfoText(text: String, requester: FocusRequester) {
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .focusRequester(requester)
            .focusable()
            .padding(horizontal = 16.dp, vertical = 14.dp),
        color = Color.White.copy(alpha = 0.6f),
        style = MaterialTheme.typography.bodySmall
    )
}

/** Language filter of the results: each click moves to the next language, then back to all. */
@Composable
private fun SubtitleLanguageDropdown(
    selected: String?,
    languages: List<String>,
    onSelected: (String?) -> Unit
) {
    val options = listOf<String?>(null) + languages
    SubtitleActionRow(
        label = "Language: " + (selected?.let { displayNameFor(it) } ?: "All"),
        onClick = { onSelected(options[(options.indexOf(selected) + 1) % options.size]) }
    )
}
