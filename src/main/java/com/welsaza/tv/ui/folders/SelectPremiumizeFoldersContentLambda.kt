/*
 * Wraps one call of selectPremiumizeFoldersScreenContent with all of its arguments captured, so
 * the composer can run that call again later without the original caller.
 */
package com.welsaza.tv.ui.folders

import androidx.compose.runtime.Composer
import androidx.compose.ui.focus.FocusRequester

/* Recomposes the folder screen content with the captured arguments. */
internal class SelectPremiumizeFoldersContentLambda(
    private val folders: List<PremiumizeFolderRow>,
    private val isLoading: Boolean,
    private val breadcrumb: List<Pair<String, String>>,
    private val selectedCount: Int,
    private val isAtRoot: Boolean,
    private val isLoadingSubfolder: Boolean,
    private val onNavigateInto: (PremiumizeFolderRow) -> Unit,
    private val onBack: () -> Unit,
    private val onToggle: (PremiumizeFolderRow) -> Unit,
    private val onSelectAll: () -> Unit,
    private val onSelectRoot: () -> Unit,
    private val onRefresh: () -> Unit,
    private val onDone: () -> Unit,
    private val focusRequester: FocusRequester,
    private val changed: Int,
    private val default: Int
) : Function2<Composer, Int, Unit> {
    /**
     * The force argument is ignored; every run replays the same captured values.
     */
    override fun invoke(composer: Composer, force: Int) {
        // changed or 0b1 sets bit 0 of the changed flags, the bit that stops a skip, so the
        // replayed call always does its work instead of reusing its last result.
        selectPremiumizeFoldersScreenContent(
            folders,
            isLoading,
            breadcrumb,
            selectedCount,
            isAtRoot,
            isLoadingSubfolder,
            onNavigateInto,
            onBack,
            onToggle,
            onSelectAll,
            onSelectRoot,
            onRefresh,
            onDone,
            focusRequester,
            composer,
            changed or 0b1,
            default
        )
    }
}
