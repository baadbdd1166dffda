/*
 * Assembles the person page data. loadPersonDetails asks TMDB for the person, reads every library
 * movie and show once, then chooses one of two builders for the filmography. The local-credits
 * builder runs when the TMDB call throws or returns no combined credits. Both builders drop
 * excludeMediaItemId, merge several credits on one item into a single entry with distinct roles,
 * and order entries by the lowest billing order seen.
 */
package com.welsaza.tv.data.repository

import android.util.Log
import com.welsaza.tv.data.db.dao.MediaItemCreditDao
import com.welsaza.tv.data.db.dao.MediaItemDao
import com.welsaza.tv.data.db.dao.PersonDao
import com.welsaza.tv.data.db.models.LogicalMediaItem
import com.welsaza.tv.data.model.TmdbCombinedCredits
import com.welsaza.tv.data.model.TmdbPersonCreditEntry
import com.welsaza.tv.network.TmdbApi
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Builds the person page — bio + "other titles they're in". Fetches TMDB
 * combined credits once, intersects with the local library by `MediaMetadataV2.tmdbId`,
 * and falls back to locally stored credits when TMDB combined credits are unavailable.
 */
@Singleton
class PersonDetailsRepository @Inject constructor(
    private val api: TmdbApi,
    @Named("TmdbApiKey") private val apiKey: String,
    private val mediaItemCreditDao: MediaItemCreditDao,
    private val mediaItemDao: MediaItemDao,
    private val personDao: PersonDao,
) {
    suspend fun loadPersonDetails(personId: Int, excludeMediaItemId: Long): PersonDetails =
        withContext(Dispatchers.Default) {
            // A thrown exception becomes null, so each TMDB-derived field below falls back to null
            // or to the cached Person row instead of failing the whole load.
            val tmdb = try {
                api.getPersonDetails(personId, apiKey)
            } catch (e: Exception) {
                Log.w("PersonDetailsRepo", "getPersonDetails($personId) failed — using local-credits fallback", e)
                null
            }

            // Both lists are read once and passed to whichever builder runs, so the library is not
            // queried again per credit.
            val movies = mediaItemDao.getAllMovies()
            val shows = mediaItemDao.getAllShows()

            val filmography = if (tmdb?.combinedCredits != null) {
                buildFilmographyFromTmdb(tmdb.combinedCredits, movies, shows, excludeMediaItemId)
            } else {
                buildFilmographyFromLocalCredits(personId, movies, shows, excludeMediaItemId)
            }

            // Resolve name + profilePath from the local Person row if TMDB didn't return them
            val cachedPerson = personDao.getById(personId)
            // A blank TMDB name counts as missing. When neither TMDB nor the cached row has a
            // name, the result is an empty string. The photo uses any non-null TMDB value with no
            // blank check.
            val resolvedName = tmdb?.name?.takeIf { it.isNotBlank() } ?: cachedPerson?.name ?: ""
            val resolvedPhoto = tmdb?.profilePath ?: cachedPerson?.profilePath

            Log.i(
                "PersonDetailsRepo",
                "loadPersonDetails(person=$personId, exclude=$excludeMediaItemId): " +
                    "combinedCredits=${tmdb?.combinedCredits != null} " +
                    "movieLib=${movies.size} showLib=${shows.size} → filmography=${filmography.size}"
            )

            // Blank TMDB strings become null here, so callers only need a null check for each
            // optional field.
            PersonDetails(
                personId = personId,
                name = resolvedName,
                profilePath = resolvedPhoto,
                birthday = tmdb?.birthday?.takeIf { it.isNotBlank() },
                deathday = tmdb?.deathday?.takeIf { it.isNotBlank() },
                knownForDepartment = tmdb?.knownForDepartment?.takeIf { it.isNotBlank() },
                placeOfBirth = tmdb?.placeOfBirth?.takeIf { it.isNotBlank() },
                filmography = filmography,
            )
        }

    private fun buildFilmographyFromTmdb(
        combined: TmdbCombinedCredits,
        movies: List<LogicalMediaItem>,
        shows: List<LogicalMediaItem>,
        excludeMediaItemId: Long,
    ): List<PersonFilmographyItem> {
        // Library items keyed by TMDB id
        val movieByTmdb = movies.mapNotNull { item ->
            item.metadata?.tmdbId?.let { it to item }
        }.toMap()
        val showByTmdb = shows.mapNotNull { item ->
            item.metadata?.tmdbId?.let { it to item }
        }.toMap()

        // Acc keyed by media-item id so a person can be (e.g.) Director AND Actor in the same film
        class Acc(val item: LogicalMediaItem) {
            val roles = LinkedHashSet<String>()
            // Int.MAX_VALUE means no billing order was seen. Crew-only items keep it and so sort
            // after every cast credit.
            var topOrder = Int.MAX_VALUE
        }
        val accByItem = LinkedHashMap<Long, Acc>()

        fun consider(entry: TmdbPersonCreditEntry, role: String?, billingOrder: Int?) {
            // Entries with any other mediaType, or with a TMDB id missing from the library, add
            // nothing.
            val libraryItem = when (entry.mediaType) {
                "movie" -> movieByTmdb[entry.id.toLong()]
                "tv" -> showByTmdb[entry.id.toLong()]
                else -> null
            } ?: return
            if (libraryItem.item.id == excludeMediaItemId) return
            // Repeated credits on one item merge into the first Acc. Because sortedBy is stable,
            // the LinkedHashMap insertion order breaks ties between equal topOrder values.
            val acc = accByItem.getOrPut(libraryItem.item.id) { Acc(libraryItem) }
            if (!role.isNullOrBlank()) acc.roles.add(role)
            // For example, cast orders 5 and then 2 on the same show leave topOrder at 2.
            if (billingOrder != null && billingOrder < acc.topOrder) acc.topOrder = billingOrder
        }

        // Cast runs before crew, so an item's roles list character names first and then "Director"
        // or "Writer".
        combined.cast.orEmpty().forEach { consider(it, it.character, it.order) }
        combined.crew.orEmpty()
            .filter { it.job == "Director" || it.job == "Writer" }
            .forEach { consider(it, it.job, null) }

        return accByItem.values
            .sortedBy { it.topOrder }
            .map { PersonFilmographyItem(it.item, it.roles.toList()) }
    }

    private suspend fun buildFilmographyFromLocalCredits(
        personId: Int,
        movies: List<LogicalMediaItem>,
        shows: List<LogicalMediaItem>,
        excludeMediaItemId: Long,
    ): List<PersonFilmographyItem> {
        // For a library item, this path builds its role and order from rows stored locally for
        // this single person. Credits on items outside the movie and show lists are dropped.
        val credits = mediaItemCreditDao.getCreditsForPersons(listOf(personId))
        val all = movies + shows
        val byId = all.associateBy { it.item.id }
        return credits
            .groupBy { it.mediaItemId }
            .mapNotNull { (mediaItemId, rows) ->
                if (mediaItemId == excludeMediaItemId) return@mapNotNull null
                val item = byId[mediaItemId] ?: return@mapNotNull null
                // Each row gives its character, or its job when there is no character. A row with
                // neither adds no role, and repeated roles collapse to one.
                val roles = rows.mapNotNull { it.character ?: it.job }.distinct()
                // groupBy only yields non-empty groups, so minOf always has at least one row to
                // read.
                val topOrder = rows.minOf { it.billingOrder }
                Triple(item, roles, topOrder)
            }
            .sortedBy { it.third }
            .map { PersonFilmographyItem(it.first, it.second) }
    }
}
