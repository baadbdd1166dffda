/*
 * One release entry: certification text and integer type, read from JSON.
 */
package com.welsaza.tv.data.model

import com.google.gson.annotations.SerializedName

data class ReleaseDate(@SerializedName("certification") val certification: String, @SerializedName("type") val type: Int)
