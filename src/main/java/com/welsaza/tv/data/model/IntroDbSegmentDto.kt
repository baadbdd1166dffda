package com.welsaza.tv.data.model

import com.google.gson.annotations.SerializedName

data class IntroDbSegmentDto(
    @SerializedName("start_ms") val startMs: Long,
    @SerializedName("end_ms") val endMs: Long,
    @SerializedName("confidence") val confidence: Float,
    @SerializedName("submission_count") val submissionCount: Int
)
