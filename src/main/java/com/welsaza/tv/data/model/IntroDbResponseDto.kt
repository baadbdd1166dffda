package com.welsaza.tv.data.model

import com.google.gson.annotations.SerializedName

data class IntroDbResponseDto(
    @SerializedName("imdb_id") val imdbId: String,
    @SerializedName("season") val season: Int,
    @SerializedName("episode") val episode: Int,
    @SerializedName("intro") val intro: IntroDbSegmentDto?,
    @SerializedName("recap") val recap: IntroDbSegmentDto?,
    @SerializedName("outro") val outro: IntroDbSegmentDto?
)
