/*
 * Signals an expired link with the fixed message link_expired and an optional cause.
 */
package com.welsaza.tv.data.model

class OsLinkExpiredException(cause: Throwable? = null) : Exception("link_expired", cause)
