/*
 * Exception whose message is always "unauthorized", optionally wrapping the underlying cause.
 */
package com.welsaza.tv.data.model

class OsUnauthorizedException(cause: Throwable? = null) : Exception("unauthorized", cause)
