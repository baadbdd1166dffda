/*
 * Flow collector that calls the back callback for each emitted Unit.
 */
package com.welsaza.tv.ui.seasons

import kotlinx.coroutines.flow.FlowCollector

class NavigateBackCollector(private val onBack: Function0<Unit>) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        onBack.invoke()
    }
}
