package com.welsaza.tv.network

/**
 * files may be null when status is not "success".
 */
data class PremiumizeListAllResponse(
    val status: String,
    val message: String? = null,
    val files: List<PremiumizeItem>? = null
)
