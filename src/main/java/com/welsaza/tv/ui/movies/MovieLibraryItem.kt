/*
 * Wraps either a single movie or a collection of movies in one sealed type, so library lists can
 * handle both alike. Each member branches on the subtype: a Movie reads its LogicalMediaItem's
 * metadata and asks the ArtworkResolver for artwork, while a Collection reads fields stored on its
 * MediaCollectionV2 entity.
 */
package com.welsaza.tv.ui.movies

import com.welsaza.tv.data.db.entities.MediaCollectionV2
import com.welsaza.tv.data.db.models.LogicalMediaItem
import com.welsaza.tv.util.ArtworkResolver
import com.welsaza.tv.util.librarySortLetter

sealed class MovieLibraryItem {
  /**
   * A movie with no metadata or no title shows as "Unknown Title".
   */
  val title: String
    get() =
            when (this) {
              is Movie -> item.metadata?.title ?: "Unknown Title"
              is Collection -> entity.name
            }

  data class Movie(val item: LogicalMediaItem) : MovieLibraryItem()

  data class Collection(val entity: MediaCollectionV2, val items: List<LogicalMediaItem>) :
          MovieLibraryItem()

  fun sortLetter(
          globalLanguage: String? = null,
  ): Char? =
          when (this) {
            is Movie -> {
              val metadata = item.metadata
              // The movie's used metadata language wins over its preferred one, and the global
              // language serves only as the fallback.
              librarySortLetter(
                      title = metadata?.title.orEmpty(),
                      originalTitle = metadata?.originalTitle,
                      language = metadata?.usedMetadataLanguage
                              ?: metadata?.preferredMetadataLanguage,
                      fallbackLanguage = globalLanguage,
              )
            }
            is Collection -> {
              // A collection has only its name, so the global language is passed as the main
              // language.
              librarySortLetter(entity.name, language = globalLanguage)
            }
          }

  /**
   * A collection's poster comes straight from its entity; its items are not consulted.
   */
  fun posterUrl(artworkResolver: ArtworkResolver): Any? {
    return when (this) {
      is Movie -> artworkResolver.resolvePoster(item, item.isAvailable)
      is Collection -> entity.remotePosterUrl
    }
  }

  fun backdropUrl(artworkResolver: ArtworkResolver): Any? {
    return when (this) {
      is Movie -> artworkResolver.resolveBackdrop(item, item.isAvailable)
      is Collection -> entity.remoteBackdropUrl
    }
  }
}
