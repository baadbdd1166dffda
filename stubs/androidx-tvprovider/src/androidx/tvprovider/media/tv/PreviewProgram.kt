// Stand-in for androidx.tvprovider (not served by any registry here): a preview program row,
// built into the ContentValues of android.media.tv.TvContract.PreviewPrograms.
package androidx.tvprovider.media.tv

import android.content.ContentValues
import android.media.tv.TvContract.PreviewPrograms
import android.net.Uri

class PreviewProgram private constructor(private val values: ContentValues) {
    fun toContentValues(): ContentValues = ContentValues(values)

    class Builder {
        private val values = ContentValues()

        fun setChannelId(channelId: Long) = apply { values.put(PreviewPrograms.COLUMN_CHANNEL_ID, channelId) }
        fun setWeight(weight: Int) = apply { values.put(PreviewPrograms.COLUMN_WEIGHT, weight) }
        fun setType(type: Int) = apply { values.put(PreviewPrograms.COLUMN_TYPE, type) }
        fun setTitle(title: String) = apply { values.put(PreviewPrograms.COLUMN_TITLE, title) }
        fun setEpisodeTitle(title: String) = apply { values.put(PreviewPrograms.COLUMN_EPISODE_TITLE, title) }
        // As in androidx on API 24 and later, the display number is stored; the numeric one is not.
        fun setSeasonNumber(display: String, number: Int) = apply { values.put(PreviewPrograms.COLUMN_SEASON_DISPLAY_NUMBER, display) }
        fun setEpisodeNumber(display: String, number: Int) = apply { values.put(PreviewPrograms.COLUMN_EPISODE_DISPLAY_NUMBER, display) }
        fun setDescription(description: String) = apply { values.put(PreviewPrograms.COLUMN_SHORT_DESCRIPTION, description) }
        fun setPosterArtUri(uri: Uri) = apply { values.put(PreviewPrograms.COLUMN_POSTER_ART_URI, uri.toString()) }
        fun setIntentUri(uri: Uri) = apply { values.put(PreviewPrograms.COLUMN_INTENT_URI, uri.toString()) }
        fun setInternalProviderId(id: String) = apply { values.put(PreviewPrograms.COLUMN_INTERNAL_PROVIDER_ID, id) }
        fun build() = PreviewProgram(values)
    }
}

