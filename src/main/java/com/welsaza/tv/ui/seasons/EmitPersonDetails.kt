/*
 * Emits null first, then the details loaded for this person and the view model's show, so
 * collectors see a cleared value while loading.
 */
package com.welsaza.tv.ui.seasons

import com.welsaza.tv.data.repository.PersonDetails
import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<PersonDetails?>.emitPersonDetails(
    viewModel: SeasonsViewModel,
    personId: Int
) {
    emit(null)
    val details = viewModel.personDetailsRepository.loadPersonDetails(personId, viewModel.showId)
    emit(details)
}
