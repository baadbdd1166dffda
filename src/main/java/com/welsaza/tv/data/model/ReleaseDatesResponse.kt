/*
 * Top-level wrapper holding the results list of per-country release groups.
 */
package com.welsaza.tv.data.model

import com.google.gson.annotations.SerializedName

data class ReleaseDatesResponse(@SerializedName("results") val results: List<ReleaseDateResult>)
