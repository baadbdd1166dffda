/*
 * User record whose premium expiry arrives as a string under the JSON key premium_expires_at.
 */
package com.welsaza.tv.network

import com.google.gson.annotations.SerializedName

data class TorboxUser(
    val id: Int,
    val email: String? = null,
    val plan: Int = 0,
    @SerializedName("premium_expires_at") val premiumExpiresAt: String? = null,
)
