package com.welsaza.tv.ui.details

/** What kind of item the override panel is targeting. */
enum class OverrideItemType { MOVIE, EPISODE, TV_SHOW }
