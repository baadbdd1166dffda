/*
 * Holds the aggregate cast list of a show's details response; cast may be null.
 */
package com.welsaza.tv.data.model

data class TmdbAggregateCredits(
    val cast: List<TmdbAggregateCastMember>?
)
