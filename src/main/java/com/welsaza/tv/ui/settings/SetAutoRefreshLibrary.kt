/*
 * Boolean callback object that passes a toggle's new value straight to setAutoRefreshLibrary.
 */
package com.welsaza.tv.ui.settings

private class SetAutoRefreshLibrary(
    private val viewModel: SettingsViewModel,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        viewModel.setAutoRefreshLibrary(value)
    }
}
