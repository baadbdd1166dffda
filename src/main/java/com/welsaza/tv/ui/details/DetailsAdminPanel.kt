/*
 * Builds the side panels of the details screen: an admin options panel, a file-information panel
 * with File and Subtitles tabs, and a small circular info button. Both panels read StateFlows from
 * DetailsViewModel with collectAsState. Each keeps focus inside itself with focusProperties exit
 * Cancel plus focusGroup, and requests its initial focus shortly after it first composes. The
 * options panel only forwards row clicks to callbacks from the caller. In the file-information
 * panel, mediaFiles goes to FileDetails and the formatting helpers for each file, or is flattened,
 * grouped by source and labelled by the subtitle helpers.
 */
package com.welsaza.tv.ui.details

import android.text.format.DateUtils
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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.CallSplit
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.SettingsBackupRestore
import androidx.compose.material.icons.filled.Subtitles
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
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
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.welsaza.tv.R
import com.welsaza.tv.data.db.entities.MediaFile
import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.data.db.entities.MediaSource
import com.welsaza.tv.data.db.entities.MediaTrackV2
import com.welsaza.tv.data.db.entities.SourceType
import com.welsaza.tv.data.db.entities.SubtitleFormat
import com.welsaza.tv.data.db.entities.TrackSource
import com.welsaza.tv.ui.components.Pill
import com.welsaza.tv.ui.components.PillWrapper
import com.welsaza.tv.ui.components.primaryClickable
import com.welsaza.tv.ui.components.safeRequestFocus
import com.welsaza.tv.ui.theme.Slate950
import com.welsaza.tv.util.FilenameParser
import java.util.Locale
import kotlinx.coroutines.delay

/**
 * Options panel for the current item. It works out the hidden state and split eligibility from the
 * view model, then hands them with the caller's callbacks to ActionsTabContent, which attaches
 * initialFocusRequester to its first row.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun DetailsAdminPanel(
    modifier: Modifier = Modifier,
    initialFocusRequester: FocusRequester,
    viewModel: DetailsViewModel,
    onFixMetadataClicked: () -> Unit,
    onRefreshMetadataClicked: () -> Unit,
    onRefreshTracksClicked: () -> Unit,
    onSplitIntoEpisodesClicked: () -> Unit,
    onHideClicked: () -> Unit,
    onUnhideClicked: () -> Unit,
    onDeleteClicked: () -> Unit
) {
    val mediaDetails by viewModel.mediaDetails.collectAsState()
    val mediaFiles by viewModel.mediaFiles.collectAsState()
    val item = mediaDetails
    // False both while details are still loading (null) and when the item has no userState, so the
    // row offers "Hide" in those cases.
    val isHidden = item?.userState?.isHidden == true

    // Split is offered only for a movie with at least three files, where either every file that
    // has a pack name shares the same one or at least three filenames match
    // standaloneEpisodeRegex. Example: four files, three with packName "A" and one with none, give
    // one distinct name and pass. If no file has a pack name the distinct count is 0, so only the
    // regex test can pass. The value is recomputed only when item or mediaFiles change.
    val canSplit = remember(item, mediaFiles) {
        item?.item?.type == MediaItemType.MOVIE &&
            mediaFiles.size >= 3 &&
            (mediaFiles.mapNotNull { it.file.packName }.distinct().size == 1 ||
                mediaFiles.count { FilenameParser.standaloneEpisodeRegex.containsMatchIn(it.file.filename) } >= 3)
    }

    // Grab focus when the panel mounts.
    LaunchedEffect(Unit) {
        // Runs once when the panel enters composition and waits 100 ms before asking for focus.
        // Any exception from requestFocus is swallowed, so a failed request just leaves focus
        // where it was.
        delay(100)
        try { initialFocusRequester.requestFocus() } catch (_: Exception) {}
    }

    // Modifier order matters: the outer padding sits outside the 320 dp width and stays
    // transparent. Clip and background then cover only the panel body, and the final 24 dp padding
    // insets the content inside the painted area.
    Box(
        modifier = modifier
            .focusProperties { exit = { FocusRequester.Cancel } } // Keep focus inside the panel
            .focusGroup()
            .padding(top = 16.dp, end = 16.dp, bottom = 16.dp)
            .fillMaxHeight()
            .width(320.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(Slate950)
            .clickable(enabled = false) { } // Catch events
            .padding(24.dp)
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            Text("Options", style = MaterialTheme.typography.bodyLarge, color = Color.White, modifier = Modifier.padding(bottom = 4.dp))
            Text("Manage this item's metadata and visibility", style = MaterialTheme.typography.bodySmall, color = Color.White.copy(alpha = 0.7f), modifier = Modifier.padding(bottom = 16.dp))

            // fileCount is only used in the split row's subtext, e.g. "Turn the 4 files under this
            // movie…".
            ActionsTabContent(
                requester = initialFocusRequester,
                isHidden = isHidden,
                canSplit = canSplit,
                fileCount = mediaFiles.size,
                onFixMetadataClicked = onFixMetadataClicked,
                onRefreshMetadataClicked = onRefreshMetadataClicked,
                onRefreshTracksClicked = onRefreshTracksClicked,
                onSplitIntoEpisodesClicked = onSplitIntoEpisodesClicked,
                onHideClicked = onHideClicked,
                onUnhideClicked = onUnhideClicked,
                onDeleteClicked = onDeleteClicked
            )
        }
    }
}

/**
 * Lays out the action rows in a fixed order. Only the first row gets the focus requester, so it is
 * where focus lands when the panel opens.
 */
