/*
 * Turns each user settings emission into a LayoutViewType matched by constant name, falling back
 * to LIST when the settings or their default layout are absent.
 */
package com.welsaza.tv.ui.movies

import com.welsaza.tv.data.LayoutViewType
import com.welsaza.tv.data.db.entities.UserSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LayoutViewTypeFlow(
    private val flow: Flow<UserSettings?>,
) : Flow<LayoutViewType> {
    override suspend fun collect(collector: FlowCollector<LayoutViewType>) {
        flow.collect(object : FlowCollector<UserSettings?> {
            override suspend fun emit(value: UserSettings?) {
                // valueOf throws IllegalArgumentException when the stored layout name matches no
                // LayoutViewType constant, and that exception ends collection.
                val value =
                    LayoutViewType.valueOf(
                        value?.defaultLibraryLayout?.name ?: "LIST",
                    )
                collector.emit(value)
            }
        })
    }
}
