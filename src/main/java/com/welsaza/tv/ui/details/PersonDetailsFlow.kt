/*
 * Emits null first, so collectors drop any earlier person at once. Then it emits the loaded
 * details for this person and media.
 */
package com.welsaza.tv.ui.details

import com.welsaza.tv.data.repository.PersonDetails
import com.welsaza.tv.data.repository.PersonDetailsRepository
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<PersonDetails?>.emitPersonDetails(
    repository: PersonDetailsRepository,
    personId: Int,
    mediaId: Long,
) {
    emit(null)
    emit(repository.loadPersonDetails(personId, mediaId))
}
