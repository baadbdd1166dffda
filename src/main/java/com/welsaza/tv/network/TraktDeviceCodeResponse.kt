package com.welsaza.tv.network

import com.google.gson.annotations.SerializedName

// ── POST /oauth/device/code ───────────────────────────────────────────────────
data class TraktDeviceCodeResponse(
    @SerializedName("device_code") val deviceCode: String,
    @SerializedName("user_code") val userCode: String,
    @SerializedName("verification_url") val verificationUrl: String,
    @SerializedName("expires_in") val expiresIn: Int,
    val interval: Int,
)
