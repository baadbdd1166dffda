/*
 * Composes GenreCarousel in a Robolectric ComponentActivity on a 960x540 dp screen and drives it
 * with dispatched key events. It reads what is displayed by walking the Compose semantics tree.
 * Shelves is a fixed GenreCarouselViewModel whose vars record what the carousel writes back about
 * focus. A test can also preset those vars to ask for a focus restore. show supplies an
 * ArtworkResolver through LocalArtworkResolver, built on BrowseLibrary's database and a user
 * session. Every action is followed by idle so recomposition and focus moves settle before texts
 * reads the tree.
 */
package com.welsaza.tv.ui.movies

import android.app.Application
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.welsaza.tv.data.db.entities.MediaItem
import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.data.db.entities.MediaMetadataV2
import com.welsaza.tv.data.db.models.LogicalMediaItem
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.data.repository.UserRepository
import com.welsaza.tv.data.repository.UserSessionRepository
import com.welsaza.tv.ui.BrowseLibrary
import com.welsaza.tv.ui.genre.GenreCarouselViewModel
import com.welsaza.tv.ui.genre.GenreShelf
import com.welsaza.tv.util.ArtworkResolver
import com.welsaza.tv.util.LocalArtworkResolver
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w960dp-h540dp-xhdpi")
class GenreCarouselTest {
    private val library = BrowseLibrary()
    /**
     * Used by the session and artwork resolver; cancelled in tearDown before the library closes.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    @After
    fun tearDown() {
        scope.cancel()
        library.close()
    }

    /**
     * Each overview is "About " plus the title, so a test can tell whose details are on screen by
     * text alone.
     */
    private fun movie(id: Long, title: String) =
        LogicalMediaItem(MediaItem(id = id, type = MediaItemType.MOVIE), MediaMetadataV2(mediaItemId = id, title = title, overview = "About $title"), null)

    /** The shelves as the Movies and TV tabs hand them over. */
    private class Shelves(shelves: List<GenreShelf>) : GenreCarouselViewModel {
        override val genreShelves = MutableStateFlow(shelves)
        override val continueWatchingEpisodeByShowId = MutableStateFlow(emptyMap<Long, LogicalMediaItem>())
        override var lastFocusedGenre: String? = null
        override var lastFocusedItemKey: String? = null
        override var pendingFocusRestore: Boolean = false
    }

    /**
     * Ten 100 ms steps advance the main looper a full second in all.
     */
    private fun idle() = repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }

    private fun texts(view: View): List<String> {
        // Depth-first search of the view tree for the first view that is a RootForTest; null if
        // none is found, which makes the !! below fail.
        fun find(v: View): RootForTest? = v as? RootForTest ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        val out = mutableListOf<String>()
        fun walk(node: SemanticsNode) {
            // The unmerged tree is walked so text inside merged nodes such as clickable tiles is
            // still collected, in tree order.
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
            node.children.forEach(::walk)
        }
        walk(find(view)!!.semanticsOwner.unmergedRootSemanticsNode)
        return out
    }

    private fun shelves() = Shelves(
        listOf(
            GenreShelf("Action", listOf(movie(1, "Heat"), movie(2, "Ronin"))),
            GenreShelf("Drama", listOf(movie(3, "Magnolia"), movie(4, "Fargo"))),
        )
    )

    /** The carousel over [model] in an activity, as the Movies tab shows it. */
    private fun show(model: Shelves, onItemClick: (LogicalMediaItem) -> Unit = {}, modifier: Modifier = Modifier): ComponentActivity {
        val context = RuntimeEnvironment.getApplication()
        val users = UserRepository(library.db.userDao(), library.db.userSettingsDao())
        val session = UserSessionRepository(users, UserPreferencesRepository(context), scope)
        val resolver = ArtworkResolver(library.db.userSettingsDao(), session, scope)
        // setup() brings the activity through its lifecycle to resumed so content can be set and
        // drawn.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            CompositionLocalProvider(LocalArtworkResolver provides resolver) {
                GenreCarousel(viewModel = model, onItemClick = onItemClick, onFocusUp = {}, modifier = modifier)
            }
        }
        idle()
        return activity
    }

    @Test
    fun downOpensTheNextShelfAndEnterOpensItsItem() {
        val model = shelves()
        val opened = mutableListOf<Long>()
        val carousel = FocusRequester()
        // The focus requester lets the test move focus into the carousel before pressing keys.
        val activity = show(model, { opened += it.item.id }, Modifier.focusRequester(carousel))
        val root = activity.window.decorView
        fun press(code: Int) {
            // Both down and up are sent, so handlers reacting to either edge see the press.
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
            idle()
        }
        // The first shelf is on top, the other listed compact below it.
        assertEquals(listOf("Action", "Drama"), texts(root).filter { it == "Action" || it == "Drama" })

        // Focus enters the carousel on the Action shelf.
        carousel.requestFocus()
        idle()
        press(KeyEvent.KEYCODE_DPAD_DOWN)
        // After DOWN the Drama heading comes first in the tree, and the carousel has written it
        // back as the last focused genre.
        assertEquals("Drama", texts(root).first { it == "Action" || it == "Drama" })
        assertEquals("Drama", model.lastFocusedGenre)
        // With focus on the shelf its current item shows its details.
        assertTrue(texts(root).contains("About Magnolia"))

        // RIGHT moves from Magnolia (id 3) to Fargo (id 4), so CENTER opens id 4.
        press(KeyEvent.KEYCODE_DPAD_RIGHT)
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(listOf(4L), opened)
        // Opening an item asks for focus to be restored on return.
        assertTrue(model.pendingFocusRestore)
    }

    @Test
    fun backFromAnItemFocusesItsShelfAgain() {
        // Preset as if coming back from Fargo, whose item key is its id "4".
        val model = shelves().apply { lastFocusedGenre = "Drama"; lastFocusedItemKey = "4"; pendingFocusRestore = true }
        val root = show(model).window.decorView
        // The shelf has focus again, so its item shows its details.
        assertTrue(texts(root).contains("About Fargo"))
        // The carousel consumes the restore request and clears the flag.
        assertFalse(model.pendingFocusRestore)
    }
}
