/*
 * Shows the curated-by-you refrain as one item of a lazy list.
 */
package com.welsaza.tv.ui.movies

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welsaza.tv.ui.components.CuratedByYouRefrain

/** Curated-by-you refrain item in the Movies genre-carousel list. */
@Composable
internal fun LazyItemScope.MoviesGenreCuratedItem() {
  // The 24 dp top padding sets the refrain apart from the list item drawn above it.
  CuratedByYouRefrain(Modifier.padding(top = 24.dp))
}
