/*
 * Outcomes of one token refresh: new access token, revoked, no session, or retryable failure.
 */
package com.welsaza.tv.source.trakt

internal sealed interface RefreshOutcome {
    data class Success(val accessToken: String) : RefreshOutcome
    data object Revoked : RefreshOutcome
    data object NotConnected : RefreshOutcome
    data object Transient : RefreshOutcome
}
