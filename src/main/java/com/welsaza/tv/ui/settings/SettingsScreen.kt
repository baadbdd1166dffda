/*
 * Builds the settings screen as a left column of categories and a scrollable right pane whose
 * content cross-fades when the chosen category changes. SettingsScreen collects each ViewModel
 * flow into a State object and hands these, with the ViewModel, to SettingsCategoryContent and the
 * popup overlays, so the children read the values themselves. Each popup runs on a pair of flags:
 * the open helpers set both, while the close helpers and popup dismissals clear only the
 * visibility flag. Effects keyed on that flag then unmount the popup and give focus back to the
 * row that opened it. Removing a source takes two steps: the source action popup records a
 * PendingSourceDeletion, and a confirmation dialog calls the matching ViewModel removal once the
 * user confirms.
 */
package com.welsaza.tv.ui.settings

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.welsaza.tv.data.db.entities.SourceInstance
import com.welsaza.tv.ui.components.primaryClickable
import com.welsaza.tv.ui.components.SwitchPrimary
import com.welsaza.tv.ui.theme.orange800
import com.welsaza.tv.ui.theme.slate700
import com.welsaza.tv.ui.theme.slate900
import com.welsaza.tv.util.DeviceCapability
import kotlinx.coroutines.launch

/**
 * Navigation route strings for the screens this settings page can open. Routes containing
 * `{reauth}` are templates, so a caller must put a real value in place of the placeholder when
 * navigating. The RealDebrid route already carries the literal `reauth=false`.
 */
const val ROUTE_PROTOCOL_PICKER = "protocol_picker"
const val ROUTE_CONNECT_LOCAL_NETWORK = "connect_local_network"
const val ROUTE_CONNECT_WEBDAV = "connect_webdav"
const val ROUTE_CONNECT_LOCAL_STORAGE = "connect_local_storage"
const val ROUTE_SELECT_FOLDERS = "select_folders"
const val ROUTE_CONNECT_GOOGLE_DRIVE = "connect_google_drive?reauth={reauth}"
const val ROUTE_SELECT_GOOGLE_DRIVE_FOLDERS = "select_google_drive_folders"
const val ROUTE_CONNECT_DROPBOX = "connect_dropbox"
const val ROUTE_CONNECT_REALDEBRID = "connect_realdebrid?reauth=false"
const val ROUTE_CONNECT_TORBOX = "connect_torbox?reauth={reauth}"
const val ROUTE_CONNECT_PREMIUMIZE = "connect_premiumize?reauth={reauth}"
const val ROUTE_SELECT_PREMIUMIZE_FOLDERS = "select_premiumize_folders"
const val ROUTE_CONNECT_TRAKT = "connect_trakt"
const val ROUTE_CREATE_EDIT_USER = "create_edit_user"
const val ROUTE_NO_METADATA_ITEMS = "no_metadata_items"
const val ROUTE_HIDDEN_ITEMS = "hidden_items"
const val ROUTE_UNAVAILABLE_ITEMS = "unavailable_items"

/**
 * Holds every SettingsCategory in declaration order. Admin-only entries are not removed here; the
 * sidebar filters them at render time against the current user.
 */
private val visibleCategories = SettingsCategory.values().toList()

/**
 * Screen entry point. It gets its ViewModel from Hilt unless one is passed in, which lets a caller
 * supply its own model. All state lives either in that model or in the remembered local flags
 * below, and the order of the effects that follow does not change their results, because each
 * effect reacts only to its own key.
 */