@Composable
private fun ActionsTabContent(
    requester: FocusRequester,
    isHidden: Boolean,
    canSplit: Boolean,
    fileCount: Int,
    onFixMetadataClicked: () -> Unit,
    onRefreshMetadataClicked: () -> Unit,
    onRefreshTracksClicked: () -> Unit,
    onSplitIntoEpisodesClicked: () -> Unit,
    onHideClicked: () -> Unit,
    onUnhideClicked: () -> Unit,
    onDeleteClicked: () -> Unit
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        DetailsAdminPanelItem(
            text = "Fix metadata",
            subtext = "Manually match on TMDb",
            icon = Icons.Default.Edit,
            modifier = Modifier.focusRequester(requester),
            onClick = onFixMetadataClicked
        )
        DetailsAdminPanelItem(
            text = "Reset metadata",
            subtext = "Clear overrides, re-scan for NFO sidecars, and re-resolve from TMDb",
            icon = Icons.Default.Refresh,
            onClick = onRefreshMetadataClicked
        )
        DetailsAdminPanelItem(
            text = "Refresh tracks",
            subtext = "Force re-extract internal audio/subtitles",
            icon = Icons.Default.SettingsBackupRestore,
            onClick = onRefreshTracksClicked
        )
        // When splitting isn't allowed the row is left out entirely rather than disabled, so it
        // can't take focus.
        if (canSplit) {
            DetailsAdminPanelItem(
                text = "Split into episodes…",
                subtext = "Turn the $fileCount files under this movie into episodes of a TV show.",
                icon = Icons.AutoMirrored.Filled.CallSplit,
                onClick = onSplitIntoEpisodesClicked
            )
        }
        // One row serves both states: text, subtext, icon and callback all switch together on
        // isHidden, so the callback always matches the label shown.
        DetailsAdminPanelItem(
            text = if (isHidden) "Unhide item" else "Hide item",
            subtext = if (isHidden) "Restore this item to your library" else "Remove this item from your library",
            icon = if (isHidden) Icons.Default.Visibility else Icons.Default.VisibilityOff,
            onClick = if (isHidden) onUnhideClicked else onHideClicked
        )
        DetailsAdminPanelItem(
            text = "Delete item",
            subtext = "Permanently remove from the database",
            icon = Icons.Default.Delete,
            onClick = onDeleteClicked
        )
    }
}

