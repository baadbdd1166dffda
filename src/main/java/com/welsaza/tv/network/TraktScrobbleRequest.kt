package com.welsaza.tv.network

import com.google.gson.annotations.SerializedName

/**
 * Either movie, or show with episode. progress is a percentage, 0 to 100. The request is also
 * stored as JSON for a later retry, so it must survive a Gson round trip.
 */
data class TraktScrobbleRequest(
    val movie: TraktScrobbleMovie? = null,
    val show: TraktScrobbleShow? = null,
    val episode: TraktScrobbleEpisode? = null,
    val progress: Float,
    @SerializedName("app_version") val appVersion: String
)
