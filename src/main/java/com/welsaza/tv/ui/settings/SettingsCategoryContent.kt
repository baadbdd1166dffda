/*
 * Renders the settings panel for one category from state that the owning settings screen hoists
 * and passes in. The constructor takes read-only State holders, paired MutableState flags for each
 * popup (a "mounted" flag and a "visible" flag), focus requesters, the view model, a NavController
 * and a coroutine scope. invoke picks one branch by category and reads the .value of that branch's
 * States, which ties recomposition to those States only. User actions flow back out through
 * view-model setters, navigation routes, the scope, or open*Panel helpers that receive the
 * matching flag pair.
 */
package com.welsaza.tv.ui.settings

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.navigation.NavController
import com.welsaza.tv.data.AudioPassthroughMode
import com.welsaza.tv.data.AutoFrameRateMode
import com.welsaza.tv.data.LayoutViewType
import com.welsaza.tv.data.db.entities.SourceInstance
import com.welsaza.tv.data.db.entities.SyncedFolderV2
import com.welsaza.tv.data.db.entities.User
import com.welsaza.tv.data.db.models.LogicalMediaItem
import com.welsaza.tv.data.db.models.NoMetadataItem
import com.welsaza.tv.data.db.models.UnavailableItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Shows the panel that belongs to the selected settings category inside a column.
 */
