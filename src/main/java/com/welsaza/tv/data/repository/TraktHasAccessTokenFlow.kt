/*
 * Reports, for each preferences snapshot, whether the repository's traktAccessToken key holds a
 * non-blank string, so collectors see a Boolean and never the token itself.
 */
package com.welsaza.tv.data.repository

class TraktHasAccessTokenFlow(private val upstream: kotlinx.coroutines.flow.Flow<androidx.datastore.preferences.core.Preferences>, private val repository: UserPreferencesRepository) : kotlinx.coroutines.flow.Flow<kotlin.Boolean> {

    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<kotlin.Boolean>) = upstream.collect(object : kotlinx.coroutines.flow.FlowCollector<androidx.datastore.preferences.core.Preferences> {
        override suspend fun emit(value: androidx.datastore.preferences.core.Preferences) {
            // A missing, empty or whitespace-only token all give false, because a null from ?. is
            // not equal to true.
            collector.emit((value[repository.traktAccessToken]?.isNotBlank()) == true)
        }
    })
}
