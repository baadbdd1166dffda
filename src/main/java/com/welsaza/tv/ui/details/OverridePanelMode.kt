package com.welsaza.tv.ui.details

/**
 * The active panel mode. Driving this from a sealed class means exactly
 * one of the two flows is active at any moment.
 */
sealed class OverridePanelMode {
    /**
     * As a data object, toString gives the plain name rather than a hashed one.
     */
    data object EpisodePicker : OverridePanelMode()
    data object Search : OverridePanelMode()
}
