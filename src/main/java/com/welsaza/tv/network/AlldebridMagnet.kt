/*
 * Status record for one magnet from getMagnets; only id is required, the rest may be missing.
 */
package com.welsaza.tv.network

import com.google.gson.annotations.SerializedName

data class AlldebridMagnet(
    val id: Long,
    val filename: String? = null,
    val size: Long = 0,
    val hash: String? = null,
    val status: String? = null,
    val statusCode: Int? = null,
    @SerializedName("uploadDate") val uploadDate: Long? = null,
    @SerializedName("completionDate") val completionDate: Long? = null
)
