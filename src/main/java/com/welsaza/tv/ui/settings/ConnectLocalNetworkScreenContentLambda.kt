/*
 * Captures every argument of the local-network screen content call and replays them when invoked
 * with a composer and a changed mask, so the call fits any (Composer, Int) -> Unit slot.
 */
package com.welsaza.tv.ui.settings

import androidx.compose.runtime.Composer
import androidx.compose.ui.focus.FocusRequester

/**
 * changedFlags and defaultFlags are fixed when this object is built, while the composer and the
 * changed value come from each invocation.
 */
internal class ConnectLocalNetworkScreenContentLambda(
    private val folders: List<SmbFolder>,
    private val isAtRoot: Boolean,
    private val sourceName: String,
    private val currentPath: String,
    private val sourceRoot: String,
    private val selectedCount: Int,
    private val isLoadingSubfolder: Boolean,
    private val isRootSelected: Boolean,
    private val onToggle: (SmbFolder) -> Unit,
    private val onNavigateUp: () -> Unit,
    private val onNavigateInto: (SmbFolder) -> Unit,
    private val onSelect: () -> Unit,
    private val onConfirm: () -> Unit,
    private val onCancel: () -> Unit,
    private val onRetry: () -> Unit,
    private val onDismissError: () -> Unit,
    private val focusRequester: FocusRequester,
    private val changedFlags: Int,
    private val defaultFlags: Int
) : Function2<Composer, Int, Unit> {
  override operator fun invoke(composer: Composer, changed: Int) {
    // Arguments keep the callee's order: the captured values come first, then the composer, and
    // the per-call changed mask last.
    connectLocalNetworkScreenContent(folders, isAtRoot, sourceName, currentPath, sourceRoot,
        selectedCount, isLoadingSubfolder, isRootSelected, onToggle, onNavigateUp,
        onNavigateInto, onSelect, onConfirm, onCancel, onRetry, onDismissError, focusRequester,
        changedFlags, defaultFlags, composer, changed)
  }
}
