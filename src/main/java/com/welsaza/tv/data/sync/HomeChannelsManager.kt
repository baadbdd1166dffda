/*
 * Mirrors the signed-in user's continue-watching list onto the Android TV home screen, both as a
 * preview channel and as Watch Next entries. syncContinueWatchingChannel is the entry point. It
 * loads items from the DAO, finds or creates the channel by display name, stores its logo once,
 * deletes and re-inserts every preview program, then reconciles Watch Next against the same list.
 * A collector started in init reruns the sync whenever the signed-in user id changes. Both program
 * kinds share the title, artwork and deep-link helpers, and every provider failure is logged
 * rather than thrown.
 */
package com.welsaza.tv.data.sync

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.util.Log
import androidx.tvprovider.media.tv.Channel
import androidx.tvprovider.media.tv.ChannelLogoUtils
import androidx.tvprovider.media.tv.PreviewProgram
import androidx.tvprovider.media.tv.TvContractCompat
import androidx.tvprovider.media.tv.WatchNextProgram
import com.welsaza.tv.data.db.dao.MediaItemDao
import com.welsaza.tv.data.db.dao.MediaUserStateDao
import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.data.db.models.LogicalMediaItem
import com.welsaza.tv.data.db.models.scopedToUser
import com.welsaza.tv.data.repository.UserSessionRepository
import com.welsaza.tv.di.ApplicationScope
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Singleton scope means one instance per component, so the init collector is launched once and
 * channelLogoStored is shared by every sync.
 */
