/*
 * Enumerates where a collection comes from: TMDB or the user.
 */
package com.welsaza.tv.data.db.entities

enum class CollectionSource { TMDB, USER }
