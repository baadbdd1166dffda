/*
 * Error body of a response; both fields are null when the JSON omits them.
 */
package com.welsaza.tv.network

data class AlldebridError(
    val code: String? = null,
    val message: String? = null
)
