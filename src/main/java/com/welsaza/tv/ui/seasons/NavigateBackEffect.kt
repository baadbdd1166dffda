/*
 * Suspends collecting the view model's back-navigation events, invoking the callback for each.
 */
package com.welsaza.tv.ui.seasons

class NavigateBackEffect(private val viewModel: SeasonsViewModel, private val onBack: Function0<Unit>) {
    suspend fun run() {
        viewModel.navigateBackEvent.collect(NavigateBackCollector(onBack))
    }
}
