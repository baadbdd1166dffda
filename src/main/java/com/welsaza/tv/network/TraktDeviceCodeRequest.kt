/*
 * Body for requestDeviceCode; Gson writes clientId under the JSON key client_id.
 */
package com.welsaza.tv.network

import com.google.gson.annotations.SerializedName

data class TraktDeviceCodeRequest(
    @SerializedName("client_id") val clientId: String,
)
