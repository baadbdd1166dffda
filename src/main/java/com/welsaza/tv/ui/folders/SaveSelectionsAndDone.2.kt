package com.welsaza.tv.ui.folders

import kotlinx.coroutines.CoroutineScope

internal class SaveSelectionsAndDone(
    private val viewModel: SelectGoogleDriveFoldersViewModel,
    private val onDoneClicked: () -> Unit
) : suspend (CoroutineScope) -> Unit {

    /**
     * Done is reported only after saveSelections returns. If saving throws, onDoneClicked never
     * runs.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        this.viewModel.saveSelections()
        this.onDoneClicked()
    }
}
