/*
 * Pairs a subtitle id with its attributes, both defaulting when missing.
 */
package com.welsaza.tv.data.model

data class OsSubtitleItem(
    val id: String = "",
    val attributes: OsSubtitleAttributes = OsSubtitleAttributes()
)
