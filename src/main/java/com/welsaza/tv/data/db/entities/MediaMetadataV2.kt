package com.welsaza.tv.data.db.entities

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey

/**
 * One metadata row per media item (keyed by its id), removed with the item. A null tmdbId means
 * no TMDb match yet.
 */
@Entity(
    tableName = "media_metadata_v2",
    foreignKeys = [
        ForeignKey(
            entity = MediaItem::class,
            parentColumns = ["id"],
            childColumns = ["mediaItemId"],
            onDelete = ForeignKey.CASCADE
        )
    ]
)
data class MediaMetadataV2(
    @PrimaryKey val mediaItemId: Long,
    val tmdbId: Long? = null,
    val tmdbCollectionId: Long? = null,
    val metadataSource: MetadataSource = MetadataSource.TMDB,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis(),
    val title: String,
    val parsedTitle: String? = null,
    val originalTitle: String? = null,
    val overview: String? = null,
    val tagline: String? = null,
    val releaseDate: String? = null,
    val releaseYear: Int? = null,
    val runtimeMinutes: Int? = null,
    val voteAverage: Float? = null,
    val voteCount: Int? = null,
    val certification: String? = null,
    val certificationCountry: String? = null,
    val genresCsv: String? = null,
    val remotePosterUrl: String? = null,
    val remoteBackdropUrl: String? = null,
    val remoteLogoUrl: String? = null,
    val remoteThumbUrl: String? = null,
    val localPosterPath: String? = null,
    val localBackdropPath: String? = null,
    val localLogoPath: String? = null,
    val localThumbPath: String? = null,
    val lastFetchAttemptAt: Long? = null,
    val lastFetchedAt: Long? = null,
    val fetchState: FetchState = FetchState.NEVER,
    val fetchError: String? = null,
    val preferredMetadataLanguage: String? = null,
    val usedMetadataLanguage: String? = null,
    val numberOfSeasons: Int? = null,
    val numberOfEpisodes: Int? = null,
    val showStatus: ShowStatus? = null,
    val networkName: String? = null,
    val episodeAirDate: String? = null,
    val imdbId: String? = null,
    val nfoSourceFingerprint: String? = null,
)
