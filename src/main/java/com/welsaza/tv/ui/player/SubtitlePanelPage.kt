/*
 * The three pages a subtitle panel can show, one value for each.
 */
package com.welsaza.tv.ui.player

enum class SubtitlePanelPage { TRACKS, OS_RESULTS, SETTINGS }
