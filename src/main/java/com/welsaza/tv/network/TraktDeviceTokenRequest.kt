package com.welsaza.tv.network

import com.google.gson.annotations.SerializedName

// ── POST /oauth/device/token ──────────────────────────────────────────────────
data class TraktDeviceTokenRequest(
    val code: String,
    @SerializedName("client_id") val clientId: String,
    @SerializedName("client_secret") val clientSecret: String,
)
