@file:JvmName("SeasonsViewModelKt")

package com.welsaza.tv.ui.seasons

// Argument keys for navigation
const val ARG_SHOW_ID = "showId"
const val ARG_SHOW_ID_TYPE = "showIdType"
/**
 * Stored under "season", so always use this constant rather than the property name.
 */
const val ARG_INITIAL_SEASON = "season"