class SettingsCategoryContent(
    private val navController: NavController,
    private val isAdmin: Boolean,
    private val sourceActionRowFocusRequester: FocusRequester,
    private val viewModel: SettingsViewModel,
    private val metadataLanguageRowFocusRequester: FocusRequester,
    private val layoutRowFocusRequester: FocusRequester,
    private val passthroughRowFocusRequester: FocusRequester,
    private val supportsQuickMediaSwitching: Boolean,
    private val subtitleLangRowFocusRequester: FocusRequester,
    private val audioLangRowFocusRequester: FocusRequester,
    private val localNetworkSources: State<List<SourceInstance>>,
    private val localStorageSources: State<List<SourceInstance>>,
    private val allFolders: State<List<SyncedFolderV2>>,
    private val isDropboxConnected: State<Boolean>,
    private val dropboxHealthStatus: State<DropboxHealthStatus>,
    private val dropboxSource: State<SourceInstance?>,
    private val isRealdebridConnected: State<Boolean>,
    private val realdebridUserType: State<String?>,
    private val realdebridSource: State<SourceInstance?>,
    private val isTorboxConnected: State<Boolean>,
    private val torboxUserPlan: State<String?>,
    private val torboxHealthStatus: State<TorboxHealthStatus>,
    private val torboxSource: State<SourceInstance?>,
    private val isAlldebridConnected: State<Boolean>,
    private val alldebridUserPlan: State<String?>,
    private val alldebridHealthStatus: State<AlldebridHealthStatus>,
    private val alldebridSource: State<SourceInstance?>,
    private val isPremiumizeConnected: State<Boolean>,
    private val premiumizeUserPlan: State<String?>,
    private val premiumizeHealthStatus: State<PremiumizeHealthStatus>,
    private val premiumizeSource: State<SourceInstance?>,
    private val isGoogleDriveConnected: State<Boolean>,
    private val googleDriveHealthStatus: State<GoogleDriveHealthStatus>,
    private val googleDriveSource: State<SourceInstance?>,
    private val selectedSourceForPanel: androidx.compose.runtime.MutableState<SourceInstance?>,
    private val sourceActionPopupMounted: androidx.compose.runtime.MutableState<Boolean>,
    private val sourceActionPanelVisible: androidx.compose.runtime.MutableState<Boolean>,
    private val metadataCount: State<Int>,
    private val libraryCount: State<Int>,
    private val movieCount: State<Int>,
    private val showCount: State<Int>,
    private val episodeCount: State<Int>,
    private val isRefreshing: State<Boolean>,
    private val refreshProgress: State<Int>,
    private val refreshTotal: State<Int>,
    private val hiddenItems: State<List<LogicalMediaItem>>,
    private val itemsWithoutMetadata: State<List<NoMetadataItem>>,
    private val unavailableItems: State<List<UnavailableItem>>,
    private val autoRefreshLibrary: State<Boolean>,
    private val keepUnavailableItems: State<Boolean>,
    private val hideAdditionalDetailsData: State<Boolean>,
    private val preferredMetadataLanguage: State<String?>,
    private val popupMounted: androidx.compose.runtime.MutableState<Boolean>,
    private val panelVisible: androidx.compose.runtime.MutableState<Boolean>,
    private val context: Context,
    private val users: State<List<User>>,
    private val groupMoviesInCollections: State<Boolean>,
    private val layoutViewType: State<LayoutViewType>,
    private val layoutPopupMounted: androidx.compose.runtime.MutableState<Boolean>,
    private val layoutPanelVisible: androidx.compose.runtime.MutableState<Boolean>,
    private val audioPassthroughMode: State<AudioPassthroughMode>,
    private val passthroughPopupMounted: androidx.compose.runtime.MutableState<Boolean>,
    private val passthroughPanelVisible: androidx.compose.runtime.MutableState<Boolean>,
    private val autoFrameRateMode: State<AutoFrameRateMode>,
    private val autoSkipSegments: State<Boolean>,
    private val autoPlayNext: State<Boolean>,
    private val disableDolbyVisionProfile7: State<Boolean>,
    private val displayPlayerStats: State<Boolean>,
    private val prioritizeLocalArtwork: State<Boolean>,
    private val preferredSubtitleLanguage: State<String?>,
    private val subtitleLangPopupMounted: androidx.compose.runtime.MutableState<Boolean>,
    private val subtitleLangPanelVisible: androidx.compose.runtime.MutableState<Boolean>,
    private val subtitlesEnabledByDefault: State<Boolean>,
    private val preferredAudioLanguage: State<String?>,
    private val audioLangPopupMounted: androidx.compose.runtime.MutableState<Boolean>,
    private val audioLangPanelVisible: androidx.compose.runtime.MutableState<Boolean>,
    private val isTraktConnected: State<Boolean>,
    private val traktUsername: State<String?>,
    private val traktAvatarUrl: State<String?>,
    private val traktScrobbleAllUsers: State<Boolean>,
    private val scope: CoroutineScope
) {
    // Being an operator invoke, an instance is called like a composable function, for example
    // content(SettingsCategory.LIBRARY), and it must run inside composition because it uses
    // remember. Only the States whose .value is read for the chosen category are tracked by this
    // composition, so changes to other categories' States do not recompose it. isAdmin and
    // supportsQuickMediaSwitching are plain Booleans fixed at construction, so a change to them
    // needs a new instance.
    @Composable
    operator fun invoke(currentCategory: SettingsCategory) {
        // The column has no size modifier, so it takes the size of the panel it holds, stacked
        // from the top-left.
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Each branch builds its callbacks and then calls exactly one panel. A remembered
            // lambda lives only while its branch stays in composition, so switching to another
            // category and back builds it again.
            when (currentCategory) {
                // The Sources branch hands the panel each cloud provider's connection flag, its
                // plan, type or health data, and its SourceInstance record, along with the local
                // network sources, local storage sources and synced folders.
                SettingsCategory.SOURCES -> {
                    // These locals and the others like them refer to the same State objects rather
                    // than copies of their values. The values are read at the SourcesPanel call,
                    // so a later change to any of them still recomposes this branch.
                    val localNetworkSources2 = localNetworkSources
                    val localStorageSources2 = localStorageSources
                    val allFolders2 = allFolders
                    val isDropboxConnected2 = isDropboxConnected
                    val dropboxHealthStatus2 = dropboxHealthStatus
                    val dropboxSource2 = dropboxSource
                    val isRealdebridConnected2 = isRealdebridConnected
                    val realdebridUserType2 = realdebridUserType
                    val realdebridSource2 = realdebridSource
                    val isTorboxConnected2 = isTorboxConnected
                    val torboxUserPlan2 = torboxUserPlan
                    val torboxHealthStatus2 = torboxHealthStatus
                    val torboxSource2 = torboxSource
                    val isAlldebridConnected2 = isAlldebridConnected
                    val alldebridUserPlan2 = alldebridUserPlan
                    val alldebridHealthStatus2 = alldebridHealthStatus
                    val alldebridSource2 = alldebridSource
                    val isPremiumizeConnected2 = isPremiumizeConnected
                    val premiumizeUserPlan2 = premiumizeUserPlan
                    val premiumizeHealthStatus2 = premiumizeHealthStatus
                    val premiumizeSource2 = premiumizeSource
                    val isGoogleDriveConnected2 = isGoogleDriveConnected
                    val googleDriveHealthStatus2 = googleDriveHealthStatus
                    val googleDriveSource2 = googleDriveSource
                    // The lambda is built once, while this branch stays in composition, because
                    // remember has no keys. It passes the tapped source to openSourceActionPanel
                    // together with the selected-source holder and the mounted and visible flags
                    // of the source action popup.
                    val onOpenSourceActionPanel = remember {
                        { source: SourceInstance ->
                            openSourceActionPanel(
                                selectedSourceForPanel,
                                sourceActionPopupMounted,
                                sourceActionPanelVisible,
                                source
                            )
                        }
                    }
                    // The arguments are positional, so their order must match SourcesPanel's
                    // parameter list. Dropbox and Google Drive pass a health status but no plan.
                    // Real-Debrid passes a user type but no health status. Torbox, AllDebrid and
                    // Premiumize pass both a plan and a health status.
                    SourcesPanel(
                        navController,
                        localNetworkSources2.value,
                        localStorageSources2.value,
                        allFolders2.value,
                        isDropboxConnected2.value,
                        dropboxHealthStatus2.value,
                        dropboxSource2.value,
                        isRealdebridConnected2.value,
                        realdebridUserType2.value,
                        realdebridSource2.value,
                        isTorboxConnected2.value,
                        torboxUserPlan2.value,
                        torboxHealthStatus2.value,
                        torboxSource2.value,
                        isAlldebridConnected2.value,
                        alldebridUserPlan2.value,
                        alldebridHealthStatus2.value,
                        alldebridSource2.value,
                        isPremiumizeConnected2.value,
                        premiumizeUserPlan2.value,
                        premiumizeHealthStatus2.value,
                        premiumizeSource2.value,
                        isGoogleDriveConnected2.value,
                        googleDriveHealthStatus2.value,
                        googleDriveSource2.value,
                        isAdmin,
                        sourceActionRowFocusRequester,
                        onOpenSourceActionPanel
                    )
                }
                // The Library branch shows the library counts, refresh progress and toggles, and
                // it offers routes to the lists of hidden items, items without metadata and
                // unavailable items.
                SettingsCategory.LIBRARY -> {
                    val metadataCount2 = metadataCount
                    val libraryCount2 = libraryCount
                    val movieCount2 = movieCount
                    val showCount2 = showCount
                    val episodeCount2 = episodeCount
                    val isRefreshing2 = isRefreshing
                    val refreshProgress2 = refreshProgress
                    val refreshTotal2 = refreshTotal
                    val hiddenItems2 = hiddenItems
                    val itemsWithoutMetadata2 = itemsWithoutMetadata
                    val unavailableItems2 = unavailableItems
                    val autoRefreshLibrary2 = autoRefreshLibrary
                    val keepUnavailableItems2 = keepUnavailableItems
                    val hideAdditionalDetailsData2 = hideAdditionalDetailsData
                    val preferredMetadataLanguage2 = preferredMetadataLanguage
                    // These bound method references send each toggle's new Boolean straight to the
                    // view model. The panel shows whatever the matching State reports afterwards.
                    val onAutoRefreshLibraryChange = viewModel::setAutoRefreshLibrary
                    val onKeepUnavailableItemsChange = viewModel::setKeepUnavailableItems
                    val onHideAdditionalDetailsDataChange = viewModel::setHideAdditionalDetailsData
                    // The lambda is remembered without keys. It passes the general popupMounted
                    // and panelVisible pair to openMetadataLanguagePanel, and no other branch uses
                    // that pair.
                    val onOpenMetadataLanguage = remember {
                        { openMetadataLanguagePanel(popupMounted, panelVisible) }
                    }
                    // The toast is shown as soon as refreshAllMetadata returns, and its result is
                    // not checked. The lambda is created again on every recomposition of this
                    // branch.
                    val onRefreshAllMetadata = {
                        viewModel.refreshAllMetadata()
                        Toast.makeText(context, "Refresh started", Toast.LENGTH_SHORT).show()
                    }
                    // The message text ends with an ellipsis character written as a Unicode
                    // escape. Like the refresh toast, it is shown straight after the view-model
                    // call.
                    val onResetMetadataOverrides = {
                        viewModel.resetMetadataOverrides()
                        Toast.makeText(
                            context,
                            "Clearing user overrides and re-scanning\u2026",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    // The three item lists arrive only as counts. For example, three hidden items
                    // pass 3 and an empty list passes 0. The last three lambdas navigate to the
                    // "hidden_items", "no_metadata_items" and "unavailable_items" routes.
                    LibraryPanel(
                        metadataCount2.value,
                        libraryCount2.value,
                        movieCount2.value,
                        showCount2.value,
                        episodeCount2.value,
                        isRefreshing2.value,
                        refreshProgress2.value,
                        refreshTotal2.value,
                        hiddenItems2.value.size,
                        itemsWithoutMetadata2.value.size,
                        unavailableItems2.value.size,
                        autoRefreshLibrary2.value,
                        keepUnavailableItems2.value,
                        hideAdditionalDetailsData2.value,
                        preferredMetadataLanguage2.value,
                        onAutoRefreshLibraryChange,
                        onKeepUnavailableItemsChange,
                        onHideAdditionalDetailsDataChange,
                        onOpenMetadataLanguage,
                        metadataLanguageRowFocusRequester,
                        onRefreshAllMetadata,
                        onResetMetadataOverrides,
                        { navController.navigate("hidden_items") },
                        { navController.navigate("no_metadata_items") },
                        { navController.navigate("unavailable_items") }
                    )
                }
                // The Users branch lists the users and sends both the add action and the edit
                // action to the same create/edit screen.
                SettingsCategory.USERS -> {
                    val users2 = users
                    // With no query argument, the route opens the create/edit screen without a
                    // user id, which is the add case.
                    val onAddUser = { navController.navigate("create_edit_user"); }
                    // The id goes in as an optional query argument. For example, a user with id 42
                    // opens "create_edit_user?userId=42".
                    val onSelectUser = { user: User -> navController.navigate("create_edit_user?userId=${user.id}"); }
                    // pendingUserFocusKey is read from the view model and written back through the
                    // last lambda. Because it lives on the view model rather than in this
                    // composition, it keeps its value across recompositions of this branch.
                    UsersPanel(
                        users2.value,
                        onAddUser,
                        onSelectUser,
                        viewModel.pendingUserFocusKey,
                        { key -> viewModel.pendingUserFocusKey = key }
                    )
                }
                // The Preferences branch covers layout, playback, subtitle and audio settings plus
                // the Trakt account. It passes direct toggles as view-model references and the
                // list-style choices as remembered popup openers.
                SettingsCategory.PREFERENCES -> {
                    val groupMoviesInCollections2 = groupMoviesInCollections
                    val onGroupMoviesChange = viewModel::setGroupMoviesInCollections
                    val layoutViewType2 = layoutViewType
                    // Like the other openers, this one is remembered without keys and captures the
                    // layout popup's mounted and visible pair.
                    val onOpenLayout = remember {
                        { openLayoutPanel(layoutPopupMounted, layoutPanelVisible) }
                    }
                    val audioPassthroughMode2 = audioPassthroughMode
                    // The passthrough opener works the same way with its own flag pair, so opening
                    // one popup leaves the flags of the others untouched.
                    val onOpenPassthrough = remember {
                        { openPassthroughPanel(passthroughPopupMounted, passthroughPanelVisible) }
                    }
                    val autoFrameRateMode2 = autoFrameRateMode
                    // The frame-rate mode is set directly through the view model rather than
                    // through a popup. The panel also receives supportsQuickMediaSwitching, passed
                    // in the next position after this setter.
                    val onAutoFrameRateModeChange = viewModel::setAutoFrameRateMode
                    val autoSkipSegments2 = autoSkipSegments
                    val onAutoSkipSegmentsChange = viewModel::setAutoSkipSegments
                    val autoPlayNext2 = autoPlayNext
                    val onAutoPlayNextChange = viewModel::setAutoPlayNext
                    val disableDolbyVisionProfile72 = disableDolbyVisionProfile7
                    val onDisableDolbyVisionProfile7Change = viewModel::setDisableDolbyVisionProfile7
                    val displayPlayerStats2 = displayPlayerStats
                    val onDisplayPlayerStatsChange = viewModel::setDisplayPlayerStats
                    val prioritizeLocalArtwork2 = prioritizeLocalArtwork
                    val onPrioritizeLocalArtworkChange = viewModel::setPrioritizeLocalArtwork
                    val preferredSubtitleLanguage2 = preferredSubtitleLanguage
                    // The subtitle-language opener captures the subtitle popup's flags. The
                    // audio-language opener below captures the audio popup's own pair.
                    val onOpenSubtitleLanguage = remember {
                        { openSubtitleLanguagePanel(subtitleLangPopupMounted, subtitleLangPanelVisible) }
                    }
                    val subtitlesEnabledByDefault2 = subtitlesEnabledByDefault
                    val onSubtitleEnabledByDefaultChange = viewModel::setSubtitlesEnabledByDefault
                    val preferredAudioLanguage2 = preferredAudioLanguage
                    // This is the last of the four popup openers built in this branch, and each
                    // one keeps the flag references it captured when it was first composed.
                    val onOpenAudioLanguage = remember {
                        { openAudioLanguagePanel(audioLangPopupMounted, audioLangPanelVisible) }
                    }
                    // The Trakt values are read from their States directly, without local aliases.
                    // The disconnect lambda starts viewModel.disconnectTrakt inside scope.launch,
                    // so the click handler returns at once and the call's lifetime follows that
                    // scope. Connect and the debug log open the "connect_trakt" and
                    // "trakt_debug_log" routes.
                    PreferencesPanel(
                        groupMoviesInCollections2.value,
                        onGroupMoviesChange,
                        layoutViewType2.value,
                        onOpenLayout,
                        layoutRowFocusRequester,
                        audioPassthroughMode2.value,
                        onOpenPassthrough,
                        passthroughRowFocusRequester,
                        autoFrameRateMode2.value,
                        onAutoFrameRateModeChange,
                        supportsQuickMediaSwitching,
                        autoSkipSegments2.value,
                        onAutoSkipSegmentsChange,
                        autoPlayNext2.value,
                        onAutoPlayNextChange,
                        disableDolbyVisionProfile72.value,
                        onDisableDolbyVisionProfile7Change,
                        displayPlayerStats2.value,
                        onDisplayPlayerStatsChange,
                        prioritizeLocalArtwork2.value,
                        onPrioritizeLocalArtworkChange,
                        preferredSubtitleLanguage2.value,
                        onOpenSubtitleLanguage,
                        subtitleLangRowFocusRequester,
                        subtitlesEnabledByDefault2.value,
                        onSubtitleEnabledByDefaultChange,
                        preferredAudioLanguage2.value,
                        onOpenAudioLanguage,
                        audioLangRowFocusRequester,
                        isAdmin,
                        isTraktConnected.value,
                        traktUsername.value,
                        traktAvatarUrl.value,
                        traktScrobbleAllUsers.value,
                        { navController.navigate("connect_trakt") },
                        { scope.launch { viewModel.disconnectTrakt() } },
                        viewModel::setTraktScrobbleAllUsers,
                        { navController.navigate("trakt_debug_log") }
                    )
                }
            }
        }
    }
}
