package com.welsaza.tv.network

import com.google.gson.annotations.SerializedName

// An entry in a folder list response.
data class PremiumizeFolderItem(
    val id: String,
    val name: String,
    val type: String,
    val size: Long? = null,
    @SerializedName("created_at") val createdAt: Long? = null,
    @SerializedName("mime_type") val mimeType: String? = null,
    val link: String? = null,
    @SerializedName("stream_link") val streamLink: String? = null,
    @SerializedName("parent_id") val parentId: String? = null
)
