/*
 * Publishes a "Continue watching" preview channel and one Watch Next entry to the Android TV home
 * screen, using rows from the media metadata DAO. syncContinueWatchingChannel drives every step.
 * It reads the continue-watching items, falling back to the 10 latest added. It then finds or
 * creates the channel by display name, deletes all of that channel's preview programs and inserts
 * one program per item. Last, it replaces all Watch Next rows with the top continue-watching item.
 * Each helper catches and logs its own exceptions instead of throwing, and -1 stands for "no
 * channel id" throughout.
 */
package com.welsaza.tv.data

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.BaseColumns
import android.util.Log

import androidx.tvprovider.media.tv.Channel
import androidx.tvprovider.media.tv.ChannelLogoUtils
import androidx.tvprovider.media.tv.PreviewProgram
import androidx.tvprovider.media.tv.TvContractCompat
import androidx.tvprovider.media.tv.WatchNextProgram

import com.welsaza.tv.data.db.MediaMetadataDao
import com.welsaza.tv.data.db.MediaMetadataEntity
import com.welsaza.tv.data.db.MediaType

import java.nio.charset.StandardCharsets

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class HomeChannelsManager @Inject constructor(
    private val context: Context,
    private val mediaMetadataDao: MediaMetadataDao
) {

    /**
     * The work runs on Dispatchers.IO, and any exception that escapes the steps is logged, not
     * rethrown, so callers never see a failure.
     */
    suspend fun syncContinueWatchingChannel(): Unit = withContext(Dispatchers.IO) {
        try {
            // Get items for the channel
            var items = mediaMetadataDao.getContinueWatching()
            
            Log.d(TAG, "Syncing channel. Found ${items.size} continue watching items.")

            // Fallback: If empty, show latest added movies (up to 10)
            if (items.isEmpty()) {
                Log.d(TAG, "No continue watching items. Backfilling with latest added.")
                items = mediaMetadataDao.getLatestAdded(10)
            }

            val channelId = getOrCreateChannel()
            
            // A -1 id means both the lookup and the insert failed; returning here leaves the old
            // programs and the Watch Next rows untouched.
            if (channelId == -1L) {
                Log.e(TAG, "Failed to create or find channel.")
                return@withContext
            }

            // Clear existing programs for this channel
            clearPrograms(channelId)

            // Add new programs
            if (items.isNotEmpty()) {
                // Each item's list index is passed as its weight, so the order the DAO returns
                // becomes the order shown on the channel.
                items.forEachIndexed { index, item ->
                    addProgramToChannel(channelId, item, index)
                }
                Log.d(TAG, "Added ${items.size} programs to channel $channelId.")
            }

            // Also update Watch Next for the top item
            val latestContinueWatching = mediaMetadataDao.getContinueWatching().firstOrNull()
            updateWatchNext(latestContinueWatching)

        } catch (e: Exception) {
            Log.e(TAG, "Failed to sync continue watching channel", e)
        }
    }

    /**
     * Scans the channel rows and takes the first whose display name equals CHANNEL_NAME. A failed
     * query is only logged, so control falls through to creating a new channel.
     */
    private fun getOrCreateChannel(): Long {
        var channelId: Long = -1L

        // Query to find existing channel
        try {
            val cursor: Cursor? = context.contentResolver.query(
                TvContractCompat.Channels.CONTENT_URI,
                arrayOf(BaseColumns._ID, TvContractCompat.Channels.COLUMN_DISPLAY_NAME),
                null,
                null,
                null
            )

            // The cursor may be null; use closes it even when the loop exits through break.
            cursor?.use {
                while (it.moveToNext()) {
                    val id = it.getLong(0)
                    val name = it.getString(1)
                    if (name == CHANNEL_NAME) {
                        channelId = id
                        break
                    }
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error querying channels", e)
        }

        if (channelId != -1L) {
            Log.d(TAG, "Found existing channel with ID: $channelId")
            return channelId
        }

        // If not found, create it
        return try {
            Log.d(TAG, "Channel not found, creating new one: $CHANNEL_NAME")
            val builder = Channel.Builder()
                .setType(TvContractCompat.Channels.TYPE_PREVIEW)
                .setDisplayName(CHANNEL_NAME)
                .setAppLinkIntentUri(Uri.parse("welsaza://dashboard"))
            
            val uri = context.contentResolver.insert(
                TvContractCompat.Channels.CONTENT_URI,
                builder.build().toContentValues()
            )
            
            // The new row id is the last path segment of the returned URI, and a null URI gives
            // -1. If toLong throws on that segment, the outer catch also returns -1.
            val newId = uri?.lastPathSegment?.toLong() ?: -1L
            
            // Make channel browsable and set logo
            if (newId != -1L) {
                Log.d(TAG, "Created channel successfully with ID: $newId. Requesting browsable...")
                // Browsable is requested only right after creation, never for a channel that was
                // found by name.
                TvContractCompat.requestChannelBrowsable(context, newId)
                
                // A logo failure is caught on its own, so the new channel id is still returned.
                try {
                    val bitmap = android.graphics.BitmapFactory.decodeResource(context.resources, com.welsaza.tv.R.mipmap.ic_launcher)
                    if (bitmap != null) {
                        ChannelLogoUtils.storeChannelLogo(context, newId, bitmap)
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to store channel logo", e)
                }
            }
            
            newId
        } catch (e: Exception) {
            Log.e(TAG, "Failed to create channel", e)
            -1L
        }
    }

    private fun clearPrograms(channelId: Long) {
        if (channelId == -1L) return
        try {
            // The per-channel preview-programs URI limits the delete to this channel's programs;
            // the returned row count is only logged.
            val uri = TvContractCompat.buildPreviewProgramsUriForChannel(channelId)
            // Delete all programs associated with this channel
            val rows = context.contentResolver.delete(uri, null, null)
            Log.d(TAG, "Cleared $rows programs from channel $channelId.")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to clear programs", e)
        }
    }

    /**
     * The weight is 1000 minus the index, so item 0 gets 1000, item 1 gets 999 and item 9 gets
     * 991.
     */
    private fun addProgramToChannel(channelId: Long, item: MediaMetadataEntity, weight: Int) {
        if (channelId == -1L) return
        try {
            val builder = PreviewProgram.Builder()
                .setChannelId(channelId)
                .setType(TvContractCompat.PreviewProgramColumns.TYPE_MOVIE) // Treat everything as movie/video
                .setTitle(item.title ?: item.filename)
                .setDescription(item.overview ?: "")
                .setPosterArtUri(Uri.parse(item.posterUrl ?: ""))
                .setIntentUri(createPlayerIntentUri(item))
                .setInternalProviderId(item.pathLower)
                .setWeight(1000 - weight) // Higher weight = higher priority (descending order)

            // If one insert fails it is logged and skipped, and the remaining items are still
            // added.
            context.contentResolver.insert(
                TvContractCompat.PreviewPrograms.CONTENT_URI,
                builder.build().toContentValues()
            )
        } catch (e: Exception) {
            Log.e(TAG, "Failed to add program for ${item.filename}", e)
        }
    }

    /**
     * Deletes every Watch Next row the query returns, one at a time, and then inserts a row for
     * item. If the clearing step throws, nothing is inserted, and a null item leaves Watch Next
     * empty.
     */
    private fun updateWatchNext(item: MediaMetadataEntity?) {
        // Clear existing watch next entries
        try {
             val cursor = context.contentResolver.query(
                TvContractCompat.WatchNextPrograms.CONTENT_URI,
                arrayOf(BaseColumns._ID),
                null,
                null,
                null
             )
             
             var deletedCount = 0
             cursor?.use {
                 while(it.moveToNext()) {
                     val id = it.getLong(0)
                     val uri = TvContractCompat.buildWatchNextProgramUri(id)
                     context.contentResolver.delete(uri, null, null)
                     deletedCount++
                 }
             }
             Log.d(TAG, "Cleared $deletedCount old Watch Next entries.")

        } catch (e: Exception) {
            Log.e(TAG, "Failed to update Watch Next", e)
            return
        }

        if (item == null) {
            return
        }

        try {
            val builder = WatchNextProgram.Builder()
                .setType(if (item.type == MediaType.episode) TvContractCompat.PreviewProgramColumns.TYPE_TV_EPISODE else TvContractCompat.PreviewProgramColumns.TYPE_MOVIE)
                .setWatchNextType(TvContractCompat.WatchNextPrograms.WATCH_NEXT_TYPE_CONTINUE)
                .setLastEngagementTimeUtcMillis(item.lastPlayedMillis ?: System.currentTimeMillis())
                .setTitle(item.title ?: item.filename)
                .setDescription(item.overview ?: "")
                .setPosterArtUri(Uri.parse(item.posterUrl ?: ""))
                .setIntentUri(createPlayerIntentUri(item))
                .setInternalProviderId(item.pathLower)
                .setLastPlaybackPositionMillis(item.resumePositionMs?.toInt() ?: 0)
                .setDurationMillis(item.durationMs?.toInt() ?: 0)

            context.contentResolver.insert(
                TvContractCompat.WatchNextPrograms.CONTENT_URI,
                builder.build().toContentValues()
            )
            Log.d(TAG, "Updated Watch Next for: ${item.filename}")
        } catch (e: Exception) {
             Log.e(TAG, "Failed to update Watch Next", e)
        }
    }

    private fun createPlayerIntentUri(item: MediaMetadataEntity): Uri {
         return Uri.parse("welsaza://player?path=" + java.net.URLEncoder.encode(item.pathLower, StandardCharsets.UTF_8.name()))
    }

    companion object {
        private const val TAG = "HomeChannelsManager"
        /**
         * The same name is used both to find the existing channel and to create a new one, so
         * changing it makes the next sync create a second channel.
         */
        private const val CHANNEL_NAME = "Continue watching"
    }
}
