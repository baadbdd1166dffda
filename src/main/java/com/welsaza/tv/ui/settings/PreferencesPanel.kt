/*
 * Lays out the preferences part of the settings screen as a fixed run of sections: Display,
 * Metadata, Subtitles, Playback, Advanced and, when enabled, Trakt.tv. It holds no setting values
 * of its own; each value comes in as a parameter, and each change goes back out through the
 * matching callback, so the caller owns and persists all settings. Rows that open a chooser only
 * report the click and carry a caller-supplied FocusRequester, which lets the caller move focus
 * onto that row. The only local state is a flag that shows the Trakt disconnect confirmation
 * dialog.
 */
package com.welsaza.tv.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material3.AlertDialog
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
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import coil.compose.AsyncImage
import com.welsaza.tv.data.AudioPassthroughMode
import com.welsaza.tv.data.AutoFrameRateMode
import com.welsaza.tv.data.LayoutViewType
import com.welsaza.tv.ui.components.ButtonSecondary

/**
 * Maps each layout value to the label shown at the end of the layout row; a LayoutViewType with no
 * entry here shows "—" instead.
 */
val LAYOUT_OPTIONS: List<OptionEntry<LayoutViewType>> = listOf(
    OptionEntry(LayoutViewType.LIST, "List"),
    OptionEntry(LayoutViewType.GRID, "Grid"),
    OptionEntry(LayoutViewType.CAROUSEL, "Carousel"),
)

/**
 * Only AUTO and FORCE_DECODE have labels, so any other AudioPassthroughMode value falls back to
 * "—" on the passthrough row.
 */
val PASSTHROUGH_OPTIONS: List<OptionEntry<AudioPassthroughMode>> = listOf(
    OptionEntry(AudioPassthroughMode.AUTO, "Auto"),
    OptionEntry(AudioPassthroughMode.FORCE_DECODE, "Decode"),
)

/**
 * Parameters mostly come in pairs of a current value and its change callback. Chooser rows take a
 * click callback and a FocusRequester instead. The Trakt parameters decide which of the section's
 * rows and dialogs appear.
 */
