/*
 * A closed set of recommendation reasons. Shared cast, director, writer or genre carry the
 * matching name. Same-collection needs no data, so it is a single object.
 */
package com.welsaza.tv.data.repository

/** Why a recommendation was suggested. */
sealed interface RecommendationReason {
    data class SharedCast(val name: String) : RecommendationReason
    data class SharedDirector(val name: String) : RecommendationReason
    data class SharedWriter(val name: String) : RecommendationReason
    data class SharedGenres(val genre: String) : RecommendationReason
    data object SameCollection : RecommendationReason
}