// ---------------------------------------------------------------------------
// File information panel: two pill tabs at the top — "Files" (structured metadata per
// file) and "Subtitles" (all tracks across all files, grouped by source).
// ---------------------------------------------------------------------------

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun FileInfoPanel(
    viewModel: DetailsViewModel,
    initialFocusRequester: FocusRequester,
    modifier: Modifier = Modifier
) {
    // mediaFiles is collected once here and passed to whichever tab body is showing. selectedTab
    // lives in remember, so it starts on the File tab each time the panel enters composition.
    val mediaFiles by viewModel.mediaFiles.collectAsState()
    var selectedTab by remember { mutableStateOf(0) } // 0 = Files, otherwise Subtitles

    // Same delayed, exception-swallowing focus request as the options panel. Here the requester
    // belongs to the File pill.
    LaunchedEffect(Unit) {
        delay(100)
        try { initialFocusRequester.requestFocus() } catch (_: Exception) {}
    }

    Box(
        modifier = modifier
            .focusProperties { exit = { FocusRequester.Cancel } }
            .focusGroup()
            .padding(top = 16.dp, end = 16.dp, bottom = 16.dp)
            .fillMaxHeight()
            .width(320.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(Slate950)
            .clickable(enabled = false) { } // Catch events
            .padding(24.dp)
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            Text(
                "File information",
                style = MaterialTheme.typography.bodyLarge,
                color = Color.White,
                modifier = Modifier.padding(bottom = 12.dp)
            )

            PillWrapper(modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp)) {
                FileInfoPillTabs(
                    initialFocusRequester = initialFocusRequester,
                    selectedTab = selectedTab,
                    onTabSelected = { selectedTab = it }
                )
            }

            // weight(1f) gives the tab body only the height left under the title and pills. This
            // bounded height lets the scrolling Column and the LazyColumn below work.
            Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                // The pills only ever set 0 or 1, so else covers the Subtitles tab.
                when (selectedTab) {
                    0 -> FilesTabBody(mediaFiles = mediaFiles)
                    else -> SubtitlesTabBody(mediaFiles = mediaFiles)
                }
            }
        }
    }
}

/** The file info panel's tab pills; only the "File" pill takes the initial focus. */
@Composable
private fun FileInfoPillTabs(
    initialFocusRequester: FocusRequester,
    selectedTab: Int,
    onTabSelected: (Int) -> Unit,
) {
    // Each pill's selected flag comes from selectedTab. A click reports the pill's index upward,
    // and the state change in FileInfoPanel recomposes both pills and the body.
    Pill("File", selectedTab == 0, { onTabSelected(0) }, focusRequester = initialFocusRequester)
    Pill("Subtitles", selectedTab == 1, { onTabSelected(1) })
}

// ------- Files tab -------

@Composable
private fun FilesTabBody(mediaFiles: List<MediaFileInfo>) {
    // With no files, a single message replaces the scrolling list and the function returns early.
    if (mediaFiles.isEmpty()) {
        Text(
            "No file information available.",
            style = MaterialTheme.typography.bodySmall,
            color = Color.White.copy(alpha = 0.7f)
        )
        return
    }

    // All files go in a plain scrolled Column, not a lazy list, so every file's details are
    // composed at once.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
    ) {
        // A divider with 20 dp of space on each side goes only between files. For three files that
        // is two dividers and none above the first.
        mediaFiles.forEachIndexed { index, fileInfo ->
            if (index > 0) {
                Spacer(Modifier.height(20.dp))
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(1.dp)
                        .background(Color.White.copy(alpha = 0.08f))
                )
                Spacer(Modifier.height(20.dp))
            }
            FileDetails(info = fileInfo)
        }
    }
}

// ------- Subtitles tab -------

@Composable
private fun SubtitlesTabBody(mediaFiles: List<MediaFileInfo>) {
    // Flattens every file's subtitle tracks into (track, file) pairs. The file is kept only to
    // build row keys. Example: files with 2 and 1 tracks give 3 pairs, in file order and then
    // track order.
    val allTracks = mediaFiles.flatMap { info -> info.subtitleTracks.map { track -> track to info } }

    // With no tracks in any file, a centred icon and message are shown instead of the list.
    if (allTracks.isEmpty()) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(
                Icons.Default.Subtitles,
                contentDescription = null,
                tint = Color.White.copy(alpha = 0.5f),
                modifier = Modifier.size(28.dp)
            )
            Spacer(Modifier.height(12.dp))
            Text(
                "No subtitle tracks found.",
                style = MaterialTheme.typography.bodySmall,
                color = Color.White.copy(alpha = 0.7f)
            )
        }
        return
    }

    // Group tracks by source. Rows are keyed by file id plus track position, so identical
    // tracks coming from different files stay distinct.
    val groupedBySource = allTracks.groupBy { (track, _) -> track.source }
    // Fixes the order of the group headers. These four values are the same ones the exhaustive
    // when in subtitleSourceLabel handles, so every track belongs to one listed group.
    val orderedSources = listOf(
        com.welsaza.tv.data.db.entities.TrackSource.INTERNAL,
        com.welsaza.tv.data.db.entities.TrackSource.SIDECAR,
        com.welsaza.tv.data.db.entities.TrackSource.OPENSUBTITLES,
        com.welsaza.tv.data.db.entities.TrackSource.OTHER
    )

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        orderedSources.forEach { source ->
            val tracksForSource = groupedBySource[source].orEmpty()
            // Sources with no tracks are skipped, so no header appears without rows under it.
            if (tracksForSource.isEmpty()) return@forEach
            // The header key embeds the enum name, so it can't collide with the "sub-<fileId>-…"
            // track keys.
            item(key = "sub-header-$source") {
                SubtitleGroupHeader(text = subtitleSourceLabel(source))
            }
            // LazyColumn keys must be unique across the whole list. Adding the file id keeps equal
            // group/track indices from different files apart; e.g. file 7, group 0, track 2 gives
            // "sub-7-0-2".
            items(
                tracksForSource.size,
                key = { idx ->
                    val (track, info) = tracksForSource[idx]
                    "sub-${info.file.id}-${track.groupIndex}-${track.trackIndex}"
                }
            ) { idx ->
                SubtitleTrackRow(track = tracksForSource[idx].first)
            }
        }
    }
}

