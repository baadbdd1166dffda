package com.welsaza.tv.ui.player

import androidx.media3.common.Player
import androidx.media3.common.text.Cue
import androidx.media3.common.text.CueGroup
import androidx.media3.ui.SubtitleView

class SubtitleCueListener internal constructor(private val subtitleView: SubtitleView) : Player.Listener {

    // Places captions near the top of the screen (5% down). Scoped to
    // cue updates (not a loop): re-applied whenever cues change, which covers
    // subtitle on/off and new cue text.
    override fun onCues(cueGroup: CueGroup) {
        // Every cue's own line position is replaced. A fractional line of 0.05 with a start anchor
        // puts the cue's top edge 5% down the view.
        val nudged = cueGroup.cues.map { cue ->
            cue.buildUpon()
                .setLine(0.05f, Cue.LINE_TYPE_FRACTION)
                .setLineAnchor(Cue.ANCHOR_TYPE_START)
                .build()
        }
        // An empty group sets an empty list, which clears the captions.
        subtitleView.setCues(nudged)
    }
}
