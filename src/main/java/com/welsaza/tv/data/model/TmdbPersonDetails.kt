package com.welsaza.tv.data.model

import com.google.gson.annotations.SerializedName

/**
 * combinedCredits is only present when asked for with append_to_response.
 */
data class TmdbPersonDetails(
    val id: Int,
    val name: String?,
    @SerializedName("profile_path") val profilePath: String?,
    val birthday: String?,
    val deathday: String?,
    @SerializedName("known_for_department") val knownForDepartment: String?,
    @SerializedName("place_of_birth") val placeOfBirth: String?,
    @SerializedName("combined_credits") val combinedCredits: TmdbCombinedCredits?
)
