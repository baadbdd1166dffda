/*
 * Boolean callback object that passes a toggle's new value straight to the view model's
 * setDisableDolbyVisionProfile7.
 */
package com.welsaza.tv.ui.settings

private class SetDisableDolbyVisionProfile7(
    private val viewModel: SettingsViewModel,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        viewModel.setDisableDolbyVisionProfile7(value)
    }
}
