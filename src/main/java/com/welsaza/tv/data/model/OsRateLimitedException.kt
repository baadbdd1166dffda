/*
 * Exception whose message is always "rate_limited", optionally wrapping the underlying cause.
 */
package com.welsaza.tv.data.model

class OsRateLimitedException(cause: Throwable? = null) : Exception("rate_limited", cause)
