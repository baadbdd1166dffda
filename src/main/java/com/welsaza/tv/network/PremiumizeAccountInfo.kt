package com.welsaza.tv.network

import com.google.gson.annotations.SerializedName

/**
 * premiumUntil is epoch seconds, null for a free account.
 */
data class PremiumizeAccountInfo(
    val status: String,
    @SerializedName("premium_until") val premiumUntil: Long? = null
)
