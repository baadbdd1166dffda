/*
 * Suspending private wrapper that forwards to the view model's disconnectTrakt.
 */
package com.welsaza.tv.ui.settings

private suspend fun disconnectTrakt(viewModel: SettingsViewModel) {
    viewModel.disconnectTrakt()
}
