/*
 * Emits exactly one value on each collect: the source instance that the view model's DAO returns
 * for the file's sourceInstanceId, which may be null.
 */
package com.welsaza.tv.ui.details

import com.welsaza.tv.data.db.entities.MediaFile
import com.welsaza.tv.data.db.entities.SourceInstance
import kotlinx.coroutines.flow.FlowCollector

class SourceInstanceFlowBuilder(
    private val model: DetailsViewModel,
    private val file: MediaFile
) {
    suspend fun collect(collector: FlowCollector<in SourceInstance?>): Unit {
        collector.emit(model.sourceInstanceDao.getSourceById(file.sourceInstanceId))
    }
}
