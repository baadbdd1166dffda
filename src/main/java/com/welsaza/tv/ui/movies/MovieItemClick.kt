/*
 * Has the same logic as GridMovieItemClick. It sets pendingFocusRestore on the view model, then
 * sends a movie's id or a collection's id to its callback.
 */
package com.welsaza.tv.ui.movies

private class MovieItemClick(
    private val moviesViewModel: MoviesViewModel,
    private val item: MovieLibraryItem,
    private val onMovieClick: (Long) -> Unit,
    private val onCollectionClick: (Long) -> Unit
) : () -> Unit {
    override fun invoke() {
        moviesViewModel.pendingFocusRestore = true
        when (item) {
            is MovieLibraryItem.Movie -> onMovieClick(item.item.item.id)
            is MovieLibraryItem.Collection -> onCollectionClick(item.entity.id)
        }
    }
}
