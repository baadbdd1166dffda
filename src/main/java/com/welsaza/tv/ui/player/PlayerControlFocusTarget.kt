package com.welsaza.tv.ui.player

/**
 * The control button that gets focus back when a panel closes; NONE means no focus move is
 * pending.
 */
enum class PlayerControlFocusTarget { NONE, PLAY_PAUSE, AUDIO, SUBTITLES, ASPECT_RATIO }
