/*
 * Outcomes of a session health check, also stored by name as the cached result.
 */
package com.welsaza.tv.source.trakt

sealed interface TraktHealthResult {
    data object NotConnected : TraktHealthResult
    data object Healthy : TraktHealthResult
    data object Transient : TraktHealthResult
    data object Unauthorized : TraktHealthResult
}
