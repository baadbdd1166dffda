package com.welsaza.tv.ui.folders

/**
 * Saves the current folder selections, then invokes [onDoneClicked].
 */
suspend fun saveSelectionsAndDone(
    viewModel: SelectFoldersViewModel,
    onDoneClicked: () -> Unit,
) {
    // If saving throws, onDoneClicked is not called.
    viewModel.saveSelections()
    onDoneClicked()
}
