package com.welsaza.tv.data.repository

import android.util.Log
import com.welsaza.tv.data.db.AppDatabase
import com.welsaza.tv.data.db.dao.MediaFileDao
import com.welsaza.tv.data.db.dao.MediaItemCreditDao
import com.welsaza.tv.data.db.dao.MediaItemDao
import com.welsaza.tv.data.db.dao.MediaMetadataV2Dao
import com.welsaza.tv.data.db.dao.PersonDao
import com.welsaza.tv.data.db.entities.MediaItemCredit
import com.welsaza.tv.data.db.entities.Person
import com.welsaza.tv.data.model.TmdbCastMember
import com.welsaza.tv.data.model.TmdbCrewMember
import com.welsaza.tv.data.model.TmdbShowDetails
import com.welsaza.tv.network.TmdbApi
import com.google.gson.Gson
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class TmdbRepository @Inject constructor(
    private val db: AppDatabase,
    private val api: TmdbApi,
    private val apiKey: String,
    private val mediaItemDao: MediaItemDao,
    private val mediaFileDao: MediaFileDao,
    private val mediaMetadataV2Dao: MediaMetadataV2Dao,
    private val personDao: PersonDao,
    private val mediaItemCreditDao: MediaItemCreditDao,
    private val userPreferencesRepository: UserPreferencesRepository,
) {
    private val gson = Gson()

    private fun buildCredits(
        mediaItemId: Long,
        castMembers: List<TmdbCastMember>,
        crewMembers: List<TmdbCrewMember>
    ): Pair<List<Person>, List<MediaItemCredit>> {
        // One timestamp for the whole batch, so every Person built here gets the same updatedAt.
        val nowMillis = System.currentTimeMillis()
        // Keyed by TMDB person id so someone credited more than once becomes one Person; insertion
        // order follows cast first, then crew.
        val people = linkedMapOf<Int, Person>()
        val credits = mutableListOf<MediaItemCredit>()
        // sortOrder is the index in the input list, so skipped members leave gaps, and cast and
        // crew each count from 0.
        castMembers.forEachIndexed { index, member ->
            val tmdbPersonId = member.id
            val name = member.name?.takeIf { it.isNotBlank() } ?: return@forEachIndexed
            // The first occurrence wins: if a person is in both cast and crew, the cast entry's
            // name and profilePath are kept.
            people.putIfAbsent(
                tmdbPersonId,
                Person(
                    tmdbPersonId = tmdbPersonId,
                    name = name,
                    profilePath = member.profilePath,
                    updatedAt = nowMillis
                )
            )
            // Credits are not deduplicated, so one person may have several credits, such as an
            // acting role and a crew job.
            credits.add(
                MediaItemCredit(
                    mediaItemId = mediaItemId,
                    tmdbPersonId = tmdbPersonId,
                    characterName = member.character,
                    job = null,
                    sortOrder = index
                )
            )
        }
        crewMembers.forEachIndexed { index, member ->
            val tmdbPersonId = member.id
            val name = member.name?.takeIf { it.isNotBlank() } ?: return@forEachIndexed
            // Crew without a usable job are dropped entirely, including their Person entry unless
            // cast already added it.
            val job = member.job?.takeIf { it.isNotBlank() } ?: return@forEachIndexed
            people.putIfAbsent(
                tmdbPersonId,
                Person(
                    tmdbPersonId = tmdbPersonId,
                    name = name,
                    profilePath = member.profilePath,
                    updatedAt = nowMillis
                )
            )
            credits.add(
                MediaItemCredit(
                    mediaItemId = mediaItemId,
                    tmdbPersonId = tmdbPersonId,
                    characterName = null,
                    job = job,
                    sortOrder = index
                )
            )
        }
        return people.values.toList() to credits
    }

    private suspend fun persistCredits(
        mediaItemId: Long,
        persons: List<Person>,
        credits: List<MediaItemCredit>
    ) {
        if (persons.isNotEmpty()) {
            // Persons are stored before the credits that refer to them by tmdbPersonId.
            personDao.upsert(persons)
        }
        // Runs even when credits is empty, replacing whatever the item had before.
        mediaItemCreditDao.replaceForItem(mediaItemId, credits)
    }

    // Prefers aggregate credits, naming each actor by the role with the most episodes.
    private fun resolveShowCast(showDetails: TmdbShowDetails): List<TmdbCastMember> {
        // An empty aggregate list falls back to plain credits, as a missing one does.
        return showDetails.aggregateCredits?.cast
            ?.takeIf { it.isNotEmpty() }
            ?.sortedBy { it.order }
            ?.map { member ->
                val dominantRole = member.roles?.maxByOrNull { it.episodeCount ?: 0 }
                TmdbCastMember(
                    id = member.id,
                    name = member.name,
                    character = dominantRole?.character,
                    profilePath = member.profilePath
                )
            }
            ?: showDetails.credits?.cast.orEmpty()
    }

    private suspend fun fetchAndSelectBestMovieLogoUrl(movieId: Int, preferredLanguage: String): String? {
        val normalizedLanguage = normalizePreferredLanguage(preferredLanguage)
        return try {
            Log.d("TmdbRepositoryV2", "Fetching logos for Movie ID: $movieId (Preferred Lang: $normalizedLanguage)")
            val response = api.getMovieImages(movieId, apiKey)
            // Entries with no file path are dropped before scoring.
            val logos = response.logos.orEmpty().filter { !it.filePath.isNullOrBlank() }

            // Raster logos win; SVG logos are only used when nothing else exists.
            val bestLogo = logos
                .filter { !isSvg(it.filePath) }
                .maxByOrNull { scoreImage(it, normalizedLanguage) }
                ?: logos
                    .filter { isSvg(it.filePath) }
                    .maxByOrNull { scoreImage(it, normalizedLanguage) }

            if (bestLogo != null) {
                Log.d(
                    "TmdbRepositoryV2",
                    "Selected logo for Movie $movieId: ${bestLogo.filePath} " +
                        "(Lang: ${bestLogo.language})"
                )
            }

            bestLogo?.filePath?.let { buildTmdbImageUrl(it, "w500") }
        } catch (e: Throwable) {
            Log.e("TmdbRepositoryV2", "Failed to fetch logo for Movie $movieId: ${e.message}")
            // A failed fetch yields null, the same as having no logo.
            null
        }
    }

}
