package com.welsaza.tv.ui.player

/**
 * The side panel open over the player; NONE when no panel is open.
 */
enum class Panel { NONE, AUDIO, SUBTITLES, ASPECT_RATIO }
