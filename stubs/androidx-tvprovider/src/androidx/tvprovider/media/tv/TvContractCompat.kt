// Stand-in for androidx.tvprovider (not served by any registry here): the part of
// TvContractCompat that HomeChannelsManager uses, mapped onto android.media.tv.TvContract.
package androidx.tvprovider.media.tv

import android.content.Context
import android.media.tv.TvContract
import android.net.Uri

object TvContractCompat {
    object Channels {
        val CONTENT_URI: Uri = TvContract.Channels.CONTENT_URI
        const val _ID = TvContract.Channels._ID
        const val COLUMN_DISPLAY_NAME = TvContract.Channels.COLUMN_DISPLAY_NAME
        const val TYPE_PREVIEW = TvContract.Channels.TYPE_PREVIEW
    }

    object PreviewProgramColumns {
        const val TYPE_MOVIE = TvContract.PreviewPrograms.TYPE_MOVIE
        const val TYPE_TV_EPISODE = TvContract.PreviewPrograms.TYPE_TV_EPISODE
    }

    object PreviewPrograms {
        val CONTENT_URI: Uri = TvContract.PreviewPrograms.CONTENT_URI
    }

    object WatchNextPrograms {
        val CONTENT_URI: Uri = TvContract.WatchNextPrograms.CONTENT_URI
        const val _ID = TvContract.WatchNextPrograms._ID
        const val COLUMN_INTERNAL_PROVIDER_ID = TvContract.WatchNextPrograms.COLUMN_INTERNAL_PROVIDER_ID
        const val WATCH_NEXT_TYPE_CONTINUE = TvContract.WatchNextPrograms.WATCH_NEXT_TYPE_CONTINUE
        const val WATCH_NEXT_TYPE_NEXT = TvContract.WatchNextPrograms.WATCH_NEXT_TYPE_NEXT
    }

    fun buildPreviewProgramsUriForChannel(channelId: Long): Uri =
        TvContract.buildPreviewProgramsUriForChannel(channelId)

    fun buildWatchNextProgramUri(watchNextProgramId: Long): Uri =
        TvContract.buildWatchNextProgramUri(watchNextProgramId)

    /**
     * Calls the platform method with no API level check; androidx's TvContractCompat makes the
     * call only from API 26, where TvContract.requestChannelBrowsable first exists, and does
     * nothing below that level.
     */
    fun requestChannelBrowsable(context: Context, channelId: Long) =
        TvContract.requestChannelBrowsable(context, channelId)
}
