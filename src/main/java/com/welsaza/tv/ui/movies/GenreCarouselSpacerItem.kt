/*
 * Adds a lazy-list item that draws nothing and takes up one dp of height; as a LazyItemScope
 * extension, it can only be called inside a lazy list's item block.
 */
package com.welsaza.tv.ui.movies

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** One-dp spacer item in the Movies genre-carousel list. */
@Composable
internal fun LazyItemScope.MoviesGenreSpacerItem() {
  Spacer(Modifier.height(1.dp))
}
