/*
 * Boolean callback object that passes a toggle's new value straight to setDisplayPlayerStats.
 */
package com.welsaza.tv.ui.settings

private class SetDisplayPlayerStats(
    private val viewModel: SettingsViewModel,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        viewModel.setDisplayPlayerStats(value)
    }
}
