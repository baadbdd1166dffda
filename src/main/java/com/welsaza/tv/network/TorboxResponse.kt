/*
 * Generic envelope holding a success flag, an optional payload of type T, and error and detail
 * text.
 */
package com.welsaza.tv.network

data class TorboxResponse<T>(
    val success: Boolean,
    val data: T? = null,
    val error: String? = null,
    val detail: String? = null,
)
