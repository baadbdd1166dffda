package com.welsaza.tv.ui.settings

/**
 * A single option, pairing a [value] with the human-readable [label] shown to the user.
 */
data class OptionEntry<T>(val value: T, val label: String)
