/*
 * Projects preference snapshots onto the stored client-secret string; collecting subscribes to the
 * upstream flow and maps each snapshot through the paired collector.
 */
package com.welsaza.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RealDebridClientSecretFlow(
    private val flow: Flow<Preferences>,
    private val repository: UserPreferencesRepository,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        flow.collect(RealDebridClientSecretFlowCollector(collector, repository))
    }
}
