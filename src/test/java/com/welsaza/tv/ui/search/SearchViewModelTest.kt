/*
 * Runs SearchViewModel over the DAO of a BrowseLibrary and checks the titles it returns. The
 * search helper sets the query and then polls searchResults with awaitValue until the caller's
 * condition holds. The library is closed after each test.
 */
package com.welsaza.tv.ui.search

import android.app.Application
import com.welsaza.tv.ui.BrowseLibrary
import com.welsaza.tv.ui.awaitValue
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SearchViewModelTest {
    private val library = BrowseLibrary()
    /**
     * The view model gets only the media item DAO, so every result here comes from what the
     * BrowseLibrary database holds.
     */
    private val model = SearchViewModel(library.db.mediaItemDao())

    @After
    fun tearDown() = library.close()

    /** Types [query] and waits, past the debounce, until the results satisfy [done]. */
    private fun search(query: String, done: (List<String>) -> Boolean): List<String> {
        model.onSearchQueryChanged(query)
        return awaitValue({ model.searchResults.value.map { it.metadata?.title.orEmpty() } }, done)
    }

    @Test
    fun partOfATitleFindsMoviesAndShowsBestMatchFirst() {
        assertEquals(listOf("Alien", "Aliens"), search("alien") { it.isNotEmpty() })
        // The second condition stops the wait from accepting the previous query's results, which
        // stay in searchResults until the new search lands.
        assertEquals(listOf("The Expanse"), search("EXPAN") { it.isNotEmpty() && it != listOf("Alien", "Aliens") })
    }

    @Test
    fun noMatchOrTooShortAQueryEmptiesTheResults() {
        search("heat") { it.isNotEmpty() }
        // The non-empty heat search just before makes this empty result a real change, not the
        // initial state.
        assertTrue(search("zzz") { it.isEmpty() }.isEmpty())
        // Filling the results again first means the empty list for h shows that the short query
        // cleared them, rather than leftover zzz results.
        search("heat") { it.isNotEmpty() }
        // A single character is not searched at all.
        assertTrue(search("h") { it.isEmpty() }.isEmpty())
    }
}
