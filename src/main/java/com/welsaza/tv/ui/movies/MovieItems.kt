package com.welsaza.tv.ui.movies

import com.welsaza.tv.data.db.entities.MediaCollectionV2
import com.welsaza.tv.data.db.entities.User
import com.welsaza.tv.data.db.models.LogicalMediaItem
import com.welsaza.tv.data.db.models.scopedToUser
import com.welsaza.tv.util.CertificationMapper

/**
 * Builds the Movies page [MovieLibraryItem] list: scopes the items to the active user
 * (via [scopedToUser]), keeps one entry per item id, and drops movies the user's age
 * restriction does not allow (via [CertificationMapper.isAllowed]).
 *
 * Without [groupCollections] every movie is listed on its own. With it, movies sharing a
 * TMDB collection from [collections] are grouped into one [MovieLibraryItem.Collection]
 * tile when at least two of them remain; all other movies are listed on their own.
 * Either way the result is sorted A–Z by library sort key.
 */
suspend fun movieItems(
    all: List<LogicalMediaItem>,
    collections: List<MediaCollectionV2>,
    groupCollections: Boolean,
    activeUser: User?,
    globalLang: String,
): List<MovieLibraryItem> {
    // No age limit for admins or when there is no active user.
    val avail = if (activeUser != null && !activeUser.isAdmin) {
        activeUser.ageRestrictionLevel
    } else {
        null
    }
    val scoped = all.scopedToUser(activeUser?.id)

    // Keep the first entry for each item id.
    val dedupedById = LinkedHashMap<Long, LogicalMediaItem>()
    for (item in scoped) {
        // putIfAbsent keeps the first occurrence, so the order of scoped decides which duplicate
        // survives, and LinkedHashMap keeps that order.
        dedupedById.putIfAbsent(item.item.id, item)
    }
    // Age filtering runs after dedup and before grouping, so hidden movies never count toward a
    // collection.
    val visible = dedupedById.values
        .filter { CertificationMapper.isAllowed(it.metadata?.certificationCountry, it.metadata?.certification, avail) }

    if (!groupCollections) {
        return visible
            .sortedWith(LogicalMediaItemSortKeyComparator(globalLang))
            .map { MovieLibraryItem.Movie(it) }
    }
    val result = mutableListOf<MovieLibraryItem>()
    val grouped = mutableSetOf<Long>()
    for (col in collections) {
        val members = visible.filter { it.metadata?.tmdbCollectionId == col.tmdbCollectionId }
        // A collection with only one visible member stays a plain movie. If one of two members is
        // hidden, the other is listed on its own.
        if (members.size >= 2) {
            result += MovieLibraryItem.Collection(col, members)
            members.forEach { grouped += it.item.id }
        }
    }
    // Grouped movies appear only inside their collection tile.
    result += visible.filter { it.item.id !in grouped }.map { MovieLibraryItem.Movie(it) }
    // Tiles and movies are sorted together, so a collection lands among the movies by its name.
    return result.sortedWith(MovieLibraryItemSortKeyComparator(globalLang))
}
