/*
 * Daily limit failure with optional hours and minutes until the reset.
 */
package com.welsaza.tv.data.model

class OsQuotaExceededException(
    val resetHours: Int? = null,
    val resetMinutes: Int? = null
) : Exception("Daily download limit reached")
