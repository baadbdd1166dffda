package com.welsaza.tv.ui.player

import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.delay

private suspend fun pauseAndMarkExiting(
    exoPlayer: ExoPlayer,
    isExitingPlayer: MutableState<Boolean>
) {
    // Wait one second, then pause and mark the player as exiting.
    delay(1000L)
    exoPlayer.pause()
    // Set only after pausing; cancelling during the delay leaves both playback and this flag
    // unchanged.
    isExitingPlayer.value = true
}