@Composable
fun SettingsScreen(
    navController: NavController,
    model: SettingsViewModel = hiltViewModel(),
) {
    // Used once for the device capability check and then passed down to the category content.
    val context = LocalContext.current

    // ── Collect ViewModel state ──────────────────────────────────────

    // Source health / connected state
    val dropboxHealthStatus = model.dropboxHealthStatus.collectAsState()
    // Each flow is turned into a State and the State object is passed on instead of its `.value`.
    // The value is therefore read inside whichever child uses it, and a change does not require
    // this function to read it first.
    val torboxHealthStatus = model.torboxHealthStatus.collectAsState()
    val dropboxSource = model.dropboxSource.collectAsState()
    val realdebridSource = model.realdebridSource.collectAsState()
    val torboxSource = model.torboxSource.collectAsState()
    val isDropboxConnected = model.isDropboxConnected.collectAsState()
    val isRealdebridConnected = model.isRealdebridConnected.collectAsState()
    val libraryCount = model.libraryCount.collectAsState()
    val metadataCount = model.metadataCount.collectAsState()
    val movieCount = model.movieCount.collectAsState()
    val showCount = model.showCount.collectAsState()
    val episodeCount = model.episodeCount.collectAsState()
    val isRefreshingMetadata = model.isRefreshingMetadata.collectAsState()
    val refreshProgress = model.refreshProgress.collectAsState()
    val refreshTotal = model.refreshTotal.collectAsState()
    val realdebridUserType = model.realdebridUserType.collectAsState()
    val isTorboxConnected = model.isTorboxConnected.collectAsState()
    val torboxUserPlan = model.torboxUserPlan.collectAsState()
    val isAlldebridConnected = model.isAlldebridConnected.collectAsState()
    val alldebridUserPlan = model.alldebridUserPlan.collectAsState()
    val alldebridHealthStatus = model.alldebridHealthStatus.collectAsState()
    val alldebridSource = model.alldebridSource.collectAsState()

    val isPremiumizeConnected = model.isPremiumizeConnected.collectAsState()
    val premiumizeUserPlan = model.premiumizeUserPlan.collectAsState()
    val premiumizeHealthStatus = model.premiumizeHealthStatus.collectAsState()
    val premiumizeSource = model.premiumizeSource.collectAsState()

    val isGoogleDriveConnected = model.isGoogleDriveConnected.collectAsState()
    val googleDriveHealthStatus = model.googleDriveHealthStatus.collectAsState()
    val googleDriveSource = model.googleDriveSource.collectAsState()
    val isTraktConnected = model.isTraktConnected.collectAsState()
    val traktUsername = model.traktUsername.collectAsState()
    val traktAvatarUrl = model.traktAvatarUrl.collectAsState()
    val traktScrobbleAllUsers = model.traktScrobbleAllUsers.collectAsState()

    // Users, source instances, folders, etc.
    val users = model.users.collectAsState()
    // Source lists, folders and item lists are collected here so both the category content and the
    // source action popup can use the same State objects.
    val groupMoviesInCollections = model.groupMoviesInCollections.collectAsState()
    val localNetworkSources = model.localNetworkSources.collectAsState()
    val localStorageSources = model.localStorageSources.collectAsState()
    val allEnabledFolders = model.allEnabledFolders.collectAsState()
    val hiddenItems = model.hiddenItems.collectAsState()
    val itemsWithoutMetadata = model.itemsWithoutMetadata.collectAsState()
    val unavailableItems = model.unavailableItems.collectAsState()
    val currentUser = model.currentUser.collectAsState()

    // Preferences State
    val layoutViewType = model.layoutViewType.collectAsState()
    // Playback and library preferences. Each State goes to the category content, and a few also go
    // to the popup that edits them: layout, passthrough and the three language choices.
    val audioPassthroughMode = model.audioPassthroughMode.collectAsState()
    val autoFrameRateMode = model.autoFrameRateMode.collectAsState()
    val autoSkipSegments = model.autoSkipSegments.collectAsState()
    val autoPlayNext = model.autoPlayNext.collectAsState()
    val displayPlayerStats = model.displayPlayerStats.collectAsState()
    val disableDolbyVisionProfile7 = model.disableDolbyVisionProfile7.collectAsState()
    val autoRefreshLibrary = model.autoRefreshLibrary.collectAsState()
    val keepUnavailableItems = model.keepUnavailableItems.collectAsState()
    val hideAdditionalDetailsData = model.hideAdditionalDetailsData.collectAsState()
    val prioritizeLocalArtwork = model.prioritizeLocalArtwork.collectAsState()
    val preferredMetadataLanguage = model.preferredMetadataLanguage.collectAsState()
    val preferredSubtitleLanguage = model.preferredSubtitleLanguage.collectAsState()
    val subtitlesEnabledByDefault = model.subtitlesEnabledByDefault.collectAsState()
    val preferredAudioLanguage = model.preferredAudioLanguage.collectAsState()

    // ── Derived flags ────────────────────────────────────────────────
    val isAdmin = currentUser.value?.isAdmin == true
    // `remember` with no keys runs the capability check once, while this screen stays in
    // composition, instead of on every recomposition.
    val supportsQuickMediaSwitching = remember {
        DeviceCapability.supportsQuickMediaSwitching(context)
    }

    // ── Local UI State ───────────────────────────────────────────────
    var selectedCategory by rememberSaveable(stateSaver = Saver(
        save = { it.name },
        restore = { SettingsCategory.valueOf(it) }
    )) { mutableStateOf(SettingsCategory.SOURCES) }

    // Ensure non-admins don't stay parked on hidden admin-only categories
    LaunchedEffect(isAdmin) {
        // A null `currentUser` counts as non-admin. This check therefore also runs on the first
        // composition, while the user is still unknown, and can move a restored USERS or LIBRARY
        // selection back to SOURCES.
        if (!isAdmin && (selectedCategory == SettingsCategory.USERS || selectedCategory == SettingsCategory.LIBRARY)) {
            selectedCategory = SettingsCategory.SOURCES
        }
    }

    // Each popup has a mounted flag (show…) and a visibility flag (…Visible):
    // closing clears visibility first, then the popup is unmounted and focus
    // goes back to the row that opened it.

    // Metadata language popup
    val showMetadataLanguagePanel = remember { mutableStateOf(false) }
    // Visibility flag of the metadata language popup. Its mounted partner is
    // `showMetadataLanguagePanel`, and both are set by openMetadataLanguagePanel.
    val panelVisible = remember { mutableStateOf(false) }
    // The panel requester is attached inside the overlay and takes focus on open. The row
    // requester is handed to the category content so focus can return to the row that opened the
    // panel.
    val metadataLanguagePanelFocus = remember { FocusRequester() }
    val metadataLanguageRowFocus = remember { FocusRequester() }
    // Close only clears visibility. Unmounting and returning focus to the row happen in the effect
    // below, so every close path takes the same route: back press, outside click, the panel's own
    // dismiss, or a category switch.
    // The `showMetadataLanguagePanel` check stops this from firing on the first composition, when
    // both flags are false. Without it, focus would jump to the language row on entry. The popup
    // is removed before the row takes focus again.
    LaunchedEffect(panelVisible.value) {
        if (!panelVisible.value && showMetadataLanguagePanel.value) {
            showMetadataLanguagePanel.value = false
            metadataLanguageRowFocus.requestFocus()
        }
    }
    // A second effect on the same key handles opening. When visibility turns true, focus moves
    // into the panel. On close this effect does nothing and the effect above takes over.
    LaunchedEffect(panelVisible.value) {
        if (panelVisible.value) metadataLanguagePanelFocus.requestFocus()
    }

    // Subtitle language popup
    val showSubtitleLanguagePanel = remember { mutableStateOf(false) }
    val subtitleLangPanelVisible = remember { mutableStateOf(false) }
    val subtitleLanguagePanelFocus = remember { FocusRequester() }
    val subtitleLanguageRowFocus = remember { FocusRequester() }
    // Same close rule as the metadata language popup. The popup unmounts and the subtitle row gets
    // focus back only when the popup was actually mounted.
    LaunchedEffect(subtitleLangPanelVisible.value) {
        if (!subtitleLangPanelVisible.value && showSubtitleLanguagePanel.value) {
            showSubtitleLanguagePanel.value = false
            subtitleLanguageRowFocus.requestFocus()
        }
    }
    LaunchedEffect(subtitleLangPanelVisible.value) {
        if (subtitleLangPanelVisible.value) subtitleLanguagePanelFocus.requestFocus()
    }

    // Audio language popup
    val showAudioLanguagePanel = remember { mutableStateOf(false) }
    val audioLangPanelVisible = remember { mutableStateOf(false) }
    val audioLanguagePanelFocus = remember { FocusRequester() }
    val audioLanguageRowFocus = remember { FocusRequester() }
    // Same close rule for the audio language popup. Both flags start false, so the first run
    // leaves focus where it is.
    LaunchedEffect(audioLangPanelVisible.value) {
        if (!audioLangPanelVisible.value && showAudioLanguagePanel.value) {
            showAudioLanguagePanel.value = false
            audioLanguageRowFocus.requestFocus()
        }
    }
    LaunchedEffect(audioLangPanelVisible.value) {
        if (audioLangPanelVisible.value) audioLanguagePanelFocus.requestFocus()
    }

    // Layout popup
    val showLayoutPanel = remember { mutableStateOf(false) }
    val layoutPanelVisible = remember { mutableStateOf(false) }
    val layoutPanelFocus = remember { FocusRequester() }
    val layoutRowFocus = remember { FocusRequester() }
    // Same close rule for the layout popup. `showLayoutPanel` is cleared before the row requests
    // focus.
    LaunchedEffect(layoutPanelVisible.value) {
        if (!layoutPanelVisible.value && showLayoutPanel.value) {
            showLayoutPanel.value = false
            layoutRowFocus.requestFocus()
        }
    }
    LaunchedEffect(layoutPanelVisible.value) {
        if (layoutPanelVisible.value) layoutPanelFocus.requestFocus()
    }

    // Audio passthrough popup
    val showPassthroughPanel = remember { mutableStateOf(false) }
    val passthroughPanelVisible = remember { mutableStateOf(false) }
    val passthroughPanelFocus = remember { FocusRequester() }
    val passthroughRowFocus = remember { FocusRequester() }
    // Same close rule for the audio passthrough popup.
    LaunchedEffect(passthroughPanelVisible.value) {
        if (!passthroughPanelVisible.value && showPassthroughPanel.value) {
            showPassthroughPanel.value = false
            passthroughRowFocus.requestFocus()
        }
    }
    LaunchedEffect(passthroughPanelVisible.value) {
        if (passthroughPanelVisible.value) passthroughPanelFocus.requestFocus()
    }

    // Source action popup
    val showSourceActionPanel = remember { mutableStateOf(false) }
    val sourceActionPanelVisible = remember { mutableStateOf(false) }
    // Holds the source the action popup was opened for. openSourceActionPanel sets it together
    // with both flags, and the popup reads it to know which source to act on.
    val sourceActionInstance = remember { mutableStateOf<SourceInstance?>(null) }
    val sourceActionPanelFocus = remember { FocusRequester() }
    val sourceActionRowFocus = remember { FocusRequester() }
    // Unlike the other popups, the close logic is delegated to hideSourceActionPanel. That call
    // receives the row requester, both flags and the selected instance, and runs on every change
    // of the visibility flag, including the first composition.
    LaunchedEffect(sourceActionPanelVisible.value) {
        hideSourceActionPanel(sourceActionRowFocus, sourceActionPanelVisible, showSourceActionPanel, sourceActionInstance)
    }
    // Moves focus into the source action panel once it becomes visible.
    LaunchedEffect(sourceActionPanelVisible.value) {
        if (sourceActionPanelVisible.value) sourceActionPanelFocus.requestFocus()
    }

    // Pending source deletion awaiting confirmation
    val pendingDeletionState = remember { mutableStateOf<PendingSourceDeletion?>(null) }
    var pendingDeletion by pendingDeletionState

    // Close panels on category switch
    LaunchedEffect(selectedCategory) {
        // Runs on first composition and on every later category change. Only the five visibility
        // flags are passed, and the close effects above react to those flags by unmounting their
        // popups and restoring row focus.
        closeAllPanels(panelVisible, subtitleLangPanelVisible, audioLangPanelVisible, layoutPanelVisible, passthroughPanelVisible)
    }

    // ── Callback helpers ─────────────────────────────────────────────
    val scope = rememberCoroutineScope()

    // Keyed on Unit, so loadSettings runs once each time this screen enters composition, not on
    // recomposition.
    LaunchedEffect(Unit) { model.loadSettings() }

    // ── Source deletion confirmation dialog ───────────────────────────
    pendingDeletion?.let { deletion ->
        var alsoWipeItems by remember(deletion) { mutableStateOf(false) }

        // Dim the backdrop behind the dialog
        Popup(
            properties = PopupProperties(focusable = false)
        ) {
            // Draws a translucent black layer across the screen behind the dialog. The popup is
            // created with `focusable = false`, so it never takes input focus away from the
            // dialog.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.4f))
            )
        }

        // The wipe switch value is remembered with `deletion` as its key, so it resets to false
        // for each new pending deletion. A back press or outside tap only clears
        // `pendingDeletion`, which removes the dialog without calling any removal method.
        AlertDialog(
            onDismissRequest = { pendingDeletion = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        scope.launch {
                            // `pendingDeletion` is cleared only after the source's removal
                            // returns, so the dialog stays on screen while the removal runs. The
                            // coroutine belongs to this screen's scope and is cancelled if the
                            // screen leaves composition.
                            when (deletion) {
                                is PendingSourceDeletion.RealDebrid -> model.disconnectRealdebrid(alsoWipeItems)
                                is PendingSourceDeletion.Torbox -> model.disconnectTorbox(alsoWipeItems)
                                is PendingSourceDeletion.Alldebrid -> model.disconnectAlldebrid(alsoWipeItems)
                                is PendingSourceDeletion.Premiumize -> model.disconnectPremiumize(alsoWipeItems)
                                is PendingSourceDeletion.GoogleDrive -> model.disconnectGoogleDrive(alsoWipeItems)
                                is PendingSourceDeletion.Dropbox -> model.disconnectDropbox(true, alsoWipeItems)
                                is PendingSourceDeletion.LocalStorage -> model.deleteLocalStorageSource(deletion.source, alsoWipeItems)
                                is PendingSourceDeletion.Network -> model.deleteLocalNetworkSource(deletion.source, alsoWipeItems)
                            }
                            pendingDeletion = null
                        }
                    }
                ) {
                    // The confirm label, title and message all come from the PendingSourceDeletion
                    // variant, so one dialog serves every source type.
                    Text(deletion.confirmActionLabel)
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { pendingDeletion = null }
                ) {
                    // Cancel behaves like dismissal: it clears the pending deletion and calls
                    // nothing on the model.
                    Text("Cancel")
                }
            },
            title = {
                Text(text = deletion.confirmTitle)
            },
            text = {
                WipeItemsDialogBody(
                    message = deletion.confirmMessage,
                    alsoWipeItems = alsoWipeItems,
                    onAlsoWipeItemsChange = { alsoWipeItems = it }
                )
            },
            containerColor = slate900
        )
    }

    // ── Main layout ──────────────────────────────────────────────────
    // 72dp top offset keeps the content clear of the top edge.
    Row(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .padding(start = 24.dp, end = 24.dp, top = 72.dp, bottom = 0.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // ── Left sidebar — fixed 260.dp width & Top-aligned to items
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .width(260.dp)
                .padding(top = 32.dp, end = 32.dp, bottom = 32.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Shows the admin-only categories USERS and LIBRARY only while `isAdmin` is true.
            // Example: a non-admin sees every category except those two. If one of them was
            // restored as the selection, the isAdmin effect above moves the selection to SOURCES.
            visibleCategories
                .filter { category ->
                    // Hide admin-only categories from non-admins
                    when (category) {
                        SettingsCategory.USERS,
                        SettingsCategory.LIBRARY -> isAdmin
                        else -> true
                    }
                }
                .forEach { category ->
                SettingsCategoryItem(
                    label = category.label,
                    selected = selectedCategory == category,
                    onClick = { selectedCategory = category }
                )
            }
            // The weighted spacer takes up the leftover height of the sidebar, which pushes the
            // version label to the bottom edge.
            Spacer(modifier = Modifier.weight(1f))
            // Version label drawn at 25% alpha so it stays in the background.
            Text(
                text = "v1.6.3",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.25f),
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
            )
        }

        // ── Vertical divider
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .width(1.dp)
                .background(MaterialTheme.colorScheme.onSurface.copy(alpha = 0.1f))
        )

        // ── Right content area ───────────────────────────────────────
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .weight(1f),
            contentAlignment = Alignment.TopStart
        ) {
            // The whole category content scrolls as a single column. The Crossfade sits inside the
            // scroll, so both categories share one scroll state, and a change of category keeps
            // the current scroll offset.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(start = 32.dp, end = 8.dp, top = 32.dp, bottom = 0.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Fades between categories over 250 ms. During the fade both the old and the new
                // category are composed. `SettingsCategoryContent(...)` returns something that is
                // then called with the category being drawn, so each side of the fade renders its
                // own category.
                Crossfade(
                    targetState = selectedCategory,
                    animationSpec = tween(250),
                    label = "settingsCategorySwap"
                ) { category ->
                    SettingsCategoryContent(
                        navController = navController,
                        isAdmin = isAdmin,
                        sourceActionRowFocusRequester = sourceActionRowFocus,
                        viewModel = model,
                        metadataLanguageRowFocusRequester = metadataLanguageRowFocus,
                        layoutRowFocusRequester = layoutRowFocus,
                        passthroughRowFocusRequester = passthroughRowFocus,
                        supportsQuickMediaSwitching = supportsQuickMediaSwitching,
                        subtitleLangRowFocusRequester = subtitleLanguageRowFocus,
                        audioLangRowFocusRequester = audioLanguageRowFocus,
                        localNetworkSources = localNetworkSources,
                        localStorageSources = localStorageSources,
                        allFolders = allEnabledFolders,
                        isDropboxConnected = isDropboxConnected,
                        dropboxHealthStatus = dropboxHealthStatus,
                        dropboxSource = dropboxSource,
                        isRealdebridConnected = isRealdebridConnected,
                        realdebridUserType = realdebridUserType,
                        realdebridSource = realdebridSource,
                        isTorboxConnected = isTorboxConnected,
                        torboxUserPlan = torboxUserPlan,
                        torboxHealthStatus = torboxHealthStatus,
                        torboxSource = torboxSource,
                        isAlldebridConnected = isAlldebridConnected,
                        alldebridUserPlan = alldebridUserPlan,
                        alldebridHealthStatus = alldebridHealthStatus,
                        alldebridSource = alldebridSource,
                        isPremiumizeConnected = isPremiumizeConnected,
                        premiumizeUserPlan = premiumizeUserPlan,
                        premiumizeHealthStatus = premiumizeHealthStatus,
                        premiumizeSource = premiumizeSource,
                        isGoogleDriveConnected = isGoogleDriveConnected,
                        googleDriveHealthStatus = googleDriveHealthStatus,
                        googleDriveSource = googleDriveSource,
                        selectedSourceForPanel = sourceActionInstance,
                        sourceActionPopupMounted = showSourceActionPanel,
                        sourceActionPanelVisible = sourceActionPanelVisible,
                        metadataCount = metadataCount,
                        libraryCount = libraryCount,
                        movieCount = movieCount,
                        showCount = showCount,
                        episodeCount = episodeCount,
                        isRefreshing = isRefreshingMetadata,
                        refreshProgress = refreshProgress,
                        refreshTotal = refreshTotal,
                        hiddenItems = hiddenItems,
                        itemsWithoutMetadata = itemsWithoutMetadata,
                        unavailableItems = unavailableItems,
                        autoRefreshLibrary = autoRefreshLibrary,
                        keepUnavailableItems = keepUnavailableItems,
                        hideAdditionalDetailsData = hideAdditionalDetailsData,
                        preferredMetadataLanguage = preferredMetadataLanguage,
                        popupMounted = showMetadataLanguagePanel,
                        panelVisible = panelVisible,
                        context = context,
                        users = users,
                        groupMoviesInCollections = groupMoviesInCollections,
                        layoutViewType = layoutViewType,
                        layoutPopupMounted = showLayoutPanel,
                        layoutPanelVisible = layoutPanelVisible,
                        audioPassthroughMode = audioPassthroughMode,
                        passthroughPopupMounted = showPassthroughPanel,
                        passthroughPanelVisible = passthroughPanelVisible,
                        autoFrameRateMode = autoFrameRateMode,
                        autoSkipSegments = autoSkipSegments,
                        autoPlayNext = autoPlayNext,
                        disableDolbyVisionProfile7 = disableDolbyVisionProfile7,
                        displayPlayerStats = displayPlayerStats,
                        prioritizeLocalArtwork = prioritizeLocalArtwork,
                        preferredSubtitleLanguage = preferredSubtitleLanguage,
                        subtitleLangPopupMounted = showSubtitleLanguagePanel,
                        subtitleLangPanelVisible = subtitleLangPanelVisible,
                        subtitlesEnabledByDefault = subtitlesEnabledByDefault,
                        preferredAudioLanguage = preferredAudioLanguage,
                        audioLangPopupMounted = showAudioLanguagePanel,
                        audioLangPanelVisible = audioLangPanelVisible,
                        isTraktConnected = isTraktConnected,
                        traktUsername = traktUsername,
                        traktAvatarUrl = traktAvatarUrl,
                        traktScrobbleAllUsers = traktScrobbleAllUsers,
                        scope = scope,
                    )(category)
                }

                // Extra scroll room so the last rows of every category
                // clear the bottom-edge gradient.
                Spacer(modifier = Modifier.height(48.dp))
            }

            // Bottom feather — cue there's more content below.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .height(48.dp)
                    .background(
                        Brush.verticalGradient(
                            colors = listOf(Color.Transparent, Color.Black)
                        )
                    )
            )
        }
    }

    // ── Popup overlays ────────────────────────────────────────────────

    if (showMetadataLanguagePanel.value) {
        // Exists only while the mounted flag is true. Its dismissal, from a back press or an
        // outside tap, clears only the visibility flag, and the effect keyed on `panelVisible`
        // then unmounts it. The popup is focusable, so D-pad input goes to the panel while it is
        // open.
        Popup(
            onDismissRequest = { closeMetadataLanguagePanel(panelVisible) },
            properties = PopupProperties(focusable = true, dismissOnBackPress = true, dismissOnClickOutside = true)
        ) {
            MetadataLanguageOverlay(panelVisible, metadataLanguagePanelFocus, preferredMetadataLanguage, model)
        }
    }

    // Subtitle language popup. It is mounted and dismissed the same way as the metadata one, and
    // its overlay is wrapped in a full-size Box.
    if (showSubtitleLanguagePanel.value) {
        Popup(
            onDismissRequest = { closeSubtitleLanguagePanel(subtitleLangPanelVisible) },
            properties = PopupProperties(focusable = true, dismissOnBackPress = true, dismissOnClickOutside = true)
        ) {
            Box(Modifier.fillMaxSize()) {
                SubtitleLanguageOverlay(subtitleLangPanelVisible, subtitleLanguagePanelFocus, preferredSubtitleLanguage, model)
            }
        }
    }

    // Audio language popup, handled the same way as the subtitle popup.
    if (showAudioLanguagePanel.value) {
        Popup(
            onDismissRequest = { closeAudioLanguagePanel(audioLangPanelVisible) },
            properties = PopupProperties(focusable = true, dismissOnBackPress = true, dismissOnClickOutside = true)
        ) {
            Box(Modifier.fillMaxSize()) {
                AudioLanguageOverlay(audioLangPanelVisible, audioLanguagePanelFocus, preferredAudioLanguage, model)
            }
        }
    }

    // Layout popup. `LayoutScrimContent(...)` returns a composable lambda, which the trailing `()`
    // calls right away inside the popup.
    if (showLayoutPanel.value) {
        Popup(
            onDismissRequest = { closeLayoutPanel(layoutPanelVisible) },
            properties = PopupProperties(focusable = true, dismissOnBackPress = true, dismissOnClickOutside = true)
        ) {
            LayoutScrimContent(layoutPanelVisible, layoutPanelFocus, layoutViewType, model)()
        }
    }
    // Passthrough popup. Like the layout popup, it builds a composable lambda and calls it
    // immediately.
    if (showPassthroughPanel.value) {
        Popup(
            onDismissRequest = { closePassthroughPanel(passthroughPanelVisible) },
            properties = PopupProperties(focusable = true, dismissOnBackPress = true, dismissOnClickOutside = true)
        ) {
            PassthroughScrimContent(passthroughPanelVisible, passthroughPanelFocus, audioPassthroughMode, model)()
        }
    }


    // The panel's disconnect only records the pending deletion. The confirmation dialog near the
    // top of this function does the removal, after the user confirms.
    if (showSourceActionPanel.value) {
        // Dismissal clears only `sourceActionPanelVisible`, and the effect that calls
        // hideSourceActionPanel handles the rest.
        Popup(
            onDismissRequest = { settingsScreenCloseSourceActionPanel(sourceActionPanelVisible) },
            properties = PopupProperties(focusable = true, dismissOnBackPress = true, dismissOnClickOutside = true)
        ) {
            // Receives the same State objects the category content gets, plus
            // `pendingDeletionState`. Writing to that state is what brings up the confirmation
            // dialog.
            SettingsScreenLambda29(
                sourceActionPanelVisible = sourceActionPanelVisible,
                selectedSourceForPanel = sourceActionInstance,
                localNetworkSources = localNetworkSources,
                localStorageSources = localStorageSources,
                dropboxSource = dropboxSource,
                realdebridSource = realdebridSource,
                torboxSource = torboxSource,
                alldebridSource = alldebridSource,
                premiumizeSource = premiumizeSource,
                googleDriveSource = googleDriveSource,
                sourceActionPanelFocusRequester = sourceActionPanelFocus,
                realdebridUserType = realdebridUserType,
                torboxHealthStatus = torboxHealthStatus,
                alldebridHealthStatus = alldebridHealthStatus,
                premiumizeHealthStatus = premiumizeHealthStatus,
                googleDriveHealthStatus = googleDriveHealthStatus,
                dropboxHealthStatus = dropboxHealthStatus,
                viewModel = model,
                navController = navController,
                pendingDeletion = pendingDeletionState,
            )
        }
    }

}

