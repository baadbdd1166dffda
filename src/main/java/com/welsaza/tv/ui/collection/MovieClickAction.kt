/*
 * Returns a callback that passes the movie's item id to onMovieClick.
 */
package com.welsaza.tv.ui.collection

import com.welsaza.tv.data.db.models.LogicalMediaItem

private fun MovieClickAction(
    movie: LogicalMediaItem,
    onMovieClick: (Long) -> Unit
): () -> Unit {
    return { onMovieClick(movie.item.id) }
}
