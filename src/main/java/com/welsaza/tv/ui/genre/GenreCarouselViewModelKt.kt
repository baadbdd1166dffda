@file:JvmName("GenreCarouselViewModelKt")

package com.welsaza.tv.ui.genre

/** Minimum number of items a genre shelf needs. */
internal const val GENRE_SHELF_MIN_ITEMS = 5

/** Minimum library size for the genre carousel. */
internal const val CAROUSEL_MIN_LIBRARY_SIZE = 30

/** Maximum number of items on the Continue-watching shelf. */
internal const val CONTINUE_WATCHING_SHELF_LIMIT = 20

/**
 * Fixed text in code, so this label does not follow the device language.
 */
internal const val CONTINUE_WATCHING_SHELF_LABEL = "Continue watching"
