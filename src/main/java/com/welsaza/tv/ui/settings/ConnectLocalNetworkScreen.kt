/*
 * Renders SMB source setup from the ViewModel's uiState. While the state is Success it shows the
 * shared folder picker for the share. In every other state it shows the connection form. The four
 * form values are flows held in the ViewModel, so typed text survives switches between states, and
 * Connect passes their current values to connect. A non-null sourceId starts one of two loads, and
 * toast events are collected while this ViewModel stays on screen.
 */
package com.welsaza.tv.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.welsaza.tv.ui.components.ButtonPrimary

/**
 * Adds or edits an SMB share: the form (name, IP, username, password), then the share's folder
 * browser. [sourceId] opens an existing source's folders, or only its details with [editDetailsOnly].
 */
@Composable
fun ConnectLocalNetworkScreen(
    navController: NavController,
    sourceId: String? = null,
    editDetailsOnly: Boolean = false,
    viewModel: ConnectLocalNetworkViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    // uiState alone picks the branch below, while the field flows feed only the form, so a state
    // change never clears what was typed.
    val state by viewModel.uiState.collectAsState()
    val name by viewModel.fieldName.collectAsState()
    val ip by viewModel.fieldIp.collectAsState()
    val username by viewModel.fieldUsername.collectAsState()
    val password by viewModel.fieldPassword.collectAsState()

    // Keyed on both arguments, so the load runs again only if one of them changes, not on
    // recomposition. With a null sourceId nothing loads and the empty form is shown for a new
    // share.
    LaunchedEffect(sourceId, editDetailsOnly) {
        if (sourceId != null) {
            if (editDetailsOnly) viewModel.loadSourceForDetailEdit(sourceId) else viewModel.loadSource(sourceId)
        }
    }
    // Keyed on the ViewModel instance, so a single collector runs, and it is cancelled when the
    // screen leaves composition.
    LaunchedEffect(viewModel) { viewModel.toastEvent.collect(ConnectLocalNetworkScreenToastCollector(context)) }

    // Binding state to s gives one snapshot for the smart casts. The picker callbacks capture this
    // s, so an index from a row is looked up in the same folders list that was drawn.
    when (val s = state) {
        is ConnectLocalNetworkUiState.Success -> SourceFolderPicker(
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
            Modifier.fillMaxSize().background(Color.Black).padding(32.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text("Add a network share (SMB)", color = Color.White, style = MaterialTheme.typography.headlineMedium)
            SourceFormField("Name", name, viewModel::updateName)
            SourceFormField("IP address or host", ip, viewModel::updateIp)
            SourceFormField("Username", username, viewModel::updateUsername)
            SourceFormField("Password", password, viewModel::updatePassword, isPassword = true)
            // Only Error and AuthRequired add a red message under the fields. Every other
            // non-Success state shows none.
            when (s) {
                is ConnectLocalNetworkUiState.Error -> Text(s.message, color = Color(0xFFFF6B6B))
                ConnectLocalNetworkUiState.AuthRequired -> Text("Enter the share's username and password.", color = Color(0xFFFF6B6B))
                else -> Unit
            }
            // The button is in its loading look only while the state equals the Connecting object.
            ButtonPrimary(
                onClick = { viewModel.connect(ip, name, username, password) },
                text = "Connect",
                loading = s == ConnectLocalNetworkUiState.Connecting,
            )
        }
    }
}