/**
 * The 16 dp start padding matches SubtitleTrackRow's horizontal padding, so each header lines up
 * with the badges under it.
 */
@Composable
private fun SubtitleGroupHeader(text: String) {
    Text(
        text = text,
        style = MaterialTheme.typography.labelMedium,
        color = Color.White.copy(alpha = 0.5f),
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier.padding(start = 16.dp, top = 4.dp, bottom = 4.dp)
    )
}

// ---------------------------------------------------------------------------
// Small circular info button.
// ---------------------------------------------------------------------------

@Composable
fun FileInfoButton(
    onClick: () -> Unit,
    focusRequester: FocusRequester,
    // Whenever this changes to a positive value, focus is pulled back to this button.
    restoreFocusTrigger: Int,
    modifier: Modifier = Modifier
) {
    // Set by onFocusChanged. It drives the icon tint and also ends the focus-retry loop early.
    var isFocused by remember { mutableStateOf(false) }

    // The effect restarts whenever the trigger value changes. A value of 0 or less does nothing,
    // so the usual starting value never pulls focus.
    LaunchedEffect(restoreFocusTrigger) {
        if (restoreFocusTrigger > 0) {
            // Retry for up to about 600ms until the button holds focus
            repeat(10) {
                // Once the button reports focus, the coroutine exits, so no further requests
                // follow a success.
                if (isFocused) return@LaunchedEffect
                focusRequester.safeRequestFocus()
                delay(60)
            }
        }
    }

    val contentColor = if (isFocused) Color.Black else Color.White.copy(alpha = 0.7f)

    Box(
        modifier = modifier
            .size(24.dp)
            .clip(CircleShape)
            .onFocusChanged { isFocused = it.isFocused }
            .primaryClickable(
                shape = CircleShape,
                focusRequester = focusRequester,
                onClick = onClick
            ),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            Icons.Outlined.Info,
            contentDescription = "File information",
            tint = contentColor,
            modifier = Modifier.size(14.dp)
        )
    }
}

// ---------------------------------------------------------------------------
// Shared formatting helpers
// ---------------------------------------------------------------------------

