/*
 * Wraps the file id, media URL, video title and force flag in a TrackExtractionRequest and sends
 * it on the repository's trackExtractionChannel, suspending while the channel cannot take it.
 */
package com.welsaza.tv.data.repository

import android.util.Log

import com.welsaza.tv.data.model.TrackExtractionRequest

internal suspend fun MediaTrackRepository.sendTrackExtractionRequest(
    mediaFileId: Long,
    mediaUrl: String,
    videoTitle: String,
    force: Boolean
) {
    Log.d("MediaTrackRepositoryV2", "Enqueuing track extraction for file: $mediaFileId")
    val request = TrackExtractionRequest(mediaFileId, mediaUrl, videoTitle, force)
    trackExtractionChannel.send(request)
}
