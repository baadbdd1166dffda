package com.welsaza.tv.data.db.entities

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * A media track — video, audio, or subtitle.
 *
 * `groupIndex` + `trackIndex` locate the track within its group, so a stored
 * track can be resolved back to the original (group, trackIndex).
 *
 * `url` holds the per-track URL; `sidecarFilename` names a sidecar file for the
 * track, when there is one.
 */
@Entity(
    tableName = "media_tracks_v2",
    primaryKeys = ["mediaFileId", "groupIndex", "trackIndex"],
    foreignKeys = [
        ForeignKey(
            entity = MediaFile::class,
            parentColumns = ["id"],
            childColumns = ["mediaFileId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [Index("mediaFileId")]
)
data class MediaTrackV2(
    val mediaFileId: Long,
    /** Group index. */
    val groupIndex: Int,
    /** Format index within the Group. */
    val trackIndex: Int,
    val kind: TrackKind,

    // ── Common identity ─────────────────────────────────────────────────
    val language: String? = null,
    val label: String? = null,
    val format: String? = null,

    // ── Codec ───────────────────────────────────────────────────────────
    val videoCodec: VideoCodec? = null,
    val audioCodec: AudioCodec? = null,
    val subtitleFormat: SubtitleFormat? = null,

    // ── Video fields ────────────────────────────────────────────────────
    val videoWidth: Int? = null,
    val videoHeight: Int? = null,
    val videoBitrate: Long? = null,
    val videoFrameRate: Float? = null,
    val videoHdrType: VideoHdrType? = null,
    val videoProfile: String? = null,

    // ── Audio fields ────────────────────────────────────────────────────
    val audioChannels: Int? = null,
    val audioChannelsLayout: String? = null,
    val audioProfile: String? = null,
    val audioBitrate: Int? = null,
    val audioIsAtmos: Boolean = false,
    val audioIsDtsX: Boolean = false,

    // ── Subtitle fields ─────────────────────────────────────────────────
    val subtitleIsForced: Boolean = false,
    val subtitleIsDefault: Boolean = false,
    val subtitleIsSdh: Boolean = false,

    // ── Origin + sidecar resolution ─────────────────────────────────────
    val source: TrackSource,
    /** Per-track URL; null when not set. */
    val url: String? = null,
    /** Sidecar filename for the track; null otherwise. */
    val sidecarFilename: String? = null,
    val isDefault: Boolean = false,
)
