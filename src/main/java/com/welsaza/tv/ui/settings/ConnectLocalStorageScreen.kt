/*
 * Walks the user from a drive list into a folder browser for a local or USB drive, with the
 * ViewModel's uiState choosing what is drawn. Browsing shows the shared folder picker. DriveList,
 * PermissionRequired, Error and any other state share one titled column. With no sourceId the
 * screen starts by discovering drives, and with one it loads that source instead. Folders are
 * selected by path, and the drive root goes through the same toggleSelection as any folder row.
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
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.welsaza.tv.ui.components.ButtonSecondary

/**
 * Adds or edits a local/USB folder source: the drive list, then the drive's folder browser.
 * [sourceId] opens an existing source's folders.
 */
@Composable
fun ConnectLocalStorageScreen(
    navController: NavController,
    sourceId: String? = null,
    viewModel: ConnectLocalStorageViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsState()

    // Keyed on sourceId, so recomposition never starts a second discovery or load. Exactly one of
    // the two calls runs.
    LaunchedEffect(sourceId) {
        if (sourceId != null) viewModel.loadSource(sourceId) else viewModel.discoverDrives()
    }

    // s is a snapshot, so picker indexes resolve against the folders that were shown. Up at the
    // drive root calls goBackToDriveList instead of navigateUp, so the browser never climbs above
    // driveRoot.
    when (val s = state) {
        is ConnectLocalStorageUiState.Browsing -> SourceFolderPicker(
            title = s.driveName,
            currentPath = s.currentPath,
            folders = s.folders.map { FolderRow(it.name, it.isSelected, it.hasSelectedDescendant) },
            isAtRoot = s.isAtRoot,
            isRootSelected = s.isRootSelected,
            selectedCount = s.selectedCount,
            isLoading = s.isLoadingSubfolder,
            onToggle = { viewModel.toggleSelection(s.folders[it].path) },
            onOpen = { viewModel.navigateInto(s.folders[it]) },
            onToggleRoot = { viewModel.toggleSelection(s.driveRoot) },
            onUp = { if (s.isAtRoot) viewModel.goBackToDriveList() else viewModel.navigateUp() },
            onSelectAll = viewModel::selectAllVisible,
            onUnselectAll = viewModel::unselectAllVisible,
            onSave = { viewModel.saveSelections { navController.popBackStack() } },
        )
        else -> Column(
            Modifier.fillMaxSize().background(Color.Black).padding(32.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text("Add local storage", color = Color.White, style = MaterialTheme.typography.headlineMedium)
            // Each drive becomes a label that opens it through selectDrive. Any state not matched
            // here, such as the one before drives arrive, falls to the Loading text.
            when (s) {
                is ConnectLocalStorageUiState.DriveList -> s.drives.forEach { drive ->
                    PickerLabel(drive.name) { viewModel.selectDrive(drive) }
                }
                // This screen offers only the message and a way back to the drive list. The access
                // itself is not requested from here.
                ConnectLocalStorageUiState.PermissionRequired -> {
                    Text("Allow access to all files to read this drive.", color = Color(0xFFFF6B6B))
                    ButtonSecondary(onClick = viewModel::goBackToDriveList, text = "Back")
                }
                is ConnectLocalStorageUiState.Error -> Text(s.message, color = Color(0xFFFF6B6B))
                else -> Text("Loading…", color = Color.LightGray)
            }
        }
    }
}
