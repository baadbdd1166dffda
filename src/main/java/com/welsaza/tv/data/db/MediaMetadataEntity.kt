/*
 * Holds one immutable record per media file, combining file identity and timestamps, metadata and
 * artwork links, playback progress, and visibility flags.
 */
package com.welsaza.tv.data.db

/**
 * Only pathLower, filename and source must be supplied; every other field has a default, mostly
 * null. The non-null defaults mark a fresh record as unplayed (playCount 0), not a favourite,
 * available, not hidden, and with tmdbIdSource AUTO. All properties are val, so changing a record
 * means calling copy, which returns a new instance.
 */
data class MediaMetadataEntity(
    val pathLower: String,
    val packName: String? = null,
    val filename: String,
    val source: MediaSource,
    val createdAt: Long? = null,
    val modifiedAt: Long? = null,
    val type: MediaType? = null,
    val tmdbId: Int? = null,
    val tmdbIdSource: TmdbIdSource = TmdbIdSource.AUTO,
    val episodeTmdbId: Int? = null,
    val tmdbCollectionId: Int? = null,


    val title: String? = null,
    val showTitle: String? = null,
    val releaseYear: Int? = null,
    val episodeAirDate: String? = null,
    val seasonNumber: Int? = null,
    val episodeNumber: Int? = null,
    val overview: String? = null,
    val showOverview: String? = null,
    val numberOfSeasons: Int? = null,
    val numberOfEpisodes: Int? = null,

    val voteAverage: Double? = null,
    val certification: String? = null,
    val genres: String? = null,
    val runtimeMinutes: Int? = null,

    val posterUrl: String? = null,
    val backdropUrl: String? = null,
    val logoUrl: String? = null,
    val showPosterUrl: String? = null,
    val showBackdropUrl: String? = null,
    val lastTmdbFetchAttempt: Long? = null,
    val durationMs: Long? = null,
     val lastPlayedMillis: Long? = null,
     val resumePositionMs: Long? = null,
     val playCount: Int = 0,
     val isFavourite: Boolean = false,

     // Availability & visibility
     val isAvailable: Boolean = true,
     val isHidden: Boolean = false,

    // Metadata language requested and the one actually used
    val preferredMetadataLanguage: String? = null,
    val usedMetadataLanguage: String? = null,
)
