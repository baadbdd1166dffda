/*
 * A recursive file-tree node decoded from one-letter JSON keys, where entries holds child nodes of
 * the same type.
 */
package com.welsaza.tv.network

import com.google.gson.annotations.SerializedName

data class AlldebridFileNode(
    @SerializedName("n") val name: String? = null,
    @SerializedName("s") val size: Long? = null,
    @SerializedName("l") val link: String? = null,
    @SerializedName("e") val entries: List<AlldebridFileNode>? = null
)
