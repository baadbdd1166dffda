/*
 * Holds every argument of the folder picker panel and forwards them, together with the composer
 * and int it is called with, to renderFolderPanel. This lets the panel be invoked as a
 * two-argument function.
 */
package com.welsaza.tv.ui.settings

import androidx.compose.runtime.Composer
import androidx.compose.ui.focus.FocusRequester

class WebDavFolderPanelLambda(
    private val folders: List<WebDavFolder>,
    private val isAtRoot: Boolean,
    private val sourceName: String,
    private val currentPath: String,
    private val sourceRoot: String,
    private val selectedCount: Int,
    private val isLoadingSubfolder: Boolean,
    private val isRootSelected: Boolean,
    private val onToggle: (WebDavFolder) -> Unit,
    private val onNavigateUp: () -> Unit,
    private val onNavigateInto: (WebDavFolder) -> Unit,
    private val onBack: () -> Unit,
    private val onRefresh: () -> Unit,
    private val onSelectRoot: () -> Unit,
    private val onSave: () -> Unit,
    private val onDisconnect: () -> Unit,
    private val focusRequester: FocusRequester,
    private val changed: Int,
    private val changedDefault: Int
) : Function2<Composer?, Int, Unit> {
    override fun invoke(p1: Composer?, p2: Int) {
        // The argument order must match renderFolderPanel's parameter list exactly. Several
        // arguments share a type (three Strings, several () -> Unit callbacks), so a swapped pair
        // would still compile.
        renderFolderPanel(folders, isAtRoot, sourceName, currentPath, sourceRoot, selectedCount, isLoadingSubfolder, isRootSelected, onToggle, onNavigateUp, onNavigateInto, onBack, onRefresh, onSelectRoot, onSave, onDisconnect, focusRequester, changed, changedDefault, p1, p2)
    }
}
