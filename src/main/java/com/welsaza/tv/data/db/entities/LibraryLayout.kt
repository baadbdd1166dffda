/*
 * Enumerates library layouts: grid, list, or carousel.
 */
package com.welsaza.tv.data.db.entities

enum class LibraryLayout { GRID, LIST, CAROUSEL }
