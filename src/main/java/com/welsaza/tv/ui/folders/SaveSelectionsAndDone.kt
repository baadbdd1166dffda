package com.welsaza.tv.ui.folders

import kotlinx.coroutines.CoroutineScope

/**
 * Saves the current folder selections, then invokes [onDoneClicked].
 */
suspend fun saveSelectionsAndDone(
    viewModel: SelectFoldersViewModel,
    onDoneClicked: () -> Unit,
) {
    // If saving throws, onDoneClicked is not called and the screen stays open.
    if (runCatching { viewModel.saveSelections() }.isFailure) return
    onDoneClicked()
}

internal class SaveSelectionsAndDone(
    private val viewModel: SelectGoogleDriveFoldersViewModel,
    private val onDoneClicked: () -> Unit
) : suspend (CoroutineScope) -> Unit {

    /**
     * Done is reported only after saveSelections returns. If saving throws, onDoneClicked never
     * runs.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        if (runCatching { this.viewModel.saveSelections() }.isFailure) return
        this.onDoneClicked()
    }
}

/**
 * onDoneClicked runs only after saveSelections returns; if saving throws, it is skipped.
 */
internal suspend fun saveSelectionsAndDone(viewModel: SelectPremiumizeFoldersViewModel, onDoneClicked: () -> Unit) {
    viewModel.saveSelections()
    onDoneClicked()
}