@Singleton
class HomeChannelsManager @Inject constructor(
    private val context: Context,
    private val mediaItemDao: MediaItemDao,
    private val mediaUserStateDao: MediaUserStateDao,
    private val userSessionRepository: UserSessionRepository,
    @ApplicationScope private val appScope: CoroutineScope
) {
    companion object {
        /**
         * getOrCreateChannel matches existing channels on this display name, so changing it makes
         * the next sync create a second channel instead of reusing the old one.
         */
        private const val CHANNEL_NAME = "Continue watching"
        private const val TAG = "HomeChannelsManager"
    }

    /**
     * Set only after ChannelLogoUtils reports success, so a failed store is retried on the next
     * sync. It is never reset, so once a store succeeds the logo is not written again in this
     * process.
     */
    @Volatile private var channelLogoStored = false

    init {
        // Launch a background consumer to sync when user changes.
        // The first emission (the current user) is skipped.
        appScope.launch {
            userSessionRepository.currentUser
                .filterNotNull()
                .distinctUntilChangedBy { it.id }
                .drop(1)
                .collect { syncContinueWatchingChannel() }
        }
    }

    /**
     * Runs on the IO dispatcher because every step does ContentResolver or DAO work. It returns
     * quietly when there is no user or user id, and it logs and swallows every exception, so
     * callers never see a failure.
     */
    suspend fun syncContinueWatchingChannel(): Unit = withContext(Dispatchers.IO) {
        try {
            val currentUser = userSessionRepository.currentUser.value ?: return@withContext
            val userId = currentUser.id ?: return@withContext
            
            val continueWatchingItems = mediaItemDao.getContinueWatchingWithNextEpisodes(userId, 10, 30000L).scopedToUser(userId)
            Log.d(TAG, "Syncing channel. Found ${continueWatchingItems.size} continue watching items.")
            
            // items feeds the channel and may be replaced by the backfill, while
            // continueWatchingItems stays unchanged for Watch Next.
            var items = continueWatchingItems
            if (items.isEmpty()) {
                // Backfill with recently added items if empty
                Log.d(TAG, "No continue watching items. Backfilling Welsaza channel with latest added.")
                // When there is nothing to continue, the channel shows up to 10 recently added
                // items. Watch Next still receives the empty list, so every existing entry its
                // query returns is removed as stale.
                items = mediaItemDao.getLatestAdded(10)
            }
            
            // -1 is the sentinel for both a failed lookup and a failed insert.
            val channelId = getOrCreateChannel()
            if (channelId == -1L) {
                Log.e(TAG, "Failed to create or find channel.")
                return@withContext
            }
            ensureChannelLogo(channelId)
            // Clearing before inserting keeps the channel an exact mirror of items; without it
            // each sync would append duplicates of the same items.
            clearPrograms(channelId)

            if (items.isNotEmpty()) {
                // The list index becomes the program weight, so the DAO's order carries through to
                // the programs.
                items.forEachIndexed { index, item ->
                    addProgramToChannel(channelId, item, index)
                }
                Log.d(TAG, "Added ${items.size} programs to channel $channelId.")
            }
            // Watch Next only gets the actual continue watching items, not the backfill
            updateWatchNext(continueWatchingItems)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to sync continue watching channel", e)
        }
    }

    /**
     * Scans every channel row for one whose display name equals CHANNEL_NAME and returns the first
     * match's id. If none matches, or the query throws, it inserts a new preview channel. It
     * returns -1 only when that insert throws or yields no URI.
     */
    private fun getOrCreateChannel(): Long {
        var channelId = -1L
        
        // Query existing channels
        try {
            context.contentResolver.query(
                TvContractCompat.Channels.CONTENT_URI,
                arrayOf(TvContractCompat.Channels._ID, TvContractCompat.Channels.COLUMN_DISPLAY_NAME),
                null, null, null
            )?.use { cursor ->
                while (cursor.moveToNext()) {
                    val id = cursor.getLong(0)
                    val name = cursor.getString(1)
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

        // Create new channel if not found
        try {
            Log.d(TAG, "Channel not found, creating new one: $CHANNEL_NAME")
            val primaryInput = Channel.Builder()
                .setType(TvContractCompat.Channels.TYPE_PREVIEW)
                .setDisplayName(CHANNEL_NAME)
                .setAppLinkIntentUri(Uri.parse("welsaza://dashboard"))
                .build()

            val channelUri = context.contentResolver.insert(
                TvContractCompat.Channels.CONTENT_URI,
                primaryInput.toContentValues()
            )
            
            // The insert returns the new channel's URI, whose last path segment is its row id; for
            // example, a URI ending in /42 gives 42.
            channelId = channelUri?.lastPathSegment?.toLong() ?: -1L
            if (channelId != -1L) {
                Log.d(TAG, "Created channel successfully with ID: $channelId. Requesting browsable...")
                // Requested only for a newly created channel; an existing channel is reused as it
                // is.
                TvContractCompat.requestChannelBrowsable(context, channelId)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to create channel", e)
        }
        return channelId
    }

    /**
     * Renders the app icon onto a 256×256 ARGB bitmap because storeChannelLogo takes a Bitmap,
     * while the package manager returns a Drawable that needs bounds before it can draw.
     */
    private fun ensureChannelLogo(channelId: Long) {
        if (channelLogoStored) return
        try {
            val icon = context.packageManager.getApplicationIcon(context.packageName)
            val bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888)
            icon.setBounds(0, 0, bitmap.width, bitmap.height)
            icon.draw(Canvas(bitmap))
            if (ChannelLogoUtils.storeChannelLogo(context, channelId, bitmap)) {
                channelLogoStored = true
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to store channel logo", e)
        }
    }

    private fun clearPrograms(channelId: Long) {
        if (channelId == -1L) return
        try {
            // Deletes every preview program under this channel id, not only the ones written by
            // the last sync.
            val uri = TvContractCompat.buildPreviewProgramsUriForChannel(channelId)
            val deletedCount = context.contentResolver.delete(uri, null, null)
            Log.d(TAG, "Cleared $deletedCount programs from channel $channelId.")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to clear programs", e)
        }
    }

    /**
     * weight is the item's list position. Each insert is wrapped on its own, so a failing item is
     * logged and skipped while the rest of the list is still added.
     */
    private fun addProgramToChannel(channelId: Long, item: LogicalMediaItem, weight: Int) {
        if (channelId == -1L) return

        val metadata = item.metadata
        val mediaItemType = item.item.type
        
        try {
            // Episodes map to TYPE_TV_EPISODE, everything else to TYPE_MOVIE
            val programType = when (mediaItemType) {
                MediaItemType.EPISODE -> TvContractCompat.PreviewProgramColumns.TYPE_TV_EPISODE
                else -> TvContractCompat.PreviewProgramColumns.TYPE_MOVIE
            }
            
            // A null result simply skips setPosterArtUri below.
            val posterArtUri = resolveChannelArtUri(item)

            val programBuilder = PreviewProgram.Builder()
                .setChannelId(channelId)
                .setType(programType)
                .setTitle(buildDisplayTitle(item))

            if (mediaItemType == MediaItemType.EPISODE) {
                // Episodes carry the show-and-code title from buildDisplayTitle plus their own
                // title here; a missing episode title becomes an empty string.
                programBuilder.setEpisodeTitle(metadata?.title ?: "")
                item.item.seasonNumber?.let { programBuilder.setSeasonNumber(it.toString(), it) }
                item.item.episodeNumber?.let { programBuilder.setEpisodeNumber(it.toString(), it) }
            }

            programBuilder.setDescription(metadata?.overview ?: "")
                
            if (posterArtUri != null) {
                programBuilder.setPosterArtUri(posterArtUri)
            }
            
            // internalProviderId holds the media item id, the same key updateWatchNext uses.
            // Weight counts down from 1000: index 0 gives 1000, and index 9 gives 991.
            programBuilder.setIntentUri(createDetailsIntentUri(item.item.id))
                .setInternalProviderId(item.item.id.toString())
                .setWeight(1000 - weight) // Earlier items get a higher weight

            val program = programBuilder.build()

            context.contentResolver.insert(
                TvContractCompat.PreviewPrograms.CONTENT_URI,
                program.toContentValues()
            )
        } catch (e: Exception) {
            Log.e(TAG, "Failed to add program for item ${item.item.id}", e)
        }
    }

    /**
     * Works in two phases. First it maps each existing entry's internal provider id to its row id,
     * and gives up entirely if that query fails. Then it replaces the entries for the given items
     * and deletes the rest.
     */
    private fun updateWatchNext(items: List<LogicalMediaItem>) {
        // Build lookup: internalProviderId -> rowId for existing Watch Next entries
        val existingEntries = mutableMapOf<String, Long>()
        try {
            context.contentResolver.query(
                TvContractCompat.WatchNextPrograms.CONTENT_URI,
                arrayOf(
                    TvContractCompat.WatchNextPrograms._ID,
                    TvContractCompat.WatchNextPrograms.COLUMN_INTERNAL_PROVIDER_ID
                ),
                null, null, null
            )?.use { cursor ->
                while (cursor.moveToNext()) {
                    val rowId = cursor.getLong(0)
                    // Rows without a provider id are left out of the map, so they are neither
                    // replaced nor removed as stale.
                    val providerId = cursor.getString(1) ?: continue
                    existingEntries[providerId] = rowId
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to update Watch Next", e)
            return
        }

        try {
            Log.d(TAG, "Found ${existingEntries.size} existing Watch Next entries.")

            // Track which internal provider IDs are still active
            val activeProviderIds = mutableSetOf<String>()

            for (item in items) {
                val providerId = item.item.id.toString()
                activeProviderIds.add(providerId)

            val metadata = item.metadata
            val userState = item.userState

            val isEpisode = item.item.type == MediaItemType.EPISODE
            val moveminType = if (isEpisode) TvContractCompat.PreviewProgramColumns.TYPE_TV_EPISODE else TvContractCompat.PreviewProgramColumns.TYPE_MOVIE
            val resumePosition = userState?.resumePositionMs ?: 0L
            // A saved resume position above zero marks the item as in progress (CONTINUE).
            // Otherwise it is offered as the next thing to watch (NEXT), such as an upcoming
            // episode.
            val userWatchNextType = if (resumePosition > 0L) {
                TvContractCompat.WatchNextPrograms.WATCH_NEXT_TYPE_CONTINUE
            } else {
                TvContractCompat.WatchNextPrograms.WATCH_NEXT_TYPE_NEXT
            }
            // Progress is reported only for CONTINUE entries; NEXT entries start at 0.
            val lastPlaybackPositionMillis = if (userWatchNextType == TvContractCompat.WatchNextPrograms.WATCH_NEXT_TYPE_CONTINUE) {
                resumePosition.toInt()
            } else {
                0
            }
            val programDurationMillis = if (userWatchNextType == TvContractCompat.WatchNextPrograms.WATCH_NEXT_TYPE_CONTINUE) {
                userState?.durationMs?.toInt() ?: 0
            } else {
                // Use the runtime from the item's or its parent's metadata
                val runtimeMinutes = metadata?.runtimeMinutes ?: item.parentMetadata?.runtimeMinutes
                // Runtime is stored in minutes, so 45 minutes becomes 45 × 60,000 = 2,700,000 ms.
                // With no runtime on the item or its parent, the duration is 0.
                runtimeMinutes?.times(60_000) ?: 0
            }

            val posterArtUri = resolveChannelArtUri(item)
            // Items that were never played get the current time as their engagement timestamp.
            val engagementTimeUtcMillis = userState?.lastPlayedAt ?: System.currentTimeMillis()

            val programBuilder = WatchNextProgram.Builder()
                .setType(moveminType)
                .setWatchNextType(userWatchNextType)
                .setLastEngagementTimeUtcMillis(engagementTimeUtcMillis)
                .setTitle(buildDisplayTitle(item))

            if (isEpisode) {
                programBuilder.setEpisodeTitle(metadata?.title ?: "")
                item.item.seasonNumber?.let { programBuilder.setSeasonNumber(it.toString(), it) }
                item.item.episodeNumber?.let { programBuilder.setEpisodeNumber(it.toString(), it) }
            }
            
            programBuilder.setDescription(metadata?.overview ?: "")

            if (posterArtUri != null) {
                programBuilder.setPosterArtUri(posterArtUri)
            }
            
            programBuilder.setIntentUri(createDetailsIntentUri(item.item.id))
                .setInternalProviderId(providerId)
                .setLastPlaybackPositionMillis(lastPlaybackPositionMillis)
                .setDurationMillis(programDurationMillis)

            val program = programBuilder.build()

            // Delete existing entry for this item, then insert updated one
            val existingRowId = existingEntries[providerId]
            // Delete-then-insert is used instead of an update, so each refreshed entry gets a new
            // row id.
            if (existingRowId != null) {
                context.contentResolver.delete(
                    TvContractCompat.buildWatchNextProgramUri(existingRowId),
                    null, null
                )
            }
            context.contentResolver.insert(
                TvContractCompat.WatchNextPrograms.CONTENT_URI,
                program.toContentValues()
            )
                Log.d(TAG, "Watch Next ${if (existingRowId != null) "updated" else "inserted"} item $providerId (type=$userWatchNextType).")
            }

            // Remove stale entries that are no longer in the active set
            var removedCount = 0
            // Any mapped entry not written in this pass is removed; with an empty items list, this
            // deletes every mapped entry.
            for ((providerId, rowId) in existingEntries) {
                if (providerId !in activeProviderIds) {
                    context.contentResolver.delete(
                        TvContractCompat.buildWatchNextProgramUri(rowId),
                        null, null
                    )
                    removedCount++
                }
            }
                Log.d(TAG, "Watch Next sync complete: ${items.size} active, $removedCount stale removed.")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to update Watch Next", e)
        }
    }

    /**
     * For episodes, the title is the parent (show) title, falling back to the episode's own title
     * and then "Unknown Show". A zero-padded code is appended only when both numbers exist: show
     * "Foo", season 2, episode 5 gives "Foo · S02E05". Other types use their own title or
     * "Unknown".
     */
    private fun buildDisplayTitle(item: LogicalMediaItem): String {
        return when (item.item.type) {
            MediaItemType.EPISODE -> {
                val showTitle = item.parentMetadata?.title
                    ?: item.metadata?.title
                    ?: "Unknown Show"

                val season = item.item.seasonNumber
                val episode = item.item.episodeNumber

                if (season != null && episode != null) {
                    "%s · S%02dE%02d".format(showTitle, season, episode)
                } else {
                    showTitle
                }
            }
            else -> item.metadata?.title ?: "Unknown"
        }
    }

    /**
     * Picks the thumbnail, then the backdrop, then the poster URL as channel artwork.
     * Episodes fall back to their parent's backdrop and poster.
     */
    private fun resolveChannelArtUri(item: LogicalMediaItem): Uri? {
        // Without the item's own metadata no art is returned, even if the parent has a backdrop or
        // poster.
        val metadata = item.metadata ?: return null
        val artUrl = if (item.item.type == MediaItemType.EPISODE) {
            metadata.remoteThumbUrl
                ?: item.parentMetadata?.remoteBackdropUrl
                ?: item.parentMetadata?.remotePosterUrl
        } else {
            metadata.remoteThumbUrl
                ?: metadata.remoteBackdropUrl
                ?: metadata.remotePosterUrl
        }
        // Blank URLs count as missing and yield null.
        return artUrl?.takeIf { it.isNotBlank() }?.let { Uri.parse(it) }
    }

    /**
     * Shared by channel programs and Watch Next entries, so both open the same details route for
     * the item id.
     */
    private fun createDetailsIntentUri(mediaItemId: Long): Uri {
        // Deep link intent to launch our Details screen directly
        return Uri.parse("welsaza://details/$mediaItemId")
    }
}
