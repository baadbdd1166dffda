/*
 * Boolean callback object that passes a toggle's new value straight to setAutoPlayNext.
 */
package com.welsaza.tv.ui.settings

private class SetAutoPlayNext(
    private val viewModel: SettingsViewModel,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        viewModel.setAutoPlayNext(value)
    }
}
