/*
 * Sealed set of IllegalStateException subtypes, each fixing its own user-facing message and
 * optionally wrapping a cause. Callers can match them exhaustively with when.
 */
package com.welsaza.tv.data

sealed class DropboxRepoError(message: String, cause: Throwable? = null) : IllegalStateException(message, cause) {
    class AuthRequired(cause: Throwable? = null) : DropboxRepoError("Dropbox authentication required. Please sign in.", cause)
    /**
     * The retry delay is appended only when given: retryAfter = 30 gives "Dropbox rate limit
     * reached, retry after 30s.", and null gives "Dropbox rate limit reached.".
     */
    class RateLimited(retryAfter: Int? = null, cause: Throwable? = null) : DropboxRepoError(
        "Dropbox rate limit reached" + (retryAfter?.let { ", retry after ${it}s" } ?: "") + ".", cause)
    class Network(message: String = "Network error while talking to Dropbox.", cause: Throwable? = null) : DropboxRepoError(message, cause)
    class Server(message: String = "Dropbox server error.", cause: Throwable? = null) : DropboxRepoError(message, cause)
    class SslConnectionIssue(cause: Throwable? = null) : DropboxRepoError("Secure connection failed. This is usually caused by an incorrect TV Date/Time or missing system certificates.", cause)
    class Unknown(cause: Throwable? = null) : DropboxRepoError("Unexpected Dropbox error.", cause)
}
