package com.welsaza.tv.ui.genre

import com.welsaza.tv.data.db.models.LogicalMediaItem

/** A genre label with the items shown on its shelf. */
data class GenreShelf(val genre: String, val items: List<LogicalMediaItem>)
