/*
 * Searches the titles of all movies and shows. onSearchQueryChanged writes the query into a state
 * flow, and a pipeline started in init debounces it and drops queries shorter than two characters.
 * For each remaining query it observes both DAO lists, keeps items whose lowercase title contains
 * every query word and orders them by a relevance score. transformLatest cancels the previous
 * inner flow on each new query, so only the latest query's results reach searchResults, and they
 * refresh whenever either list emits again.
 */
package com.welsaza.tv.ui.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welsaza.tv.data.db.dao.MediaItemDao
import com.welsaza.tv.data.db.models.LogicalMediaItem
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch

@HiltViewModel
class SearchViewModel @Inject constructor(
    private val mediaItemDao: MediaItemDao
) : ViewModel() {

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    private val _searchResults = MutableStateFlow<List<LogicalMediaItem>>(emptyList())
    val searchResults: StateFlow<List<LogicalMediaItem>> = _searchResults.asStateFlow()

    init {
        viewModelScope.launch {
            _searchQuery
                .debounce {
                    // Blank queries pass at once, so clearing the box empties the results without
                    // delay; any other query must stay unchanged for 300 ms before it is
                    // processed.
                    if (it.isBlank()) 0L else 300L
                }
                .transformLatest { query ->
                    if (query.trim().length < 2) {
                        emit(emptyList())
                        return@transformLatest
                    }

                    val lowercaseQuery = query.lowercase().trim()
                    // Empty pieces from repeated spaces are dropped, so "star  wars" gives
                    // ["star", "wars"].
                    val queryWords = lowercaseQuery.split(" ").filter { it.isNotBlank() }

                    val movieFlow = mediaItemDao.observeAllMovies()
                    val showFlow = mediaItemDao.observeAllShows()

                    // Emits only after both lists have emitted once, then again whenever either
                    // list changes.
                    val combinedFlow = combine(movieFlow, showFlow) { movies, shows ->
                        val allItems = movies + shows

                        val filteredList = allItems.filter { item ->
                            val title = item.metadata?.title?.lowercase() ?: ""
                            // A null title becomes empty and never matches, because at least one
                            // word always remains at this point.
                            queryWords.all { word -> title.contains(word) }
                        }

                        // The sort is stable, so items with equal scores keep movies ahead of
                        // shows.
                        filteredList.sortedByDescending {
                            calculateRelevanceScore(it, lowercaseQuery, queryWords)
                        }
                    }
                    emitAll(combinedFlow)
                }
                .collect { finalResults ->
                    _searchResults.value = finalResults
                }
        }
    }

    private fun calculateRelevanceScore(
        item: LogicalMediaItem,
        fullQuery: String,
        queryWords: List<String>
    ): Int {
        val title = item.metadata?.title?.lowercase() ?: ""
        // For title and query "star wars": 1000 + 500, plus 100 + 30 for "star" and 100 + 30 for "
        // wars", gives 1760; the query "wars" alone scores 130.
        var score = 0
        // Tier 1: Exact match
        if (title == fullQuery) score += 1000
        // Tier 2: Starts with match
        if (title.startsWith(fullQuery)) score += 500
        // Tier 3: Word-based scoring
        for (word in queryWords) {
            if (title.contains(word)) score += 100 // Component match
            if (title.contains(" $word") || title.startsWith(word)) {
                score += 30 // Word boundary match
            }
        }
        return score
    }

    fun onSearchQueryChanged(newQuery: String) {
        _searchQuery.value = newQuery
    }
}
