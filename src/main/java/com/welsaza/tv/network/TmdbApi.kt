/*
 * Retrofit declarations for TMDB searches and detail lookups of movies, shows, seasons, episodes,
 * collections and people. Each suspend function returns the parsed body, and by Retrofit's rules
 * throws HttpException on a non-2xx reply. Several calls fold extra data into one reply through
 * default append_to_response values. A caller can replace such a value with its own
 * comma-separated list.
 */
package com.welsaza.tv.network

import com.welsaza.tv.data.model.TmdbCollectionDetails
import com.welsaza.tv.data.model.TmdbEpisodeDetails
import com.welsaza.tv.data.model.TmdbMovieBrief
import com.welsaza.tv.data.model.TmdbMovieDetails
import com.welsaza.tv.data.model.TmdbMovieImagesResponse
import com.welsaza.tv.data.model.TmdbPersonDetails
import com.welsaza.tv.data.model.TmdbSearchResponse
import com.welsaza.tv.data.model.TmdbSeason
import com.welsaza.tv.data.model.TmdbShowDetails
import com.welsaza.tv.data.model.TmdbShowResult
import com.welsaza.tv.data.model.TmdbTvImagesResponse
import com.welsaza.tv.data.model.TvExternalIdsResponse
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * TMDB v3, relative to https://api.themoviedb.org/3/. The key travels as the api_key query
 * parameter; a null query value is left out of the URL.
 */
interface TmdbApi {
    /**
     * year and language are optional. Leaving both null sends only api_key and query, for example
     * search/movie?api_key=K&query=Alien, with the query URL-encoded by Retrofit.
     */
    @GET("search/movie")
    suspend fun searchMovies(
        @Query("api_key") apiKey: String,
        @Query("query") query: String,
        @Query("year") year: Int? = null,
        @Query("language") language: String? = null
    ): TmdbSearchResponse<TmdbMovieBrief>

    /**
     * Unlike movie search, the year here filters on first_air_date_year.
     */
    @GET("search/tv")
    suspend fun searchTvShows(
        @Query("api_key") apiKey: String,
        @Query("query") query: String,
        @Query("first_air_date_year") year: Int? = null,
        @Query("language") language: String? = null
    ): TmdbSearchResponse<TmdbShowResult>

    // release_dates and credits come in the same reply.
    @GET("movie/{movie_id}")
    suspend fun getMovieDetails(
        @Path("movie_id") movieId: Int,
        @Query("api_key") apiKey: String,
        @Query("language") language: String,
        @Query("append_to_response") appendToResponse: String = "release_dates,credits"
    ): TmdbMovieDetails

    /**
     * includeImageLanguage defaults to null, so the parameter is dropped unless a caller passes a
     * value.
     */
    @GET("movie/{movie_id}/images")
    suspend fun getMovieImages(
        @Path("movie_id") movieId: Int,
        @Query("api_key") apiKey: String,
        @Query("include_image_language") includeImageLanguage: String? = null
    ): TmdbMovieImagesResponse

    // content_ratings, images (the logos), credits and aggregate_credits come in the same reply.
    @GET("tv/{series_id}")
    suspend fun getTvShowDetails(
        @Path("series_id") tvId: Int,
        @Query("api_key") apiKey: String,
        @Query("language") language: String = "en-US",
        @Query("append_to_response") appendToResponse: String = "content_ratings,images,credits,aggregate_credits"
    ): TmdbShowDetails

    /**
     * Takes no language parameter, unlike the movie images call.
     */
    @GET("tv/{series_id}/images")
    suspend fun getTvShowImages(
        @Path("series_id") tvId: Int,
        @Query("api_key") apiKey: String
    ): TmdbTvImagesResponse

    /**
     * Needs only the series id and the key; it has no language or append options.
     */
    @GET("tv/{series_id}/external_ids")
    suspend fun getTvShowExternalIds(
        @Path("series_id") tvId: Int,
        @Query("api_key") apiKey: String
    ): TvExternalIdsResponse

    /**
     * Path order is series, season, then episode. language is required, and credits are appended
     * by default.
     */
    @GET("tv/{series_id}/season/{season_number}/episode/{episode_number}")
    suspend fun getTvEpisodeDetails(
        @Path("series_id") tvId: Int,
        @Path("season_number") seasonNumber: Int,
        @Path("episode_number") episodeNumber: Int,
        @Query("api_key") apiKey: String,
        @Query("language") language: String,
        @Query("append_to_response") appendToResponse: String = "credits"
    ): TmdbEpisodeDetails

    /**
     * Fetches the whole season in one call; unlike episode details, it takes no language or
     * append_to_response.
     */
    @GET("tv/{series_id}/season/{season_number}")
    suspend fun getTvSeasonDetails(
        @Path("series_id") tvId: Int,
        @Path("season_number") seasonNumber: Int,
        @Query("api_key") apiKey: String
    ): TmdbSeason

    /**
     * language is required here and has no default.
     */
    @GET("collection/{collection_id}")
    suspend fun getCollectionDetails(
        @Path("collection_id") collectionId: Int,
        @Query("api_key") apiKey: String,
        @Query("language") language: String
    ): TmdbCollectionDetails

    /**
     * combined_credits is appended by default, and there is no language parameter.
     */
    @GET("person/{person_id}")
    suspend fun getPersonDetails(
        @Path("person_id") personId: Int,
        @Query("api_key") apiKey: String,
        @Query("append_to_response") appendToResponse: String = "combined_credits"
    ): TmdbPersonDetails
}