// Structured fields for one file: source, filename, folder, size and availability.
@Composable
private fun FileDetails(info: MediaFileInfo) {
    // Shows one file's details as labelled fields. Only Source and Filename always appear; folder,
    // size and unavailability appear only when they have values.
    val file = info.file

    // Prefer the source account's display name; fall back to its SourceType name, then to
    // the file's MediaSource name.
    val displayName = info.source?.displayName?.takeIf { it.isNotBlank() }
        ?: info.source?.sourceType?.name
        ?: file.source.name

    // Logo for the connected source type; none when the file has no source instance.
    val sourceIconRes: Int? = when (info.source?.sourceType) {
        // SMB and WebDAV share one network logo.
        SourceType.SMB, SourceType.WEBDAV -> R.drawable.network_logo
        SourceType.DROPBOX -> R.drawable.dropbox_logo
        SourceType.LOCAL -> R.drawable.usb_logo
        SourceType.REALDEBRID -> R.drawable.realdebrid_logo
        SourceType.TORBOX -> R.drawable.torbox_logo
        SourceType.ALLDEBRID -> R.drawable.alldebrid_logo
        SourceType.PREMIUMIZE -> R.drawable.premiumize_logo
        SourceType.GOOGLE_DRIVE -> R.drawable.google_drive_logo
        else -> null
    }

    // Debrid files live in a torrent pack rather than a real directory — label those "Pack";
    // every other source keeps "Directory". Blank values are not shown.
    val isDebrid = file.source == MediaSource.REALDEBRID ||
        file.source == MediaSource.TORBOX ||
        file.source == MediaSource.ALLDEBRID ||
        file.source == MediaSource.PREMIUMIZE
    // Only the four MediaSource values in isDebrid get the "Pack" label.
    val folderLabel = if (isDebrid) "Pack" else "Directory"
    // A debrid file with no pack name gets no folder row at all; it never falls back to its path.
    // Other sources take displayFolderOf, and the final takeIf drops a null or blank result.
    val folder = (if (isDebrid) file.packName?.takeIf { it.isNotBlank() }
        else displayFolderOf(file)).takeIf { !it.isNullOrBlank() }

    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        DetailField(label = "Source") {
            Row(verticalAlignment = Alignment.CenterVertically) {
                sourceIconRes?.let {
                    Icon(painterResource(it), null, tint = Color.Unspecified, modifier = Modifier.size(18.dp))
                    Spacer(Modifier.width(8.dp))
                }
                Text(
                    text = displayName,
                    style = MaterialTheme.typography.bodySmall,
                    color = Color.White.copy(alpha = 0.8f)
                )
            }
        }

        DetailFieldText(label = "Filename", value = file.filename)
        folder?.let { DetailFieldText(label = folderLabel, value = it) }

        // The Size row is shown only when the byte count is known.
        file.fileSizeBytes?.let { DetailFieldText(label = "Size", value = humanReadableBytes(it)) }

        // An unavailable file with no unavailableSince falls back to updatedAt, so the row always
        // has a time to show.
        if (!file.isAvailable) {
            DetailFieldText(
                label = "Unavailable since",
                value = relativeTimeLabel(file.unavailableSince ?: file.updatedAt)
            )
        }
    }
}

/**
 * Puts a dim label above any content. FileDetails uses it directly for the Source row, which needs
 * an icon.
 */
@Composable
private fun DetailField(label: String, content: @Composable () -> Unit) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(
            text = label,
            style = MaterialTheme.typography.labelSmall,
            color = Color.White.copy(alpha = 0.45f),
            modifier = Modifier.padding(bottom = 3.dp)
        )
        content()
    }
}

/**
 * Plain-text form of DetailField, used by every field except Source.
 */
@Composable
private fun DetailFieldText(label: String, value: String) {
    DetailField(label = label) {
        Text(text = value, style = MaterialTheme.typography.bodySmall, color = Color.White.copy(alpha = 0.8f))
    }
}

/**
 * Formats millis relative to now in abbreviated form, to the nearest minute. Past times read as "…
 * ago" and future times as "in …".
 */
private fun relativeTimeLabel(millis: Long): String = DateUtils.getRelativeTimeSpanString(
    millis,
    System.currentTimeMillis(),
    DateUtils.MINUTE_IN_MILLIS,
    DateUtils.FORMAT_ABBREV_RELATIVE
).toString()

// Google Drive files show their pack name (or "My Drive"); everything else shows the
// parent folder of the file's path.
private fun displayFolderOf(file: MediaFile): String {
    // Google Drive ignores the path: it shows the pack name, or "My Drive" when that is null or
    // blank.
    if (file.source == MediaSource.GOOGLE_DRIVE) {
        return file.packName?.takeIf { it.isNotBlank() } ?: "My Drive"
    }
    return parentFolderOf(file.path)
}

/**
 * Returns everything before the last slash after trimming trailing slashes. "/movies/a/film.mkv"
 * gives "/movies/a", and "/a/b/" gives "/a". A file at the root ("/film.mkv"), a path with no
 * slash and an empty path all give "/".
 */
private fun parentFolderOf(path: String): String {
    val trimmed = path.trimEnd('/')
    val index = trimmed.lastIndexOf('/')
    return if (index > 0) trimmed.substring(0, index) else "/"
}

