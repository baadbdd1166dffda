/*
 * Exposes the Trakt refresh token as a cold nullable String flow by routing each upstream
 * preferences snapshot through TraktRefreshTokenCollector.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TraktRefreshTokenFlow(
    private val upstream: Flow<Preferences>,
    private val repository: UserPreferencesRepository,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        // Collection runs in the caller's coroutine and suspends for as long as the upstream flow
        // keeps emitting.
        upstream.collect(TraktRefreshTokenCollector(collector, repository))
    }
}
