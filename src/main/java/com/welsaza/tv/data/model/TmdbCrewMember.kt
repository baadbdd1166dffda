/*
 * A credited crew member; Gson maps profile_path to profilePath and the other fields by name.
 */
package com.welsaza.tv.data.model

import com.google.gson.annotations.SerializedName

data class TmdbCrewMember(
    val id: Int,
    val name: String?,
    val job: String?,
    @SerializedName("profile_path") val profilePath: String?
)