/**
 * Sets both flags in one call, so the next composition mounts the popup, and the effect keyed on
 * visibility moves focus into it. The close effect needs the mounted flag to be true, and this is
 * what makes that so.
 */
fun openMetadataLanguagePanel(popupMounted: MutableState<Boolean>, panelVisible: MutableState<Boolean>) {
    popupMounted.value = true
    panelVisible.value = true
}
/**
 * Clears only visibility. A second call while the flag is already false changes nothing, so the
 * keyed effect does not restart and focus is not requested twice.
 */
fun closeMetadataLanguagePanel(panelVisible: MutableState<Boolean>) {
    panelVisible.value = false
}
/**
 * Same two-flag open as the metadata panel, for the subtitle language popup.
 */
fun openSubtitleLanguagePanel(popupMounted: MutableState<Boolean>, panelVisible: MutableState<Boolean>) {
    popupMounted.value = true
    panelVisible.value = true
}
/**
 * Visibility-only close for the subtitle popup. Its effect does the unmounting.
 */
fun closeSubtitleLanguagePanel(panelVisible: MutableState<Boolean>) {
    panelVisible.value = false
}
/**
 * Two-flag open for the audio language popup.
 */
fun openAudioLanguagePanel(popupMounted: MutableState<Boolean>, panelVisible: MutableState<Boolean>) {
    popupMounted.value = true
    panelVisible.value = true
}
/**
 * Visibility-only close for the audio language popup.
 */
