/*
 * Describes an account; a missing isPremium reads as false, other missing flags as null.
 */
package com.welsaza.tv.network

import com.google.gson.annotations.SerializedName

data class AlldebridUser(
    val username: String? = null,
    val email: String? = null,
    @SerializedName("isPremium") val isPremium: Boolean = false,
    @SerializedName("premiumUntil") val premiumUntil: Long? = null,
    @SerializedName("isSubscribed") val isSubscribed: Boolean? = null,
    @SerializedName("isTrial") val isTrial: Boolean? = null
)
