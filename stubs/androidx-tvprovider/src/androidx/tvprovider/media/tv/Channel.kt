// Stand-in for androidx.tvprovider (not served by any registry here): a channel row, built
// into the ContentValues of android.media.tv.TvContract.Channels.
package androidx.tvprovider.media.tv

import android.content.ContentValues
import android.media.tv.TvContract
import android.net.Uri

class Channel private constructor(private val values: ContentValues) {
    fun toContentValues(): ContentValues = ContentValues(values)

    class Builder {
        private val values = ContentValues()

        fun setType(type: String) = apply { values.put(TvContract.Channels.COLUMN_TYPE, type) }
        fun setDisplayName(displayName: String) = apply { values.put(TvContract.Channels.COLUMN_DISPLAY_NAME, displayName) }
        fun setAppLinkIntentUri(uri: Uri) = apply { values.put(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI, uri.toString()) }
        fun build() = Channel(values)
    }
}
