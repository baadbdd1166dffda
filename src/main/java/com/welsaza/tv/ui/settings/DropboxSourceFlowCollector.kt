/*
 * Turns each emitted source list into its first source whose id is "dropbox:main", emitting null
 * downstream when none matches.
 */
package com.welsaza.tv.ui.settings

import com.welsaza.tv.data.db.entities.SourceInstance
import kotlinx.coroutines.flow.FlowCollector

class DropboxSourceFlowCollector(private val collector: FlowCollector<SourceInstance?>) : FlowCollector<List<SourceInstance>> {
    override suspend fun emit(value: List<SourceInstance>) {
        collector.emit(value.firstOrNull { it.id == "dropbox:main" })
    }
}
