/*
 * Gson model of a folder list reply. content may be null, which is not the same as an empty list.
 */
package com.welsaza.tv.network

import com.google.gson.annotations.SerializedName

data class PremiumizeFolderListResponse(
    val status: String,
    val content: List<PremiumizeFolderItem>?,
    val name: String? = null,
    @SerializedName("folder_id") val folderId: String? = null,
    @SerializedName("parent_id") val parentId: String? = null,
    val message: String? = null
)
