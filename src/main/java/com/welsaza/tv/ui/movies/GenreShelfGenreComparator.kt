package com.welsaza.tv.ui.movies

import com.welsaza.tv.ui.genre.GenreShelf

import java.util.Locale

/**
 * Orders genre shelves alphabetically by genre name, ignoring letter case (ascending).
 */
internal class GenreShelfGenreComparator : Comparator<GenreShelf> {
    /**
     * Locale.ROOT keeps the order the same whatever the device locale, such as Turkish dotted and
     * dotless I.
     */
    override fun compare(a: GenreShelf, b: GenreShelf): Int =
        compareValues(a.genre.lowercase(Locale.ROOT), b.genre.lowercase(Locale.ROOT))
}
