package com.welsaza.tv.network

import com.google.gson.annotations.SerializedName

/**
 * The item's own fields sit at top level beside status.
 */
data class PremiumizeItemDetailsResponse(
    val status: String,
    val message: String? = null,
    val link: String? = null,
    @SerializedName("stream_link") val streamLink: String? = null
)