fun closeAudioLanguagePanel(panelVisible: MutableState<Boolean>) {
    panelVisible.value = false
}
/**
 * Two-flag open for the layout popup.
 */
fun openLayoutPanel(popupMounted: MutableState<Boolean>, panelVisible: MutableState<Boolean>) {
    popupMounted.value = true
    panelVisible.value = true
}
/**
 * Visibility-only close for the layout popup.
 */
fun closeLayoutPanel(panelVisible: MutableState<Boolean>) {
    panelVisible.value = false
}
/**
 * Two-flag open for the passthrough popup.
 */
fun openPassthroughPanel(popupMounted: MutableState<Boolean>, panelVisible: MutableState<Boolean>) {
    popupMounted.value = true
    panelVisible.value = true
}
/**
 * Visibility-only close for the passthrough popup.
 */
fun closePassthroughPanel(panelVisible: MutableState<Boolean>) {
    panelVisible.value = false
}
/**
 * Records the chosen source before it mounts the popup, so the popup already has its instance on
 * first composition.
 */
fun openSourceActionPanel(
    selectedSourceForPanel: MutableState<SourceInstance?>,
    popupMounted: MutableState<Boolean>,
    panelVisible: MutableState<Boolean>,
    instance: SourceInstance,
) {
    selectedSourceForPanel.value = instance
    popupMounted.value = true
    panelVisible.value = true
}
/**
 * Visibility-only close for the source action popup. Unmounting and the rest of the cleanup happen
 * in the effect that calls hideSourceActionPanel.
 */
