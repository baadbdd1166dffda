/*
 * Builds the action panel for the one media source selected in settings. It finds the newest copy
 * of that source in the injected state holders and works out which actions apply from its type,
 * enabled flag and health. It then wires each action to the view model or to a navigation route.
 * State is read again on every recomposition, and the results go to SourceActionPanel as flags and
 * callbacks. Each navigating callback clears the visibility flag before navigating, while delete
 * only records a PendingSourceDeletion.
 */
package com.welsaza.tv.ui.settings

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.navigation.NavController
import com.welsaza.tv.data.db.entities.ConnectionStatus
import com.welsaza.tv.data.db.entities.SourceInstance
import com.welsaza.tv.data.db.entities.SourceType
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

/**
 * All constructor parameters are state holders shared with the caller; the callbacks below write
 * only sourceActionPanelVisible and pendingDeletion, while the source states are only read.
 */
class SourceActionPanelContent(
    private val selectedSourceForPanel: MutableState<SourceInstance?>,
    private val localNetworkSources: State<List<SourceInstance>>,
    private val localStorageSources: State<List<SourceInstance>>,
    private val dropboxSource: State<SourceInstance?>,
    private val realdebridSource: State<SourceInstance?>,
    private val torboxSource: State<SourceInstance?>,
    private val alldebridSource: State<SourceInstance?>,
    private val premiumizeSource: State<SourceInstance?>,
    private val googleDriveSource: State<SourceInstance?>,
    private val sourceActionPanelFocusRequester: FocusRequester,
    private val realdebridUserType: State<String?>,
    private val torboxHealthStatus: State<TorboxHealthStatus?>,
    private val alldebridHealthStatus: State<AlldebridHealthStatus?>,
    private val premiumizeHealthStatus: State<PremiumizeHealthStatus?>,
    private val googleDriveHealthStatus: State<GoogleDriveHealthStatus?>,
    private val dropboxHealthStatus: State<DropboxHealthStatus?>,
    private val viewModel: SettingsViewModel,
    private val sourceActionPanelVisible: MutableState<Boolean>,
    private val navController: NavController,
    private val pendingDeletion: MutableState<PendingSourceDeletion?>
) {
    /**
     * Hides the panel by clearing the shared visibility flag; callbacks call this before
     * navigating or recording a deletion.
     */
    private fun closeSourceActionPanel() {
        sourceActionPanelVisible.value = false
    }

    /**
     * Lists are searched before the single-source states. If the id matches none of them, the
     * stored selection itself is used, and with no selection the function returns without emitting
     * any UI.
     */
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        val selectedSource = selectedSourceForPanel.value
        // Use the current copy of the selected source, falling back to the stored selection.
        val source = selectedSource?.id?.let { id ->
            localNetworkSources.value.find { it.id == id }
                ?: localStorageSources.value.find { it.id == id }
                ?: dropboxSource.value?.takeIf { it.id == id }
                ?: realdebridSource.value?.takeIf { it.id == id }
                ?: torboxSource.value?.takeIf { it.id == id }
                ?: alldebridSource.value?.takeIf { it.id == id }
                ?: premiumizeSource.value?.takeIf { it.id == id }
                ?: googleDriveSource.value?.takeIf { it.id == id }
        } ?: selectedSourceForPanel.value ?: return
        val focusRequester = sourceActionPanelFocusRequester
        // Only SMB and WebDAV get Edit details, matching the two types onConnect can route.
        val isRemoteSource = source.sourceType in setOf(SourceType.SMB, SourceType.WEBDAV)
        // This set matches exactly the types for which onSelectFolders builds a route.
        val hasFolderSelection = source.sourceType in setOf(
            SourceType.DROPBOX,
            SourceType.SMB,
            SourceType.WEBDAV,
            SourceType.LOCAL,
            SourceType.PREMIUMIZE,
            SourceType.GOOGLE_DRIVE
        )
        val hasReconnectError = source.lastConnectionStatus == ConnectionStatus.FAILED
        // Only the six cloud types can show Reconnect; SMB, WebDAV or local sources give false
        // even when their last connection FAILED. For example, a TorBox source whose last status
        // is not FAILED still shows Reconnect when its health state is Expired.
        val isSourceExpired = when (source.sourceType) {
            // Real-Debrid has no health state here and relies on an exact string match of the user
            // type.
            SourceType.REALDEBRID -> hasReconnectError || realdebridUserType.value == "Expired"
            SourceType.TORBOX -> hasReconnectError || torboxHealthStatus.value is TorboxHealthStatus.Expired
            SourceType.ALLDEBRID -> hasReconnectError || alldebridHealthStatus.value is AlldebridHealthStatus.Expired
            SourceType.PREMIUMIZE -> hasReconnectError || premiumizeHealthStatus.value is PremiumizeHealthStatus.Expired
            SourceType.GOOGLE_DRIVE -> hasReconnectError || googleDriveHealthStatus.value is GoogleDriveHealthStatus.Expired
            SourceType.DROPBOX -> hasReconnectError || dropboxHealthStatus.value is DropboxHealthStatus.Expired
            else -> false
        }
        // TorBox and AllDebrid reconnect by entering a new API key, so their button text differs;
        // all other types read Reconnect.
        val reauthLabel = when (source.sourceType) {
            SourceType.TORBOX, SourceType.ALLDEBRID -> "Update API key"
            else -> "Reconnect"
        }
        val isEnabled = source.isEnabled
        // The saved-links switch is offered only for AllDebrid and Real-Debrid; for other types
        // the stored includeSavedLinks value is passed but not shown.
        val showSavedLinksToggle = source.sourceType == SourceType.ALLDEBRID || source.sourceType == SourceType.REALDEBRID
        val isIncludingSavedLinks = source.includeSavedLinks
        val onSavedLinksToggle = { enabled: Boolean ->
            viewModel.setSourceSavedLinksEnabled(source.id, enabled)
        }
        val onEnabledToggle = { enabled: Boolean ->
            viewModel.setSourceEnabled(source.id, enabled)
        }
        // The refresh request is sent before the panel closes.
        val onRefresh = {
            viewModel.refreshSource(source.id)
            closeSourceActionPanel()
        }
        // The id is URL-encoded so characters such as & or = in it cannot break the query string.
        // Types with no route leave the panel open and do nothing.
        val onConnect = {
            val encodedId = URLEncoder.encode(source.id, StandardCharsets.UTF_8.name())
            val route = when (source.sourceType) {
                SourceType.SMB -> "connect_local_network?id=$encodedId&editDetails=true"
                SourceType.WEBDAV -> "connect_webdav?id=$encodedId&editDetails=true"
                else -> null
            }
            if (route != null) {
                closeSourceActionPanel()
                navController.navigate(route)
            }
        }
        val onSelectFolders = {
            val route = when (source.sourceType) {
                SourceType.PREMIUMIZE -> "select_premiumize_folders"
                SourceType.GOOGLE_DRIVE -> "select_google_drive_folders"
                SourceType.DROPBOX -> "select_folders"
                // SMB and WebDAV folder editing reuses the same connect screens as Edit details,
                // only without the editDetails flag.
                SourceType.SMB -> "connect_local_network?id=" + URLEncoder.encode(source.id, StandardCharsets.UTF_8.name())
                SourceType.WEBDAV -> "connect_webdav?id=" + URLEncoder.encode(source.id, StandardCharsets.UTF_8.name())
                // Local storage is edited through its connect screen keyed by id, while the cloud
                // folder routes carry no id.
                SourceType.LOCAL -> "connect_local_storage?id=" + URLEncoder.encode(source.id, StandardCharsets.UTF_8.name())
                else -> null
            }
            if (route != null) {
                closeSourceActionPanel()
                navController.navigate(route)
            }
        }
        val onReauth = {
            val route = when (source.sourceType) {
                SourceType.REALDEBRID -> "connect_realdebrid?reauth=true"
                SourceType.TORBOX -> "connect_torbox?reauth=true"
                SourceType.ALLDEBRID -> "connect_alldebrid?reauth=true"
                SourceType.PREMIUMIZE -> "connect_premiumize?reauth=true"
                SourceType.GOOGLE_DRIVE -> "connect_google_drive?reauth=true"
                // Dropbox reconnects through its plain connect route, with no reauth parameter.
                SourceType.DROPBOX -> "connect_dropbox"
                else -> null
            }
            if (route != null) {
                closeSourceActionPanel()
                navController.navigate(route)
            }
        }
        // This is the only callback kept with remember. It is rebuilt only when source changes by
        // equality, while the other lambdas are recreated on each recomposition.
        val onDelete = remember(source) {
            {
                closeSourceActionPanel()
                // This only records the request for deletion; nothing is removed in this code.
                pendingDeletion.value = PendingSourceDeletion.fromSource(source)
            }
        }
        // Edit details, Edit folders, Reconnect and Saved links appear only when their flags are
        // true. Focus starts at the requester passed in from the caller.
        SourceActionPanel(
            source = source,
            isEnabled = isEnabled,
            showEditDetails = isRemoteSource,
            showEditFolders = hasFolderSelection,
            showReconnect = isSourceExpired,
            reconnectLabel = reauthLabel,
            showSavedLinks = showSavedLinksToggle,
            savedLinksEnabled = isIncludingSavedLinks,
            onSavedLinksEnabledChange = onSavedLinksToggle,
            onEnabledChange = onEnabledToggle,
            onRefresh = onRefresh,
            onEditDetails = onConnect,
            onEditFolders = onSelectFolders,
            onReconnect = onReauth,
            onDisconnect = onDelete,
            initialFocusRequester = focusRequester
        )
    }
}
