/*
 * Boolean callback object that passes a toggle's new value straight to
 * setSubtitlesEnabledByDefault.
 */
package com.welsaza.tv.ui.settings

private class SetSubtitlesEnabledByDefault(
    private val viewModel: SettingsViewModel,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        viewModel.setSubtitlesEnabledByDefault(value)
    }
}
