/*
 * Download failure carrying a reason message and an optional underlying cause.
 */
package com.welsaza.tv.data.model

class OsDownloadException(reason: String, cause: Throwable? = null) : Exception(reason, cause)
