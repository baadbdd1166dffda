/*
 * Outcomes of a scrobble call; ClientError carries any HTTP status not otherwise mapped.
 */
package com.welsaza.tv.source.trakt

sealed interface TraktCallResult {
    data object Success : TraktCallResult
    data object NotConnected : TraktCallResult
    data object Unauthorized : TraktCallResult
    data object Transient : TraktCallResult
    data class ClientError(val code: Int) : TraktCallResult
}
