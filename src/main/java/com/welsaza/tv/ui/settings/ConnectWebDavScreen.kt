/*
 * Drives WebDAV source setup from the ViewModel's uiState. Success shows the shared folder picker,
 * and any other state shows the connection form. The five form values, the self-signed trust flag
 * among them, are flows held in the ViewModel, so they survive state changes. Connect passes url,
 * name, username and password, while the trust flag reaches the ViewModel only through
 * updateTrustSelfSigned and is not an argument of connect. A non-null sourceId starts one of two
 * loads, and toasts are collected while this ViewModel stays on screen.
 */
package com.welsaza.tv.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.welsaza.tv.ui.components.ButtonPrimary

/**
 * Adds or edits a WebDAV server: the form (URL, name, username, password, self-signed trust), then
 * the server's folder browser. [sourceId] opens an existing source's folders, or only its details
 * with [editDetailsOnly].
 */
@Composable
fun ConnectWebDavScreen(
    navController: NavController,
    sourceId: String? = null,
    editDetailsOnly: Boolean = false,
    viewModel: ConnectWebDavViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    val state by viewModel.uiState.collectAsState()
    val url by viewModel.fieldUrl.collectAsState()
    val name by viewModel.fieldName.collectAsState()
    val username by viewModel.fieldUsername.collectAsState()
    val password by viewModel.fieldPassword.collectAsState()
    val trustSelfSigned by viewModel.fieldTrustSelfSigned.collectAsState()

    // Keyed on both arguments, so the load repeats only when sourceId or editDetailsOnly changes.
    // A null sourceId leaves the empty form for a new server.
    LaunchedEffect(sourceId, editDetailsOnly) {
        if (sourceId != null) {
            if (editDetailsOnly) viewModel.loadSourceForDetailEdit(sourceId) else viewModel.loadSource(sourceId)
        }
    }
    // One collector per ViewModel instance, cancelled when the screen leaves composition. The
    // collector is built with String as its type argument.
    LaunchedEffect(viewModel) { viewModel.toastEvent.collect(ConnectWebDavToastCollector<String>(context)) }

    // s is one snapshot of state, so the index passed to onToggle or onOpen selects from the same
    // folders list the picker drew.
    when (val s = state) {
        is ConnectWebDavUiState.Success -> SourceFolderPicker(
            title = s.sourceName,
            currentPath = s.currentPath,
            folders = s.folders.map { FolderRow(it.name, it.isSelected, it.hasSelectedDescendant) },
            isAtRoot = s.isAtRoot,
            isRootSelected = s.isRootSelected,
            selectedCount = s.selectedCount,
            isLoading = s.isLoadingSubfolder,
            onToggle = { viewModel.toggleFolderSelection(s.folders[it]) },
            onOpen = { viewModel.navigateIntoFolder(s.folders[it]) },
            onToggleRoot = viewModel::toggleRootSelection,
            onUp = viewModel::navigateUp,
            onSelectAll = viewModel::selectAllVisible,
            onUnselectAll = viewModel::unselectAllVisible,
            onSave = { viewModel.saveSelections { navController.popBackStack() } },
        )
        else -> Column(
            Modifier.fillMaxSize().background(Color.Black).verticalScroll(rememberScrollState()).padding(32.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // verticalScroll sits before padding in the modifier chain, so the 32dp padding
            // scrolls with the fields instead of framing them.
            Text("Add a WebDAV server", color = Color.White, style = MaterialTheme.typography.headlineMedium)
            SourceFormField("Server URL", url, viewModel::updateUrl)
            SourceFormField("Name", name, viewModel::updateName)
            SourceFormField("Username", username, viewModel::updateUsername)
            SourceFormField("Password", password, viewModel::updatePassword, isPassword = true)
            // The checkbox writes straight to the ViewModel and shows the value read back from
            // fieldTrustSelfSigned, so its tick changes only after the flow emits.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(checked = trustSelfSigned, onCheckedChange = viewModel::updateTrustSelfSigned)
                Text("Trust self-signed certificate", color = Color.White)
            }
            // Only Error adds a message here. This form has no AuthRequired case.
            if (s is ConnectWebDavUiState.Error) Text(s.message, color = Color(0xFFFF6B6B))
            // Loading shows only while the state equals the Connecting object. Every other
            // non-Success state leaves the button idle.
            ButtonPrimary(
                onClick = { viewModel.connect(url, name, username, password) },
                text = "Connect",
                loading = s == ConnectWebDavUiState.Connecting,
            )
        }
    }
}