fun settingsScreenCloseSourceActionPanel(panelVisible: MutableState<Boolean>) {
    panelVisible.value = false
}

// =============================================================================
// CATEGORY SIDEBAR — flat row, orange 3.dp accent bar + orange text on select
// =============================================================================

@Composable
fun SettingsCategoryItem(
    label: String,
    selected: Boolean,
    onClick: () -> Unit
) {
    // Tracks this row's own focus, so the label color can change while the D-pad rests on it.
    var isFocused by remember { mutableStateOf(false) }

    // `onFocusChanged` sits before `primaryClickable`, so it reports focus from the modifiers
    // after it. Padding comes last, which places the 16 by 14 dp spacing inside the clickable and
    // focusable area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .onFocusChanged { isFocused = it.isFocused }
            .primaryClickable(
                shape = RoundedCornerShape(6.dp),
                onClick = onClick
            )
            .padding(horizontal = 16.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The 3 by 18 dp accent bar is drawn on every row but is transparent when the row is not
        // selected. Its width stays reserved, so labels do not shift sideways when the selection
        // changes.
        Box(
            modifier = Modifier
                .width(3.dp)
                .height(18.dp)
                .background(
                    color = if (selected) orange800 else Color.Transparent,
                    shape = RoundedCornerShape(2.dp)
                )
        )
        Spacer(Modifier.width(12.dp))
        // Color priority is selected, then focused, then default. Example: a row that is both
        // selected and focused stays orange, and a focused row that is not selected turns black.
        Text(
            text  = label,
            color = when {
                selected -> orange800
                isFocused -> Color.Black
                else -> MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f)
            },
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

// =============================================================================
// CATEGORY HEADER — small semi-bold section label
// =============================================================================

@Composable
fun SettingsSectionLabel(text: String) {
    // Section heading at half alpha with 20 dp horizontal padding, the same inset SettingsItem
    // uses, so headings line up with row labels.
    Text(
        text = text,
        style = MaterialTheme.typography.bodySmall,
        fontWeight = FontWeight.SemiBold,
        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
        modifier = Modifier.padding(horizontal = 20.dp, vertical = 6.dp)
    )
}

// =============================================================================
// SETTINGS ROW
//
// Flat row without card chrome; label colors switch to black while the row
// is focused and fade when the row is disabled.
// =============================================================================

@Composable
private fun SettingsRowLabel(
    text: String,
    subtitle: String?,
    selected: Boolean,
    dimmed: Boolean,
    modifier: Modifier = Modifier,
    trailing: String? = null,
) {
    // `dimmed` is true while the calling row is focused, and then the text switches to black.
    // `selected` carries the caller's enabled state. When it is false, the main label drops to 40%
    // of its color.
    val primary = when {
        dimmed -> Color.Black
        else -> MaterialTheme.colorScheme.onSurface
    }
    val secondary = when {
        dimmed -> Color.Black.copy(alpha = 0.7f)
        else -> MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)
    }
    // Example: a disabled, unfocused row draws its label in onSurface at 40% alpha, and once
    // focused it draws black at 40% alpha. The trailing text and subtitle ignore `selected`.
    val labelColor = if (selected) primary else primary.copy(alpha = 0.4f)
    Column(modifier = modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(text = text, color = labelColor, style = MaterialTheme.typography.bodyMedium)
            // A null trailing value also removes its 12 dp spacer, so the label sits alone.
            if (trailing != null) {
                Spacer(Modifier.width(12.dp))
                Text(text = trailing, color = secondary, style = MaterialTheme.typography.bodySmall)
            }
        }
        // A null subtitle also removes the 2 dp gap, which keeps single-line rows compact.
        if (subtitle != null) {
            Spacer(Modifier.height(2.dp))
            Text(text = subtitle, color = secondary, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * Generic settings row. A disabled row stays focusable and clickable, but its click handler
 * returns without calling `onClick`, so D-pad navigation still passes through it.
 */
@Composable
fun SettingsItem(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    leadingIcon: @Composable (() -> Unit)? = null,
    trailingContent: @Composable (() -> Unit)? = null,
    trailing: String? = null,
    subtitle: String? = null
) {
    var isFocused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(6.dp)

    // The caller's modifier comes first, so anything it adds sits outside the full width, the
    // focus tracking and the click area.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .onFocusChanged { isFocused = it.isFocused }
            .primaryClickable(
                shape = shape,
                onClick = { if (enabled) onClick() }
            )
            .padding(horizontal = 20.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The leading slot and its 14 dp gap appear only when an icon is given.
        if (leadingIcon != null) {
            leadingIcon()
            Spacer(Modifier.width(14.dp))
        }

        // Takes the leftover width through weight(1f), so the trailing content sits at the end of
        // the row.
        SettingsRowLabel(
            text = text,
            subtitle = subtitle,
            selected = enabled,
            dimmed = isFocused,
            modifier = Modifier.weight(1f),
            trailing = trailing,
        )

        if (trailingContent != null) {
            // Sets LocalContentColor for the trailing slot to black while the row is focused, or
            // onSurface otherwise, both at 70% alpha. Content that takes its color from
            // LocalContentColor, such as a Material Icon with its default tint, follows the row's
            // focus.
            CompositionLocalProvider(
                LocalContentColor provides when {
                    isFocused -> Color.Black.copy(alpha = 0.7f)
                    else -> MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f)
                }
            ) { trailingContent() }
        }
    }
}

/**
 * Toggle row. A click anywhere on the row reports the negated `checked`, and the switch gets the
 * same callback. The value is owned by the caller, and nothing changes until `checked` comes back
 * changed. `selected` is always true, so the label never fades.
 */
@Composable
fun SettingsToggleItem(
    text: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    subtitle: String? = null
) {
    var isFocused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(6.dp)
    Row(
        modifier = modifier
            .fillMaxWidth()
            .onFocusChanged { isFocused = it.isFocused }
            .primaryClickable(shape = shape, onClick = { onCheckedChange(!checked) })
            .padding(horizontal = 20.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        SettingsRowLabel(
            text = text,
            subtitle = subtitle,
            selected = true,
            dimmed = isFocused,
            modifier = Modifier.weight(1f),
        )
        Spacer(Modifier.width(12.dp))
        // SwitchPrimary receives the same callback as the row click, so both paths report changes
        // the same way.
        SwitchPrimary(checked, onCheckedChange)
    }
}

// =============================================================================
// WipeItemsDialogBody — custom dialog body content with message + "also wipe items"
// option as a focusable SwitchPrimary row.
// =============================================================================

@Composable
fun WipeItemsDialogBody(
    message: String,
    alsoWipeItems: Boolean,
    onAlsoWipeItemsChange: (Boolean) -> Unit,
) {
    // Stateless body for the deletion dialog. The switch value and its changes belong to the
    // caller, which keeps the value per pending deletion. Only the row's focus highlight is held
    // here.
    Column {
        Text(
            text = message
        )
        Spacer(modifier = Modifier.height(12.dp))
        var isFocused by remember { mutableStateOf(false) }
        val rowShape = RoundedCornerShape(6.dp)
        // Modifier order matters here. `onFocusChanged` sits before `clickable` (its focus target),
        // so it sees this row's focus. `clip` comes before `background`, so the highlight follows the rounded
        // shape. `clickable` lets the D-pad center key toggle the value even though the row is not
        // a button.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .onFocusChanged { isFocused = it.isFocused }
                .clip(rowShape)
                .background(
                    if (isFocused) slate700 else Color.Transparent,
                    rowShape
                )
                .clickable { onAlsoWipeItemsChange(!alsoWipeItems) }
                .padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The weighted label fills the leftover width, so the switch always sits at the end of
            // the row.
            Text(
                text = "Also remove related items from the database",
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.weight(1f)
            )
            Spacer(Modifier.width(12.dp))
            // Shares `onAlsoWipeItemsChange` with the row click. The row passes `!alsoWipeItems`,
            // so both report the flipped value of the current state.
            SwitchPrimary(alsoWipeItems, onAlsoWipeItemsChange)
        }
    }
}
