package com.welsaza.tv.ui.settings

import com.welsaza.tv.data.LayoutViewType
import com.welsaza.tv.data.db.entities.UserSettings
import kotlinx.coroutines.flow.FlowCollector

class SettingsViewModelLayoutFlowCollector<T>(
    private val downstream: FlowCollector<LayoutViewType>
) : FlowCollector<T> {
    /**
     * The stored layout name must match a LayoutViewType constant, or valueOf throws
     * IllegalArgumentException.
     */
    override suspend fun emit(value: T) {
        // Falls back to "LIST" when there are no settings or no stored layout
        downstream.emit(LayoutViewType.valueOf((value as UserSettings?)?.defaultLibraryLayout?.name ?: "LIST"))
    }
}
