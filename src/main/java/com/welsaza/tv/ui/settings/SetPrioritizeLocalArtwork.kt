/*
 * Boolean callback object that passes a toggle's new value straight to setPrioritizeLocalArtwork.
 */
package com.welsaza.tv.ui.settings

private class SetPrioritizeLocalArtwork(
    private val viewModel: SettingsViewModel,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        viewModel.setPrioritizeLocalArtwork(value)
    }
}
