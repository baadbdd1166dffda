/*
 * Presents the Trakt access token as a cold nullable String flow derived from every upstream
 * preferences snapshot through TraktAccessTokenCollector.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TraktAccessTokenFlow(
    private val upstream: Flow<Preferences>,
    private val repository: UserPreferencesRepository,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        // Upstream emissions are forwarded one by one, each preferences snapshot producing one
        // token or null.
        upstream.collect(TraktAccessTokenCollector(collector, repository))
    }
}
