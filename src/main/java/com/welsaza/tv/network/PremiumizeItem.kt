/*
 * Gson model of one item. The annotated fields map snake_case JSON keys, and only id and name are
 * declared non-nullable.
 */
package com.welsaza.tv.network

import com.google.gson.annotations.SerializedName

data class PremiumizeItem(
    val id: String,
    val name: String,
    val size: Long?,
    @SerializedName("created_at") val createdAt: Long?,
    @SerializedName("mime_type") val mimeType: String?,
    val link: String?,
    @SerializedName("stream_link") val streamLink: String?,
    @SerializedName("transcode_status") val transcodeStatus: String? = null
)