@Composable
fun PreferencesPanel(
    groupMoviesInCollections: Boolean,
    onGroupMoviesInCollectionsChanged: (Boolean) -> Unit,
    layoutViewType: LayoutViewType,
    onLayoutRowClicked: () -> Unit,
    layoutRowFocusRequester: FocusRequester,
    audioPassthroughMode: AudioPassthroughMode,
    onPassthroughRowClicked: () -> Unit,
    passthroughRowFocusRequester: FocusRequester,
    autoFrameRateMode: AutoFrameRateMode,
    onAutoFrameRateModeChanged: (AutoFrameRateMode) -> Unit,
    quickMediaSwitching: Boolean,
    autoSkipSegments: Boolean,
    onAutoSkipSegmentsChanged: (Boolean) -> Unit,
    autoPlayNext: Boolean,
    onAutoPlayNextChanged: (Boolean) -> Unit,
    disableDolbyVisionProfile7: Boolean,
    onDisableDolbyVisionProfile7Changed: (Boolean) -> Unit,
    displayPlayerStats: Boolean,
    onDisplayPlayerStatsChanged: (Boolean) -> Unit,
    prioritizeLocalArtwork: Boolean,
    onPrioritizeLocalArtworkChanged: (Boolean) -> Unit,
    subtitleLanguageCode: String?,
    onSubtitleLanguageRowClicked: () -> Unit,
    subtitleLanguageRowFocusRequester: FocusRequester,
    subtitlesEnabledByDefault: Boolean,
    onSubtitlesEnabledByDefaultChanged: (Boolean) -> Unit,
    audioLanguageCode: String?,
    onAudioLanguageRowClicked: () -> Unit,
    audioLanguageRowFocusRequester: FocusRequester,
    traktEnabled: Boolean,
    traktConnected: Boolean,
    traktUsername: String?,
    traktAvatarUrl: String?,
    scrobbleAllUsers: Boolean,
    onConnectTraktClicked: () -> Unit,
    onDisconnectTraktClicked: () -> Unit,
    onScrobbleAllUsersChanged: (Boolean) -> Unit,
    onViewTraktLogClicked: () -> Unit,
) {
    // Every later section is separated by a 28dp spacer placed before its label, so a new section
    // needs the same spacer to keep the spacing even.
    SettingsSectionLabel("Display")
    SettingsToggleItem(
        text = "Group movies in collections",
        checked = groupMoviesInCollections,
        onCheckedChange = onGroupMoviesInCollectionsChanged,
        subtitle = "Show related movies under a common folder",
    )

    // Preferred library layout row
    val layoutLabel = LAYOUT_OPTIONS.find { it.value == layoutViewType }?.label ?: "—"
    // Clicking only calls onLayoutRowClicked; the shown label changes only when the caller passes
    // a new layoutViewType.
    SettingsItem(
        text = "Preferred library layout",
        onClick = onLayoutRowClicked,
        modifier = Modifier.focusRequester(layoutRowFocusRequester),
        trailingContent = {
            Text(
                text = layoutLabel,
                style = MaterialTheme.typography.bodySmall,
            )
        },
    )

    // Metadata
    Spacer(Modifier.height(28.dp))
    SettingsSectionLabel("Metadata")
    SettingsToggleItem(
        text = "Prioritize local artwork",
        checked = prioritizeLocalArtwork,
        onCheckedChange = onPrioritizeLocalArtworkChanged,
        subtitle = "Prefer poster/fanart files stored next to your media over TMDb images",
    )

    // Subtitles
    Spacer(Modifier.height(28.dp))
    SettingsSectionLabel("Subtitles")
    SettingsToggleItem(
        text = "Turn on subtitles by default",
        checked = subtitlesEnabledByDefault,
        onCheckedChange = onSubtitlesEnabledByDefaultChanged,
        subtitle = "Automatically display local subtitles when available",
    )
    // The label is found by matching codes. When no entry's code equals subtitleLanguageCode,
    // including a null code with no null entry, the row reads "Auto".
    val subLangLabel = SUBTITLE_LANGUAGE_OPTIONS.find { it.code == subtitleLanguageCode }?.label ?: "Auto"
    SettingsItem(
        text = "Preferred subtitles language",
        onClick = onSubtitleLanguageRowClicked,
        modifier = Modifier.focusRequester(subtitleLanguageRowFocusRequester),
        trailingContent = {
            Text(
                text = subLangLabel,
                style = MaterialTheme.typography.bodySmall,
            )
        },
    )

    // Playback
    Spacer(Modifier.height(28.dp))
    SettingsSectionLabel("Playback")
    SettingsToggleItem(
        text = "Auto-skip intros",
        checked = autoSkipSegments,
        onCheckedChange = onAutoSkipSegmentsChanged,
        subtitle = "Skip intro and recap segments automatically when they're detected",
    )
    SettingsToggleItem(
        text = "Auto-play next episode",
        checked = autoPlayNext,
        onCheckedChange = onAutoPlayNextChanged,
        subtitle = "Automatically play the next episode when near the end",
    )
    // Shows the mode as a switch: it is checked only for AUTO, and toggling writes AUTO or OFF.
    // Any other mode shows as unchecked, and switching it on replaces that mode with AUTO.
    // quickMediaSwitching changes only the title and subtitle, not what the switch sets.
    SettingsToggleItem(
        text = if (quickMediaSwitching) "Quick media switching" else "Auto frame rate",
        checked = autoFrameRateMode == AutoFrameRateMode.AUTO,
        onCheckedChange = { onAutoFrameRateModeChanged(if (it) AutoFrameRateMode.AUTO else AutoFrameRateMode.OFF) },
        subtitle = if (quickMediaSwitching) {
            "Match the display to each video's frame rate without a black-screen mode switch"
        } else {
            "Match the display's refresh rate to each video's frame rate for smoother motion"
        },
    )

    // Same lookup as the layout row: an unlisted mode shows "—".
    val passthroughLabel = PASSTHROUGH_OPTIONS.find { it.value == audioPassthroughMode }?.label ?: "—"
    SettingsItem(
        text = "Audio passthrough",
        onClick = onPassthroughRowClicked,
        modifier = Modifier.focusRequester(passthroughRowFocusRequester),
        subtitle = "Send untouched audio to your receiver, or decode to downmix on device",
        trailingContent = {
            Text(
                text = passthroughLabel,
                style = MaterialTheme.typography.bodySmall,
            )
        },
    )

    // Falls back to "Auto" the same way as the subtitle language row when audioLanguageCode
    // matches no entry.
    val audioLanguageLabel = AUDIO_LANGUAGE_OPTIONS.find { it.code == audioLanguageCode }?.label ?: "Auto"
    SettingsItem(
        text = "Preferred audio language",
        onClick = onAudioLanguageRowClicked,
        modifier = Modifier.focusRequester(audioLanguageRowFocusRequester),
        trailingContent = {
            Text(
                text = audioLanguageLabel,
                style = MaterialTheme.typography.bodySmall,
            )
        },
    )

    // Advanced
    Spacer(Modifier.height(28.dp))
    SettingsSectionLabel("Advanced")
    SettingsToggleItem(
        text = "Display player stats",
        checked = displayPlayerStats,
        onCheckedChange = onDisplayPlayerStatsChanged,
        subtitle = "Overlay codec, resolution, bitrate, and network throughput during playback",
    )
    // Only reports the new checked state through the callback; this row does not decide where the
    // player falls back.
    SettingsToggleItem(
        text = "Disable Dolby Vision Profile 7",
        checked = disableDolbyVisionProfile7,
        onCheckedChange = onDisableDolbyVisionProfile7Changed,
        subtitle = "Fall back to HDR10 when Dolby Vision 7 is detected",
    )

    // With Trakt disabled, the whole section is skipped, including the debug panel. A single note
    // is shown only when an account is still connected and scrobbling covers all profiles.
    if (traktEnabled) {
        Spacer(Modifier.height(28.dp))
        SettingsSectionLabel("Trakt.tv")

        // Because this is remembered inside the if, the flag is dropped when traktEnabled turns
        // false. It starts again as false, with the dialog closed, when the section comes back.
        var showTraktDisconnectDialog by remember { mutableStateOf(false) }
        SettingsItem(
            text = when {
                // When connected, a username "viewer" shows as "@viewer", and a null username
                // shows "Trakt.tv". When not connected, the row invites the user to connect.
                // Clicking a connected row opens the confirmation dialog rather than disconnecting
                // at once.
                traktConnected -> traktUsername?.let { "@$it" } ?: "Trakt.tv"
                else -> "Connect Trakt.tv"
            },
            onClick = {
                if (traktConnected) showTraktDisconnectDialog = true else onConnectTraktClicked()
            },
            leadingIcon = when {
                // The remote avatar is used only when connected with a non-blank URL. A blank or
                // null URL, or no connection, shows the stock account icon, which uses the same
                // 28dp size so the row keeps its height.
                traktConnected && !traktAvatarUrl.isNullOrBlank() -> {
                    @Composable {
                        AsyncImage(
                            model = traktAvatarUrl,
                            contentDescription = null,
                            modifier = Modifier.size(28.dp).clip(CircleShape),
                            contentScale = ContentScale.Crop,
                        )
                    }
                }
                else -> {
                    @Composable { Icon(Icons.Default.AccountCircle, null, modifier = Modifier.size(28.dp)) }
                }
            },
            trailingContent = when {
                // The chevron appears only for a connected account; passing null leaves the
                // trailing slot empty while disconnected.
                traktConnected -> {
                    @Composable { Icon(Icons.AutoMirrored.Default.KeyboardArrowRight, null, modifier = Modifier.size(20.dp)) }
                }
                else -> null
            },
        )
        // The scrobble-all toggle is hidden until an account is connected.
        if (traktConnected) {
            SettingsToggleItem(
                text = "Scrobble all profiles' activity",
                checked = scrobbleAllUsers,
                onCheckedChange = onScrobbleAllUsersChanged,
            )
        }
        Spacer(Modifier.height(16.dp))
        // Shown whenever Trakt is enabled, whether or not an account is connected.
        DebugPanel(onViewTraktLogClicked = onViewTraktLogClicked)
        if (showTraktDisconnectDialog) {
            // Composes an empty popup next to the dialog while the dialog is open. The popup
            // cannot take focus and has no dismiss handler.
            Popup(properties = PopupProperties(focusable = false), onDismissRequest = null) {}
            // Back or an outside tap only closes the dialog and does not disconnect. Only the
            // Disconnect button calls onDisconnectTraktClicked.
            AlertDialog(
                onDismissRequest = { showTraktDisconnectDialog = false },
                confirmButton = {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The flag is cleared before the callback runs, so the dialog closes even
                        // if the callback then changes traktConnected.
                        ButtonSecondary(
                            onClick = {
                                showTraktDisconnectDialog = false
                                onDisconnectTraktClicked()
                            },
                            text = "Disconnect",
                            danger = true,
                        )
                        // Keeps the two buttons apart inside the right-aligned row.
                        Spacer(Modifier.width(8.dp))
                        // Cancel only closes the dialog, like a dismiss.
                        ButtonSecondary(
                            onClick = { showTraktDisconnectDialog = false },
                            text = "Cancel",
                        )
                    }
                },
                title = { Text("Disconnect from Trakt.tv") },
                text = {
                    Text("Are you sure you want to disconnect your Trakt.tv account?")
                },
            )
        }
    } else if (traktConnected && scrobbleAllUsers) {
        // This branch runs only when traktEnabled is false. The note is dimmed to half opacity to
        // show it is information and not a control.
        Spacer(Modifier.height(28.dp))
        Text(
            text = "Trakt.tv scrobbling is enabled for all profiles on this device.",
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 0.dp),
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
