package com.welsaza.tv.data.repository

import android.util.Log
import com.welsaza.tv.data.db.dao.MediaItemCreditDao
import com.welsaza.tv.data.db.dao.MediaItemDao
import com.welsaza.tv.data.db.entities.MediaItemCreditWithPerson
import com.welsaza.tv.util.TmdbGenreNames
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.ln
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * This is private to the file, so it does not clash with the other TAG in this package.
 */
private const val TAG = "MovieRecommendationRepo"

/**
 * Computes TMDB-credits-based "Because you watched X" recommendations.
 *
 * For each [recommendationsFor] call we pull the item's credit rows
 * in a single query, fetch the rest of the available library in another, then
 * score each candidate on these signals:
 *
 *  - shared TMDB collection (+100 — always #1 when present)
 *  - shared Director (+50)
 *  - shared Writer (+20)
 *  - shared Cast, weighted by the shared person's billing position in this item
 *    (lead = +15, falling to 0 at billing position 15; capped at +25 overall)
 *  - shared Genre, IDF-weighted by library frequency (rare genres worth more)
 *
 * The [primary] reason for each row is picked by a fixed signal preference,
 * so the UI badge communicates the strongest link.
 */
@Singleton
class MovieRecommendationRepository @Inject constructor(
    private val mediaItemDao: MediaItemDao,
    private val mediaItemCreditDao: MediaItemCreditDao,
) {

    companion object {
        // Tuning constants — see the file header for the signal weights.
        private const val W_COLLECTION = 100f
        private const val W_DIRECTOR = 50f
        private const val W_WRITER = 20f
        private const val CAST_PER_LEAD = 15f
        private const val CAST_BILLING_SPAN = 15f
        private const val CAST_CAP = 25f
        private const val GENRE_CAP = 30f
        private const val MAX_RESULTS = 15

        // TMDB job strings.
        private const val JOB_DIRECTOR = "Director"
        private const val JOB_WRITER = "Writer"
    }

    /**
     * Recommendations for [mediaItemId], ordered by score descending. Returns an
     * empty list when:
     *  - the item is not in the library snapshot
     *  - there are no other available items
     *  - no candidate shares any signal
     *  - the computation fails
     */
    suspend fun recommendationsFor(mediaItemId: Long, isTv: Boolean): List<ScoredRecommendation> =
        withContext(Dispatchers.Default) {
            try {
                computeRecommendations(mediaItemId, isTv)
            } catch (e: Exception) {
                Log.e("MovieRecommendationRepo", "recommendationsFor($mediaItemId, isTv=$isTv) failed", e)
                emptyList()
            }
        }

    private suspend fun computeRecommendations(mediaItemId: Long, isTv: Boolean): List<ScoredRecommendation> {
        val current = mediaItemCreditDao.getCreditsForItem(mediaItemId)
        val currentDirectors = current.filter { it.job == JOB_DIRECTOR }.map { it.personId }.toSet()
        val currentWriters = current.filter { it.job == JOB_WRITER }.map { it.personId }.toSet()
        val currentCastBilling = current
            .filter { it.character != null }
            .associate { it.personId to it.billingOrder }
        Log.i("MovieRecommendationRepo", "recommendationsFor($mediaItemId): currentCredits=${current.size} directors=${currentDirectors.size} writers=${currentWriters.size} cast=${currentCastBilling.size}")

        val allLibrary = if (isTv) mediaItemDao.getAllShows() else mediaItemDao.getAllMovies()
        // When the source is not in the list, this returns from computeRecommendations, not just
        // from run.
        val currentItem = allLibrary.firstNotNullOfOrNull { row -> row.takeIf { it.item.id == mediaItemId } }
            ?: run {
                Log.w("MovieRecommendationRepo", "current item $mediaItemId not in library snapshot (${allLibrary.size} items) — no recs")
                return emptyList()
            }
        val currentCollectionId = currentItem.metadata?.tmdbCollectionId
        val currentGenres = currentItem.metadata?.genresCsv.toGenreSet(isTv)
        // The source stays in allLibrary so it still counts toward genre frequency.
        val candidates = allLibrary.filter { it.item.id != mediaItemId && it.isAvailable }
        Log.i("MovieRecommendationRepo", "allItems=${allLibrary.size} candidates=${candidates.size} currentCollectionId=$currentCollectionId currentGenres=$currentGenres")
        if (candidates.isEmpty()) return emptyList()

        // One pass over the library for genre IDF.
        val totalN = candidates.size + 1
        // The source is counted along with the candidates, which matches totalN = candidates.size
        // + 1.
        val genreFreq = HashMap<String, Int>().apply {
            (candidates + currentItem).forEach { item ->
                item.metadata?.genresCsv.toGenreSet(isTv).forEach { g ->
                    put(g, (get(g) ?: 0) + 1)
                }
            }
        }

        // Inverse-frequency weight of a genre (log scale, never negative).
        fun genreWeight(genre: String): Float =
            ln(totalN.toFloat() / ((genreFreq[genre] ?: 0) + 1)).coerceAtLeast(0f)

        // One bulk query: every credit row for any of the source item's
        // directors / writers / cast. Grouped by candidate id in memory.
        val castIds = currentCastBilling.keys
        // The union of sets lists a person who is director, writer and cast only once in the bulk
        // query.
        val sharedPersonIds = (currentDirectors + currentWriters + castIds).toList()
        // Skips the query when the source has no people; creditsByCandidate is then empty and only
        // collection and genre can fire.
        val allSharedCredits = if (sharedPersonIds.isEmpty()) emptyList()
            else mediaItemCreditDao.getCreditsForPersons(sharedPersonIds)
        val creditsByCandidate: Map<Long, List<MediaItemCreditWithPerson>> =
            allSharedCredits.groupBy { it.mediaItemId }
        Log.i("MovieRecommendationRepo", "personIds=${sharedPersonIds.size} -> sharedCreditsByItem covers ${creditsByCandidate.size} items")

        val scored = candidates.mapNotNull { candidate ->
            val reasons = mutableListOf<RecommendationReason>()
            var total = 0f

            // The null check stops two items with no collection from matching each other as null
            // == null.
            if (currentCollectionId != null &&
                candidate.metadata?.tmdbCollectionId == currentCollectionId
            ) {
                reasons += RecommendationReason.SameCollection
                total += W_COLLECTION
            }

            // A person can have several credit rows on one item (one per job);
            // keep only the first row per person for cast scoring.
            val allCandidateCredits = creditsByCandidate[candidate.item.id].orEmpty()
            val candidateCredits = allCandidateCredits.distinctBy { it.personId }

            val sharedDirector = allCandidateCredits
                .firstOrNull { it.personId in currentDirectors && it.job == JOB_DIRECTOR }
            if (sharedDirector != null) {
                total += W_DIRECTOR
                reasons += RecommendationReason.SharedDirector(sharedDirector.personName)
            }

            val sharedWriter = allCandidateCredits
                .firstOrNull { it.personId in currentWriters && it.job == JOB_WRITER }
            if (sharedWriter != null) {
                total += W_WRITER
                reasons += RecommendationReason.SharedWriter(sharedWriter.personName)
            }

            // Cast: weight = how prominent the shared person is *in the source*.
            // billingOrder 0 = lead, so `(1 - o/15).coerceAtLeast(0)` ranges
            // 1.0 → 0 as we walk down the credits.
            var castWeight = 0f
            var bestCastReason: RecommendationReason.SharedCast? = null
            var bestSourceBilling = Int.MAX_VALUE
            for (mc in candidateCredits) {
                val so = currentCastBilling[mc.personId] ?: continue
                // Each shared person adds 15 × (1 − billing/15) from their billing in the source:
                // billing 0 gives 15, billing 5 gives 10, and billing 15 or later gives 0.
                // Matching is by personId alone, so a source cast member counts here whatever
                // their job on the candidate.
                castWeight += (CAST_PER_LEAD * (1f - so.toFloat() / CAST_BILLING_SPAN)).coerceAtLeast(0f)
                // Strict "<" keeps the earliest-listed credit when two shared people have the same
                // source billing.
                if (so < bestSourceBilling) {
                    bestSourceBilling = so
                    bestCastReason = RecommendationReason.SharedCast(mc.personName)
                }
            }
            // A match billed at 15 or later sets bestCastReason but adds no weight. It then gives
            // no reason, and without another signal the candidate is dropped.
            if (castWeight > 0f) {
                // Two shared leads give 15 + 15 = 30, which is capped to 25.
                total += castWeight.coerceAtMost(CAST_CAP)
                bestCastReason?.let { reasons += it }
            }

            // Genre — sum over intersected genres weighted by inverse frequency.
            val candidateGenres = candidate.metadata?.genresCsv.toGenreSet(isTv)
            val intersection = currentGenres.intersect(candidateGenres)
            if (intersection.isNotEmpty()) {
                // A shared genre whose weight is 0 still adds a SharedGenres reason, so the
                // candidate is kept with no added score.
                val genreScore = intersection.sumOf { g -> genreWeight(g).toDouble() }.toFloat()
                total += genreScore.coerceAtMost(GENRE_CAP)
                val strongestGenre = intersection.maxByOrNull { g -> genreWeight(g) }
                if (strongestGenre != null) {
                    reasons += RecommendationReason.SharedGenres(strongestGenre)
                }
            }

            // A candidate with no reason is dropped entirely, even with a nonzero score.
            if (reasons.isEmpty()) {
                null
            } else {
                ScoredRecommendation(candidate, total, primary(reasons))
            }
        }

        // Equal scores are ordered by vote average, with a missing vote counted as 0, and then by
        // title, so the order is stable.
        val top = scored
            .sortedWith(
                compareByDescending<ScoredRecommendation> { it.score }
                    .thenByDescending { it.item.metadata?.voteAverage ?: 0f }
                    .thenBy { it.item.metadata?.title.orEmpty() },
            )
            .take(MAX_RESULTS)

        Log.i("MovieRecommendationRepo", "scoredWithSignal=${scored.size} returning=${top.size}; top=${top.take(5).map { "${it.item.metadata?.title}:${it.score}" }}")
        return top
    }

    /**
     * The reason surfaced on the chip: the strongest signal that fired, with
     * collection > director > cast > writer > genre as the preference order.
     */
    private fun primary(reasons: List<RecommendationReason>): RecommendationReason =
        reasons.firstOrNull { it is RecommendationReason.SameCollection }
            ?: reasons.firstOrNull { it is RecommendationReason.SharedDirector }
            ?: reasons.firstOrNull { it is RecommendationReason.SharedCast }
            ?: reasons.firstOrNull { it is RecommendationReason.SharedWriter }
            ?: reasons.first()

    /**
     * Raw genre values become display names before they are compared, so values that map to the
     * same name collapse into one genre.
     */
    private fun String?.toGenreSet(isTv: Boolean): Set<String> = this
        ?.split(',')
        ?.map { it.trim() }
        ?.filter { it.isNotEmpty() }
        ?.map { TmdbGenreNames.displayName(it, isTv) }
        ?.toSet()
        ?: emptySet()
}
