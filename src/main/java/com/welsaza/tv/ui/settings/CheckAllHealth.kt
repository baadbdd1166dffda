package com.welsaza.tv.ui.settings

/**
 * Runs the health checks for each source and service
 */
suspend fun checkAllHealth(viewModel: SettingsViewModel) {
    // Checks run in sequence; a thrown exception skips all later checks.
    viewModel.checkDropboxHealth()
    viewModel.checkTorboxHealth()
    viewModel.checkAlldebridHealth()
    viewModel.checkPremiumizeHealth()
    viewModel.checkGoogleDriveHealth()
    viewModel.checkLocalNetworkSourcesHealth()
    viewModel.checkTraktHealth()
}