/**
 * Values under 1024 stay in whole bytes. Otherwise the value is divided by 1024 until it drops
 * below 1024 or reaches PB, then printed with one decimal in the default locale. Examples: 1536
 * gives "1.5 KB"; 5368709120 gives 5242880 KB, then 5120 MB, then "5.0 GB".
 */
private fun humanReadableBytes(bytes: Long): String {
    if (bytes < 1024L) return "$bytes B"
    val units = arrayOf("KB", "MB", "GB", "TB", "PB")
    var value = bytes / 1024.0
    var unitIndex = 0
    while (value >= 1024.0 && unitIndex < units.lastIndex) {
        value /= 1024.0
        unitIndex++
    }
    return String.format(Locale.getDefault(), "%.1f %s", value, units[unitIndex])
}

// ---------------------------------------------------------------------------
// Subtitle display helpers (label cleanup)
// ---------------------------------------------------------------------------

// Container-generated placeholder label patterns ("subtitle", "subtitle 2", "Subtitle
// Track", "External Subtitle", …). Matched case-insensitively.
private val PLACEHOLDER_SUBTITLE_LABEL = Regex("^(external )?subtitle( \\d+| track)?$", RegexOption.IGNORE_CASE)

/**
 * ASS is tagged "SSA". OTHER has no tag, and subtitleFormatTag filters it out before calling here
 * anyway.
 */
private fun SubtitleFormat.displayTag(): String? = when (this) {
    SubtitleFormat.SRT -> "SRT"
    SubtitleFormat.VTT -> "VTT"
    SubtitleFormat.ASS -> "SSA"
    SubtitleFormat.PGS -> "PGS"
    SubtitleFormat.VOBSUB -> "VobSub"
    SubtitleFormat.OTHER -> null
}

/**
 * Turns a language code into an English display name. Trimming and lowercasing come first, and
 * blank or "und" returns null. Locale returns the code itself when it has no name, so the final
 * check turns unknown codes into null too. Example: " EN " gives "English".
 */
private fun subtitleLanguageName(code: String?): String? {
    val normalized = code?.trim()?.lowercase()?.takeIf { it.isNotBlank() && it != "und" } ?: return null
    val name = try {
        Locale(normalized).getDisplayLanguage(Locale.ENGLISH).replaceFirstChar { it.uppercase() }
    } catch (_: Exception) {
        return null
    }
    return name.takeIf { it.isNotBlank() && !it.equals(normalized, ignoreCase = true) }
}

/**
 * Keeps a track label only when it adds something. It returns null for blank labels, whole-label
 * placeholder matches, labels equal to the language's display name, and labels equal to the raw
 * code, all compared case-insensitively. With language "en", "English" and "EN" are both dropped;
 * "Commentary" is kept.
 */
private fun subtitleMeaningfulLabel(track: MediaTrackV2): String? {
    val label = track.label?.trim()?.takeIf { it.isNotBlank() } ?: return null
    if (PLACEHOLDER_SUBTITLE_LABEL.matches(label)) return null
    val languageName = subtitleLanguageName(track.language)
    if (languageName != null && label.equals(languageName, ignoreCase = true)) return null
    if (!track.language.isNullOrBlank() && label.equals(track.language, ignoreCase = true)) return null
    return label
}

/**
 * Uppercased trimmed language code; "—" when it is missing, blank or "UND". Example: "fr" gives
 * "FR".
 */
private fun subtitleBadge(track: MediaTrackV2): String =
    track.language?.trim()?.uppercase()?.takeIf { it.isNotBlank() && it != "UND" } ?: "—"

/**
 * The primary text is the meaningful label, else the language name, else a fallback by source,
 * with Forced and SDH flags added after it. Example: no label, language "fr", forced gives "French
 * ·  Forced".
 */
private fun subtitlePrimaryText(track: MediaTrackV2): String {
    val primary = subtitleMeaningfulLabel(track)
        ?: subtitleLanguageName(track.language)
        ?: when (track.source) {
            TrackSource.SIDECAR -> "External subtitle"
            TrackSource.OPENSUBTITLES -> "Online subtitle"
            else -> "Embedded subtitle"
        }
    val flags = buildList {
        if (track.subtitleIsForced) add("Forced")
        if (track.subtitleIsSdh) add("SDH")
    }
    return (listOf(primary) + flags).joinToString("  ·  ")
}

