/*
 * Boolean callback object that passes a toggle's new value straight to
 * setGroupMoviesInCollections.
 */
package com.welsaza.tv.ui.settings

private class SetGroupMoviesInCollections(
    private val viewModel: SettingsViewModel,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        viewModel.setGroupMoviesInCollections(value)
    }
}
