/*
 * Envelope for every call; isSuccess holds only when status is exactly success.
 */
package com.welsaza.tv.network

data class AlldebridResponse<T>(
    val status: String,
    val data: T? = null,
    val error: AlldebridError? = null
) {
    val isSuccess: Boolean
        get() = status == "success"
}
