/*
 * Boolean callback object that passes a toggle's new value straight to setAutoSkipSegments.
 */
package com.welsaza.tv.ui.settings

private class SetAutoSkipSegments(
    private val viewModel: SettingsViewModel,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        viewModel.setAutoSkipSegments(value)
    }
}
