package com.welsaza.tv.ui.details

/**
 * Screen-level UI state for the details screen.
 *
 * @property isLoading Whether the screen is still loading the media item details.
 * @property isRefreshingTracks Whether tracks are being refreshed.
 * @property isPlayLoading Whether playback is being prepared after a Play press.
 * @property isResettingMetadata Whether metadata is being reset.
 */
data class DetailsUiState(
    val isLoading: Boolean = true,
    val isRefreshingTracks: Boolean = false,
    val isPlayLoading: Boolean = false,
    val isResettingMetadata: Boolean = false,
    val error: String? = null
)
