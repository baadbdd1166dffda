/*
 * Function object that passes a chosen auto frame rate mode on to the settings view model, for use
 * as a selection callback.
 */
package com.welsaza.tv.ui.settings

import com.welsaza.tv.data.AutoFrameRateMode

private class SetAutoFrameRateMode(
    private val viewModel: SettingsViewModel,
) : (AutoFrameRateMode) -> Unit {
    override fun invoke(mode: AutoFrameRateMode) {
        viewModel.setAutoFrameRateMode(mode)
    }
}
