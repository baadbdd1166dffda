package com.welsaza.tv.ui.folders

/**
 * onDoneClicked runs only after saveSelections returns; if saving throws, it is skipped.
 */
internal suspend fun saveSelectionsAndDone(viewModel: SelectPremiumizeFoldersViewModel, onDoneClicked: () -> Unit) {
    viewModel.saveSelections()
    onDoneClicked()
}
