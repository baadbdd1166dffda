// Stand-in for androidx.tvprovider (not served by any registry here): a Watch Next row, built
// into the ContentValues of android.media.tv.TvContract.WatchNextPrograms.
package androidx.tvprovider.media.tv

import android.content.ContentValues
import android.media.tv.TvContract.WatchNextPrograms
import android.net.Uri

class WatchNextProgram private constructor(private val values: ContentValues) {
    fun toContentValues(): ContentValues = ContentValues(values)

    /**
     * Only these setters exist in this stub, whereas the androidx builder also inherits others,
     * such as setPreviewVideoUri, so columns outside this list can't be set through it.
     */
    class Builder {
        private val values = ContentValues()

        fun setType(type: Int) = apply { values.put(WatchNextPrograms.COLUMN_TYPE, type) }
        fun setWatchNextType(type: Int) = apply { values.put(WatchNextPrograms.COLUMN_WATCH_NEXT_TYPE, type) }
        fun setLastEngagementTimeUtcMillis(millis: Long) = apply { values.put(WatchNextPrograms.COLUMN_LAST_ENGAGEMENT_TIME_UTC_MILLIS, millis) }
        fun setTitle(title: String) = apply { values.put(WatchNextPrograms.COLUMN_TITLE, title) }
        fun setEpisodeTitle(title: String) = apply { values.put(WatchNextPrograms.COLUMN_EPISODE_TITLE, title) }
        // As in androidx on API 24 and later, the display number is stored; the numeric one is not.
        fun setSeasonNumber(display: String, number: Int) = apply { values.put(WatchNextPrograms.COLUMN_SEASON_DISPLAY_NUMBER, display) }
        fun setEpisodeNumber(display: String, number: Int) = apply { values.put(WatchNextPrograms.COLUMN_EPISODE_DISPLAY_NUMBER, display) }
        fun setDescription(description: String) = apply { values.put(WatchNextPrograms.COLUMN_SHORT_DESCRIPTION, description) }
        fun setPosterArtUri(uri: Uri) = apply { values.put(WatchNextPrograms.COLUMN_POSTER_ART_URI, uri.toString()) }
        fun setIntentUri(uri: Uri) = apply { values.put(WatchNextPrograms.COLUMN_INTENT_URI, uri.toString()) }
        fun setInternalProviderId(id: String) = apply { values.put(WatchNextPrograms.COLUMN_INTERNAL_PROVIDER_ID, id) }
        fun setLastPlaybackPositionMillis(millis: Int) = apply { values.put(WatchNextPrograms.COLUMN_LAST_PLAYBACK_POSITION_MILLIS, millis) }
        fun setDurationMillis(millis: Int) = apply { values.put(WatchNextPrograms.COLUMN_DURATION_MILLIS, millis) }
        fun build() = WatchNextProgram(values)
    }
}