private fun subtitleFormatTag(track: MediaTrackV2): String? {
    // A parsed format other than OTHER wins. Otherwise the format field is read as a MIME-type
    // string.
    track.subtitleFormat?.takeIf { it != SubtitleFormat.OTHER }?.let { return it.displayTag() }
    val mime = track.format?.trim()?.takeIf { it.isNotBlank() } ?: return null
    if (mime.startsWith("application/", ignoreCase = true)) return null
    // Uses the part after the last slash, uppercased: "text/vtt" gives "VTT". With no slash the
    // whole string is used ("srt" gives "SRT"), and a trailing slash gives an empty string, which
    // becomes null.
    return mime.substringAfterLast('/').uppercase(Locale.getDefault()).takeIf { it.isNotBlank() }
}

/**
 * The when lists every TrackSource case with no else, so a new enum value won't compile until it
 * gets a label here.
 */
private fun subtitleSourceLabel(source: TrackSource): String = when (source) {
    TrackSource.SIDECAR -> "Sidecar"
    TrackSource.OPENSUBTITLES -> "Online"
    TrackSource.INTERNAL -> "Internal"
    TrackSource.OTHER -> "Other"
}

@Composable
private fun SubtitleTrackRow(track: MediaTrackV2) {
    // Focus state inverts the row's colors. dimColor is applied to the secondary lines only.
    var isFocused by remember { mutableStateOf(false) }
    val contentColor = if (isFocused) Color.Black else Color.White
    val dimColor = contentColor.copy(alpha = if (isFocused) 0.7f else 0.45f)

    // Informational row: focusable through primaryClickable, but its click action is a no-op.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .onFocusChanged { isFocused = it.isFocused }
            .primaryClickable(
                shape = RoundedCornerShape(6.dp),
                onClick = { }
            )
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Language badge
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(4.dp))
                .background(if (isFocused) Color.Black.copy(alpha = 0.15f) else Color.DarkGray)
                .padding(horizontal = 6.dp, vertical = 2.dp)
        ) {
            Text(
                text = subtitleBadge(track),
                style = MaterialTheme.typography.labelSmall,
                fontWeight = FontWeight.SemiBold,
                color = if (isFocused) Color.Black else Color.LightGray
            )
        }

        Spacer(Modifier.width(12.dp))

        // weight(1f) gives the text column the width left after the badge, so the one-line primary
        // text ellipsizes instead of pushing the row wider.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = subtitlePrimaryText(track),
                style = MaterialTheme.typography.bodySmall,
                color = contentColor,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // The format line appears only when subtitleFormatTag yields a non-blank tag.
            subtitleFormatTag(track)?.takeIf { it.isNotBlank() }?.let { tag ->
                Text(
                    text = tag,
                    style = MaterialTheme.typography.labelSmall,
                    color = dimColor,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.padding(top = 4.dp)
                )
            }
            // The sidecar filename has no maxLines, so a long name wraps onto more lines instead
            // of being cut off.
            track.sidecarFilename?.takeIf { it.isNotBlank() }?.let { filename ->
                Text(
                    text = filename,
                    style = MaterialTheme.typography.labelSmall,
                    color = dimColor,
                    modifier = Modifier.padding(top = 4.dp)
                )
            }
        }
    }
}

/**
 * One action row of the options panel. With enabled false the row can still take focus and be
 * clicked, but the callback is skipped.
 */
@Composable
private fun DetailsAdminPanelItem(
    text: String,
    subtext: String,
    icon: ImageVector,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true
) {
    var isFocused by remember { mutableStateOf(false) }
    val contentColor = if (isFocused) Color.Black else Color.White

    // The caller's modifier comes first in the chain, so the focus requester that
    // ActionsTabContent passes in is attached to the whole row.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .onFocusChanged { isFocused = it.isFocused }
            .primaryClickable(
                shape = RoundedCornerShape(8.dp),
                onClick = { if (enabled) onClick() }
            )
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            tint = contentColor,
            modifier = Modifier.size(16.dp)
        )
        Spacer(Modifier.width(20.dp))
        Column {
            Text(text, style = MaterialTheme.typography.bodyMedium, color = contentColor, modifier = Modifier.padding(bottom = 4.dp))
            Text(subtext, style = MaterialTheme.typography.bodySmall, color = contentColor.copy(alpha = 0.7f))
        }
    }
}
