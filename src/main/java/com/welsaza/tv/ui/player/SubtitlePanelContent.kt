/*
 * Draws the three pages of the player's subtitle panel and turns what the user picks there into
 * player and ViewModel updates. On the track page, an embedded or sidecar track is applied
 * directly as an ExoPlayer text track override. An online result is handed to the ViewModel to
 * download, and its callback fills the shared active-file state. The settings page saves style
 * changes and, when the timing offset changes, reapplies the active downloaded file. The pages
 * move between each other only by writing subtitlePanelPage, and they read and write the same
 * handles passed in from the player screen.
 */
package com.welsaza.tv.ui.player

import android.net.Uri
import android.util.Log
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.media3.common.C
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer
import com.welsaza.tv.data.db.entities.MediaTrackV2
import com.welsaza.tv.data.db.entities.TrackSource
import com.welsaza.tv.data.db.models.LogicalMediaItem
import com.welsaza.tv.data.model.OsSubtitleItem
import com.welsaza.tv.data.model.SubtitleStyle
import com.google.common.collect.ImmutableList
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Holds the player, the ViewModel, focus requesters and state handles owned by the caller, so
 * every page reads live values and writes back into the caller's state.
 */
internal class SubtitlePanelContent(
    private val exoPlayer: ExoPlayer,
    private val playerViewModel: PlayerViewModel,
    private val subtitlePanelFocusRequester: FocusRequester,
    private val subtitleSettingsFocusRequester: FocusRequester,
    private val getSubtitlesFocusRequester: FocusRequester,
    private val subtitleResultsPanelFocusRequester: FocusRequester,
    private val effectiveSubtitleStyle: SubtitleStyle,
    private val subtitleSettingsPanelFocusRequester: FocusRequester,
    private val dbTracks: State<List<MediaTrackV2>>,
    private val activeOsSubtitleFileUri: MutableState<Uri?>,
    private val activeOsItem: MutableState<OsSubtitleItem?>,
    private val subtitlesEnabled: State<Boolean>,
    private val logicalItem: State<LogicalMediaItem?>,
    private val openSubtitlesTracks: State<List<SubtitleTrack>>,
    private val url: String,
    private val resolvedUrl: MutableState<String?>,
    private val pendingControlFocusTarget: MutableState<PlayerControlFocusTarget>,
    private val showSubtitleTrackSelection: MutableState<Boolean>,
    private val wasPlayingBeforeTrackSelection: MutableState<Boolean>,
    private val subsFocusManager: FocusManager,
    private val subtitlePanelPage: MutableState<SubtitlePanelPage>,
    private val subtitleToggleFocusLanded: MutableState<Boolean>,
    private val isLoadingSubtitles: State<Boolean>,
    private val subtitleSearchError: State<String?>,
    private val preferredSubtitleLanguage: State<String?>,
    private val subtitlePanelReturnTarget: MutableState<SubtitlePanelReturnTarget>,
    private val subtitleStyle: State<SubtitleStyle>,
) {
    // Renders the page selected by `page`, and each branch's value is the result of its panel
    // call. Because this is an operator function, an instance can be called like a composable
    // inside the caller's animated content.
    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, page: SubtitlePanelPage) = when (page) {
                            // Tracks are recomputed from the player's current groups and the
                            // stored tracks on every recomposition, so the indices used below
                            // match the live player.
                            SubtitlePanelPage.TRACKS -> {
                                // Compute sub groups from live player for selection logic
                                val liveSubtitleTracks = getSubtitleTracks(exoPlayer, dbTracks.value)
                                // Remembered with exoPlayer and playerViewModel as keys, so the
                                // lambda is rebuilt only when one of them changes. It reads the
                                // state handles when it is called, not when it is created, so it
                                // still sees current values.
                                val selectSubtitleTrackUnified: (SubtitleTrack) -> Unit = remember(exoPlayer, playerViewModel) {
                                    { track: SubtitleTrack ->
                                        Log.d("PlayerScreen", "[subs] selectSubtitleTrack: source=${track.source} groupIndex=${track.groupIndex} trackIndex=${track.trackIndex} lang=${track.language} label=${track.label}")
                                        // The group list is read once here and reused for the
                                        // override below, so the logged size and the applied group
                                        // come from the same snapshot.
                                        val groupsDbg: ImmutableList<Tracks.Group> = exoPlayer.currentTracks.groups
                                        val sz = groupsDbg.size
                                        // getOrNull returns null instead of throwing when
                                        // groupIndex is past the end. In that case grpLenDbg
                                        // becomes -1 in the log below.
                                        val grpDbg: Tracks.Group? = groupsDbg.getOrNull(track.groupIndex)
                                        val grpLenDbg = grpDbg?.length ?: -1
                                        Log.d("PlayerScreen", "[subs] exoPlayer has $sz groups; target group size=$grpLenDbg")
                                        // Apply the text track override
                                        try {
                                            // The parameters are rebuilt from their current value,
                                            // so other selections such as audio are carried over.
                                            // Text rendering is turned back on before the override
                                            // is set.
                                            val params = exoPlayer.trackSelectionParameters
                                            exoPlayer.trackSelectionParameters = params.buildUpon()
                                                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                                                .setOverrideForType(
                                                    TrackSelectionOverride(groupsDbg[track.groupIndex].mediaTrackGroup, track.trackIndex)
                                                )
                                                .build()
                                            // Any exception raised while building or applying the
                                            // override, including indexing groupsDbg with a bad
                                            // groupIndex, goes to the catch below. The state reset
                                            // and save that follow still run.
                                            Log.d("PlayerScreen", "[subs] trackSelectionParameters updated with override group=${track.groupIndex} track=${track.trackIndex}")
                                        } catch (t: Exception) {
                                            // The failure is only logged, and the code carries on
                                            // to clear the downloaded-file state and save the
                                            // track key.
                                            Log.e("PlayerScreen", "[subs] failed to apply trackSelectionParameters override", t)
                                        }
                                        // Clear any custom OS file state when selecting an internal/db track
                                        activeOsSubtitleFileUri.value = null
                                        // Clearing both handles tells the settings page that no
                                        // downloaded file is active. After this, the offset branch
                                        // there has nothing to reapply.
                                        activeOsItem.value = null
                                        // The saved offset goes back to zero whenever an embedded
                                        // or sidecar track is chosen.
                                        playerViewModel.saveSubtitleOffset(0L)
                                        // Persist subtitle state
                                        val key = "track:" + track.groupIndex + ":" + track.trackIndex
                                        // The key has the form "track:<group>:<track>". For
                                        // example, group 3 and track 1 give "track:3:1".
                                        playerViewModel.saveSubtitleState(true, key, false)
                                    }
                                }
                                // This is non-null only when subtitles are on and the last saved
                                // key starts with "os:". It prefers the active downloaded item and
                                // falls back to the first search result marked selected.
                                val openSubtitlesTrackLocal = logicalItem.value?.userState?.lastSubtitleKey
                                    ?.takeIf { subtitlesEnabled.value && it.startsWith("os:") }
                                    ?.let { activeOsItem.value?.toSubtitleTrack(true) ?: openSubtitlesTracks.value.firstOrNull { it.isSelected } }
                                SubtitleSelectionPanel(
                                    subtitlesEnabled = subtitlesEnabled.value,
                                    subtitleTracks = liveSubtitleTracks,
                                    onTrackSelected = { selected ->
                                        if (selected.source == TrackSource.OPENSUBTITLES) {
                                            // Selecting an OpenSubtitles entry: download by file id via ViewModel
                                            val fileId = (selected.groupIndex - 2000)
                                            // The resolved URL is preferred over the original one.
                                            // Online entries carry their file id as groupIndex
                                            // minus 2000, so a groupIndex of 2345 gives file id
                                            // 345.
                                            val base = resolvedUrl.value ?: url
                                            // Only the stored tracks whose source is SIDECAR are
                                            // handed to the ViewModel along with the chosen file.
                                            val currentSidecars = dbTracks.value.filter { it.source == TrackSource.SIDECAR }
                                            // The download runs through the ViewModel. The active
                                            // URI and item are set only when onOsUriReady fires,
                                            // not at the time of this call.
                                            playerViewModel.selectOpenSubtitleByFileId(
                                                exoPlayer = exoPlayer,
                                                fileId = fileId,
                                                currentMediaUri = base,
                                                dbSidecarTracks = currentSidecars,
                                                style = effectiveSubtitleStyle,
                                                onOsUriReady = { uri, item -> 
                                                    activeOsSubtitleFileUri.value = uri
                                                    activeOsItem.value = item
                                                }
                                            )
                                        } else {
                                            // Embedded and sidecar entries skip the download and
                                            // are applied straight to the player.
                                            selectSubtitleTrackUnified(selected)
                                        }
                                        pendingControlFocusTarget.value = PlayerControlFocusTarget.SUBTITLES
                                        showSubtitleTrackSelection.value = false
                                        if (wasPlayingBeforeTrackSelection.value) {
                                            // Playback resumes only if it was playing when the
                                            // selection opened. The else branch yields Unit, so
                                            // the whole if is a Unit expression.
                                            exoPlayer.play()
                                        } else
                                            Unit
                                    },
                                    onToggleSubtitles = { enabled ->
                                        if (enabled) {
                                            // When subtitles are switched on, the choice depends
                                            // on whether a key was saved for this item.
                                            val lastKey = logicalItem.value?.userState?.lastSubtitleKey
                                            // With no saved key, the first embedded track is
                                            // tried, then the first sidecar track.
                                            // selectSubtitleTrackUnified returns Unit, which is
                                            // not null, so the chain stops at the first track that
                                            // exists.
                                            if (lastKey == null) {
                                                liveSubtitleTracks.firstOrNull { it.source == TrackSource.INTERNAL }
                                                    ?.let { selectSubtitleTrackUnified(it) }
                                                    ?: liveSubtitleTracks.firstOrNull { it.source == TrackSource.SIDECAR }
                                                        ?.let { selectSubtitleTrackUnified(it) }
                                                    ?: disableSubtitleRendering(exoPlayer, activeOsSubtitleFileUri, activeOsItem, clearSubtitle = true).also {
                                                        // This is reached only when there is neither an
                                                        // embedded nor a sidecar track. Rendering is turned
                                                        // off and the enabled flag is saved with a null key.
                                                        playerViewModel.saveSubtitleState(true, null, false)
                                                    }
                                            } else {
                                                // With a saved key, no track is picked here, and the
                                                // state is saved with true as the third argument,
                                                // unlike the other calls in this file.
                                                playerViewModel.saveSubtitleState(true, null, true)
                                            }
                                        } else {
                                            // Switching off clears the active downloaded file
                                            // along with rendering, so a later switch-on takes the
                                            // key-based path above.
                                            disableSubtitleRendering(exoPlayer, activeOsSubtitleFileUri, activeOsItem, clearSubtitle = true)
                                            // Only the enabled flag is passed when switching off.
                                            playerViewModel.saveSubtitleState(false)
                                        }
                                    },
                                    currentTrack = openSubtitlesTrackLocal,
                                    onSearchOnline = {
                                        subsFocusManager.clearFocus(force = true)
                                        subtitlePanelPage.value = SubtitlePanelPage.OS_RESULTS
                                        playerViewModel.fetchOpenSubtitles(getSelectedAudioLanguage(exoPlayer), url)
                                    },
                                    onOpenStyles = {
                                        subsFocusManager.clearFocus(force = true)
                                        subtitlePanelPage.value = SubtitlePanelPage.SETTINGS
                                    },
                                    initialFocusRequester = subtitlePanelFocusRequester,
                                    stylesFocusRequester = subtitleSettingsFocusRequester,
                                    onlineFocusRequester = getSubtitlesFocusRequester,
                                    onToggleRowFocused = remember {
                                        {
                                            // Records that focus has reached the toggle row. The
                                            // callback is remembered without keys, so the same
                                            // instance is kept across recompositions.
                                            subtitleToggleFocusLanded.value = true
                                        }
                                    }
                                )
                            }
                            // This page is reached from onSearchOnline. That callback clears
                            // focus, switches the page and starts a search with the selected audio
                            // language and the unresolved url.
                            SubtitlePanelPage.OS_RESULTS -> {
                                // Show results gathered by the ViewModel
                                val osChoices = openSubtitlesTracks.value
                                // Reading these state values here makes the results page recompose
                                // when loading ends or results and the preferred language change.
                                val loading = isLoadingSubtitles.value
                                val preferredLang = preferredSubtitleLanguage.value
                                // Picking a result uses the same file-id arithmetic and the same
                                // ViewModel download as the track page. It then returns to the
                                // track page, closes the selection and may resume playback.
                                OsSubtitleResultsPanel(
                                    tracks = osChoices,
                                    isLoading = loading,
                                    onTrackSelected = { selected ->
                                        val fileId = selected.groupIndex - 2000
                                        val base = resolvedUrl.value ?: url
                                        // Provide the current sidecar tracks
                                        val currentSidecars = dbTracks.value.filter { it.source == TrackSource.SIDECAR }
                                        playerViewModel.selectOpenSubtitleByFileId(
                                            exoPlayer = exoPlayer,
                                            fileId = fileId,
                                            currentMediaUri = base,
                                            dbSidecarTracks = currentSidecars,
                                            style = effectiveSubtitleStyle,
                                            onOsUriReady = { uri, item -> 
                                                activeOsSubtitleFileUri.value = uri
                                                activeOsItem.value = item
                                            }
                                        )
                                        subsFocusManager.clearFocus(force = true)
                                        subtitlePanelPage.value = SubtitlePanelPage.TRACKS
                                        pendingControlFocusTarget.value = PlayerControlFocusTarget.SUBTITLES
                                        showSubtitleTrackSelection.value = false
                                        if (wasPlayingBeforeTrackSelection.value) {
                                            exoPlayer.play()
                                        } else
                                            Unit
                                    },
                                    onBackToTracks = {
                                        runCatching { FirebaseCrashlytics.getInstance().log("PlayerBack: OS_RESULTS visible-back-row clicked") }
                                        subtitlePanelReturnTarget.value = SubtitlePanelReturnTarget.GET_SUBTITLES
                                        subsFocusManager.clearFocus(force = true)
                                        subtitlePanelPage.value = SubtitlePanelPage.TRACKS
                                    },
                                    initialFocusRequester = subtitleResultsPanelFocusRequester,
                                    preferredLanguage = preferredLang
                                )
                            }
                            // The style controls are enabled only while a downloaded file is
                            // active and subtitles are on.
                            SubtitlePanelPage.SETTINGS -> {
                                // Show settings via panel
                                val isOpensubtitlesSelected = activeOsItem.value != null && subtitlesEnabled.value
                                // Each change is saved as a style. A change in offset also saves
                                // the offset and, when a downloaded file is active, rebuilds its
                                // timing.
                                SubtitleSettingsPanel(
                                    subtitleStyle = effectiveSubtitleStyle,
                                    onStyleChange = { newStyle ->
                                        // Keep the current global offset so that tweaking appearance
                                        // does not reset the timing adjustments.
                                        val mergedStyle = newStyle.copy(offsetMs = subtitleStyle.value.offsetMs)

                                        // Always update viewmodel style
                                        playerViewModel.updateSubtitleStyle(mergedStyle)

                                        // Only when the *offset* changes we need to reload any active OpenSubtitles file
                                        if (newStyle.offsetMs != effectiveSubtitleStyle.offsetMs) {
                                            // Persist the new offset
                                            playerViewModel.saveSubtitleOffset(newStyle.offsetMs)

                                            // Reapply the active OpenSubtitles file with the new timing
                                            val currentUri = activeOsSubtitleFileUri.value
                                            // Both the URI and the item must be set before a
                                            // reapply. Otherwise only the style and offset are
                                            // saved.
                                            val currentOsItem = activeOsItem.value
                                            // The offset check above compares against
                                            // effectiveSubtitleStyle, not the subtitleStyle state
                                            // that supplies the merged offset. The reapply below
                                            // is given newStyle, not mergedStyle.
                                            if (currentUri != null && currentOsItem != null) {
                                                // Resolve current parameters required by applySubtitleOffset
                                                val currentBase = resolvedUrl.value ?: url
                                                // Re-derive mime type from the first file's extension in attributes (fallback srt)
                                                val ext = currentOsItem.attributes.files.firstOrNull()?.fileName?.substringAfterLast('.', "srt")?.lowercase() ?: "srt"
                                                // The MIME type comes from the extension of the
                                                // first listed file. "Show.EN.ass" gives "ass",
                                                // which maps to text/x-ssa. A name with no dot, or
                                                // an empty file list, falls back to "srt", which
                                                // maps to application/x-subrip.
                                                val mime = when (ext) {
                                                    "ass", "ssa" -> "text/x-ssa"
                                                    "vtt" -> "text/vtt"
                                                    else -> "application/x-subrip"
                                                }
                                                // The reapply gets the same sidecar-only track list
                                                // as a fresh download.
                                                val currentSidecars = dbTracks.value.filter { it.source == TrackSource.SIDECAR }
                                                // The release name is used as the label when
                                                // present, otherwise the language code.
                                                val label = currentOsItem.attributes.release ?: currentOsItem.attributes.language
                                                // The release name is preferred as the label,
                                                // falling back to the language code, which is also
                                                // the track language.
                                                val displayLang = currentOsItem.attributes.language
                                                // The key has the form "os:<fileId>" and is taken
                                                // from the first listed file. With no files it is
                                                // null.
                                                val subtitleKey = currentOsItem.attributes.files.firstOrNull()?.let { "os:${it.fileId}" }
                                                // The media URI prefers the resolved URL, as on the
                                                // other pages, and the file's URI, label, language,
                                                // key and MIME type are passed together.
                                                playerViewModel.applySubtitleOffset(
                                                    exoPlayer = exoPlayer,
                                                    currentMediaUri = currentBase,
                                                    dbSidecarTracks = currentSidecars,
                                                    activeOsSubtitleFile = currentUri,
                                                    activeOsLabel = label,
                                                    activeOsLanguage = displayLang,
                                                    activeOsId = subtitleKey,
                                                    activeOsMimeType = mime,
                                                    style = newStyle,
                                                )
                                            }
                                            // This keeps the offset branch a Unit expression
                                            // whether or not a file was reapplied.
                                            Unit
                                        }
                                    },
                                    onBack = {
                                        subtitlePanelReturnTarget.value = SubtitlePanelReturnTarget.SETTINGS
                                        subsFocusManager.clearFocus(force = true)
                                        subtitlePanelPage.value = SubtitlePanelPage.TRACKS
                                    },
                                    initialFocusRequester = subtitleSettingsPanelFocusRequester,
                                    enabled = isOpensubtitlesSelected
                                )
                            }
    }
}
