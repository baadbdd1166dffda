/*
 * Returns a callback that forwards the movie's item id to onMovieClick, as MovieClickAction does.
 */
package com.welsaza.tv.ui.collection

import com.welsaza.tv.data.db.models.LogicalMediaItem

private fun SecondaryMovieClickAction(
    movie: LogicalMediaItem,
    onMovieClick: (Long) -> Unit
): () -> Unit {
    return { onMovieClick(movie.item.id) }
}
