/*
 * Loads an OpenSubtitles subtitle for the current media item and restarts playback with it added
 * to the existing sidecar subtitles. The file comes from the cache first and is downloaded only on
 * a miss; each download error becomes a user message and ends the call early. With a file in hand,
 * it reads the player position on the main thread, builds a subtitle configuration from a
 * time-shifted copy of the file, and passes the rebuilt media item to selectOpenSubtitleByFileId
 * on the main thread. Finally it marks the matching OpenSubtitles track as selected and saves the
 * subtitle state.
 */
package com.welsaza.tv.ui.player

import android.net.Uri
import android.util.Log
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.exoplayer.ExoPlayer
import com.welsaza.tv.data.db.entities.MediaTrackV2
import com.welsaza.tv.data.model.OsDownloadException
import com.welsaza.tv.data.model.OsLinkExpiredException
import com.welsaza.tv.data.model.OsQuotaExceededException
import com.welsaza.tv.data.model.OsRateLimitedException
import com.welsaza.tv.data.model.OsSubtitleItem
import com.welsaza.tv.data.model.OsUnauthorizedException
import com.welsaza.tv.data.model.SubtitleStyle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val TAG = "PlayerViewModel"

internal suspend fun PlayerViewModel.loadOpenSubtitle(
    osItem: OsSubtitleItem,
    fallbackExt: String,
    fileId: Int,
    dbSidecarTracks: List<MediaTrackV2>,
    style: SubtitleStyle,
    currentMediaUri: String?,
    player: ExoPlayer,
    onOsUriReady: (Uri, OsSubtitleItem) -> Unit,
) {
    // The extension comes from the file entry whose id matches: "movie.srt" gives "srt", while a
    // missing entry, a name without a dot or a blank suffix falls back to fallbackExt.
    val fileInfo = osItem.attributes.files.find { it.fileId == fileId }
    val ext = fileInfo?.fileName
        ?.substringAfterLast('.', "")
        ?.takeIf { it.isNotBlank() }
        ?: fallbackExt

    // The cache is keyed by file id, media item and extension, so the same file saved with another
    // extension counts as a miss.
    var subtitleFile = openSubtitlesRepo.getCachedFile(
        fileId = fileId,
        mediaItemId = mediaItemId,
        ext = ext
    )
    Log.d(TAG, "selectOpenSubtitleByFileId: fileId=$fileId ext=$ext cacheHit=${subtitleFile != null} cachedPath=${subtitleFile?.absolutePath}")

    if (subtitleFile == null) {
        try {
            subtitleFile = openSubtitlesRepo.downloadSubtitle(
                fileId = fileId,
                mediaItemId = mediaItemId
            )
            Log.d(TAG, "selectOpenSubtitleByFileId: downloaded subtitle to ${subtitleFile?.absolutePath} (size=${subtitleFile?.length()})")
        } catch (e: OsQuotaExceededException) {
            // The reset time is built from whichever parts are present, for example 3 hours and 20
            // minutes give "3h20min"; with neither part, the message has no renewal sentence.
            val parts = mutableListOf<String>()
            e.resetHours?.let { parts += "${it}h" }
            e.resetMinutes?.let { parts += "${it}min" }
            val renewal = parts.joinToString("")
            val message = if (renewal.isNotEmpty()) {
                "You have downloaded your allowed 5 subtitles for 24h. Your quota will be renewed in $renewal"
            } else {
                "You have downloaded your allowed 5 subtitles for 24h."
            }
            _userMessage.emit(message)
            return
        } catch (e: OsUnauthorizedException) {
            Log.e(TAG, "downloadSubtitle unauthorized", e)
            _userMessage.emit("OpenSubtitles authentication failed. Please contact support.")
            return
        } catch (e: OsRateLimitedException) {
            Log.e(TAG, "downloadSubtitle rate limited", e)
            _userMessage.emit("OpenSubtitles rate limit reached. Try again shortly.")
            return
        } catch (e: OsLinkExpiredException) {
            Log.e(TAG, "downloadSubtitle link expired", e)
            _userMessage.emit("Subtitle link expired, please retry.")
            return
        } catch (e: OsDownloadException) {
            // Only the exact message "server_unavailable" gets the friendlier text; any other
            // message is shown inside the generic text.
            val message = if (e.message == "server_unavailable") {
                "OpenSubtitles is temporarily unavailable. Try again in a moment."
            } else {
                "Could not download subtitle (${e.message})."
            }
            _userMessage.emit(message)
            return
        }
    }

    // The download can return null without throwing, so this guard handles both a failed download
    // and a missing file.
    if (subtitleFile == null) {
        Log.w(TAG, "selectOpenSubtitleByFileId: subtitle file is null, aborting")
        _userMessage.emit("Failed to download subtitle.")
        return
    }

    // ExoPlayer is accessed from its application thread, so the position is read there and used to
    // resume after the restart.
    val position = withContext(Dispatchers.Main) { player.currentPosition }

    val sidecarConfigs = buildSidecarConfigs(dbSidecarTracks)

    // Any extension other than vtt, ass or ssa, including a fallback one, is treated as SubRip.
    val mimeType = when (ext.lowercase()) {
        "vtt" -> MimeTypes.TEXT_VTT
        "ass", "ssa" -> MimeTypes.TEXT_SSA
        else -> MimeTypes.APPLICATION_SUBRIP
    }

    // The player shows the copy shifted by the style's offset, while the unshifted file's URI is
    // still handed on through selectOpenSubtitleByFileId.
    val originalUri = Uri.fromFile(subtitleFile)
    val offsetFile = createOffsetSubtitleFile(subtitleFile, style.offsetMs)
    val displayUri = Uri.fromFile(offsetFile)

    val osSubtitleConfig = MediaItem.SubtitleConfiguration.Builder(displayUri)
        .setMimeType(mimeType)
        .setLanguage(osItem.attributes.language)
        .setLabel(osItem.attributes.release ?: osItem.attributes.language)
        .setId("os:$fileId")
        .setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
        .build()

    // Sidecar tracks come first and the OpenSubtitles track is appended, so the rebuilt item keeps
    // every earlier subtitle.
    val allConfigs = sidecarConfigs + osSubtitleConfig
    val restartItem = MediaItem.Builder()
        .setUri(currentMediaUri)
        .setSubtitleConfigurations(allConfigs)
        .build()

    withContext(Dispatchers.Main) {
        selectOpenSubtitleByFileId(
            exoPlayer = player,
            fileId = fileId,
            osUri = displayUri,
            position = position,
            osItem = restartItem,
            onSubtitleReady = onOsUriReady,
            originalUri = originalUri,
            sub = osItem,
        )
    }

    // OpenSubtitles tracks use group indices offset by 2000 from the file id
    val restartedGroupIndex = fileId + 2000
    // Exactly the entries whose group index matches become selected and all others are cleared;
    // for example, fileId 42 selects group index 2042.
    _openSubtitlesTracks.value = _openSubtitlesTracks.value.map {
        it.copy(isSelected = it.groupIndex == restartedGroupIndex)
    }
    // The key joins file id, language and extension, for example "os:42:en:srt"; a blank file
    // extension falls back to ext.
    saveSubtitleState(enabled = true, key = "os:$fileId:${osItem.attributes.language}:${subtitleFile.extension.ifBlank { ext }}")
}
