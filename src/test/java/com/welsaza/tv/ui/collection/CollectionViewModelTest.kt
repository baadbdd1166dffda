/*
 * Tests CollectionViewModel on BrowseLibrary's Alien Collection and on a route that has no
 * collection id. open builds the ViewModel the way the route does, with collectionId in a
 * SavedStateHandle, and starts collectors on the main dispatcher so its state flows update.
 * awaitValue then drives the main looper until the expected state appears. Each test gets a fresh
 * library and scope, and tearDown cancels the scope before closing the database so the collectors
 * stop first.
 */
package com.welsaza.tv.ui.collection

import android.app.Application
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.SavedStateHandle
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.data.repository.UserRepository
import com.welsaza.tv.data.repository.UserSessionRepository
import com.welsaza.tv.data.repository.dataStore
import com.welsaza.tv.ui.BrowseLibrary
import com.welsaza.tv.ui.awaitValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CollectionViewModelTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    private val library = BrowseLibrary()
    /**
     * SupervisorJob keeps one failing collector from cancelling the other coroutines in the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    @After
    fun tearDown() {
        scope.cancel()
        library.close()
    }

    /** The collection page for [id] as the route opens it, with its flows collected as the screen does. */
    private fun open(id: Long?): CollectionViewModel {
        // Clearing the DataStore means no active user or setting from another test reaches the
        // session.
        runBlocking { context.dataStore.edit { it.clear() } }
        val db = library.db
        val users = UserRepository(db.userDao(), db.userSettingsDao())
        val session = UserSessionRepository(users, UserPreferencesRepository(context), scope)
        val model = CollectionViewModel(
            SavedStateHandle(if (id == null) emptyMap() else mapOf("collectionId" to id)),
            db.mediaCollectionV2Dao(), db.userSettingsDao(), users, session,
        )
        // Dispatchers.Main is Robolectric's main looper, so these collectors make progress only
        // while awaitValue idles it.
        scope.launch(Dispatchers.Main) { model.collection.collect {} }
        scope.launch(Dispatchers.Main) { model.collectionMovies.collect {} }
        return model
    }

    @Test
    fun theCollectionPageListsItsMoviesUnderItsName() {
        val model = open(library.collectionId)

        // awaitValue waits for both movies, because the list can be read empty before Room has
        // answered.
        val movies = awaitValue({ model.collectionMovies.value }, { it.size == 2 })
        assertEquals(setOf("Alien", "Aliens"), movies.map { it.metadata?.title }.toSet())
        assertEquals("Alien Collection", awaitValue({ model.collection.value }, { it != null })?.name)
    }

    @Test
    fun withoutACollectionIdThePageStaysEmpty() {
        val model = open(null)
        // These are read at once, without waiting: with no id, the flows must still hold their
        // initial null and empty values.
        assertNull(model.collection.value)
        assertTrue(model.collectionMovies.value.isEmpty())
    }
}
