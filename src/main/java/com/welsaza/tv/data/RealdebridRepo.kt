package com.welsaza.tv.data

private const val TAG_REPO = "RealdebridRepo"

/**
 * Catches every Exception, including coroutine CancellationException, and turns it into a failed
 * Result.
 */
suspend fun <T> safeApiCall(apiCall: suspend () -> T): Result<T> {
    return try {
        Result.success(apiCall())
    } catch (e: Exception) {
        Result.failure(e)
    }
}
