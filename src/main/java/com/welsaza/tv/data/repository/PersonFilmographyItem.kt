package com.welsaza.tv.data.repository

import com.welsaza.tv.data.db.models.LogicalMediaItem

/** One filmography row, with the person's role(s) on this title. */
data class PersonFilmographyItem(
    val item: LogicalMediaItem,
    val roles: List<String>
)
