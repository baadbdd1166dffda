/*
 * Immutable description of one subtitle choice, located by group and track index, with its source,
 * format and forced or SDH flags for display.
 */
package com.welsaza.tv.ui.player

import com.welsaza.tv.data.db.entities.SubtitleFormat
import com.welsaza.tv.data.db.entities.TrackSource

data class SubtitleTrack(
    val groupIndex: Int,
    val trackIndex: Int,
    val language: String?,
    val label: String?,
    val isSelected: Boolean,
    val source: TrackSource = TrackSource.INTERNAL,
    val filename: String? = null,
    val subtitleFormat: SubtitleFormat? = null,
    val isForced: Boolean = false,
    val isSdh: Boolean = false,
) {
    /**
     * False only for PGS and VOBSUB; a null format still counts as stylable.
     */
    val isStylable: Boolean
        get() = subtitleFormat != SubtitleFormat.PGS &&
                subtitleFormat != SubtitleFormat.VOBSUB
}
