/*
 * Action that asks the view model to select its season number.
 */
package com.welsaza.tv.ui.seasons

class SelectSeasonAction(private val viewModel: SeasonsViewModel, private val num: Int) : Function0<Unit> {
    override fun invoke() {
        viewModel.selectSeason(num)
    }
}
