package com.welsaza.tv.data

import kotlin.coroutines.cancellation.CancellationException

private const val TAG_REPO = "RealdebridRepo"

/**
 * Catches every Exception except coroutine CancellationException, which is rethrown, and turns it
 * into a failed Result.
 */
suspend fun <T> safeApiCall(apiCall: suspend () -> T): Result<T> {
    return try {
        Result.success(apiCall())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }
}
