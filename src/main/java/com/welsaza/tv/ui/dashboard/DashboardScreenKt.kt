/*
 * Builds the TV dashboard screen. A backdrop and a logo come from the dashboard view model. Above
 * them, anchored to the bottom, is a vertical list of up to four horizontal carousels: Up next,
 * recently added movies, recently added episodes and favourites. While nothing has loaded, a
 * skeleton or an empty state takes the list's place. DashboardScreen owns all focus bookkeeping:
 * each carousel reports the item index it focused, and the screen stores that index per row. When
 * D-pad Up or Down leaves a row, the screen scrolls the outer list to the nearest non-empty row
 * and hands it a pending index, which the matching item turns into a focus request and then
 * clears. Rows without items are left out of the list, so every row position is computed from
 * which rows above it currently have items. A long press in Up next opens a side panel whose
 * single action removes the item through the view model and then returns focus to Up next.
 */
package com.welsaza.tv.ui.dashboard

import android.util.Log
import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.gestures.BringIntoViewSpec
import androidx.compose.foundation.gestures.LocalBringIntoViewSpec
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.outlined.Inbox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import com.welsaza.tv.MainViewModel
import com.welsaza.tv.data.db.models.LogicalMediaItem
import com.welsaza.tv.ui.components.EmptyTabState
import com.welsaza.tv.ui.components.RecentlyAddedEpisodeItem
import com.welsaza.tv.ui.components.RecentlyAddedMovieItem
import com.welsaza.tv.ui.components.RecentlyWatchedItem
import com.welsaza.tv.ui.components.primaryClickable
import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.ui.theme.WelsazaTheme
import com.welsaza.tv.ui.theme.sectionLabelStyle
import com.welsaza.tv.ui.theme.slate950
import com.welsaza.tv.util.LocalArtworkResolver
import kotlinx.coroutines.launch

private const val TAG = "DashboardScreen"
/**
 * Item keys for the outer LazyColumn rows, with RECENTLY_WATCHED_KEY used for the Up next row.
 * Empty rows are left out, so a row's index shifts when a row above it appears or vanishes. The
 * keys let the list keep each row's item state and scroll anchor with the row rather than with its
 * position.
 */
private const val RECENTLY_WATCHED_KEY = "recentlyWatched"
private const val RECENTLY_ADDED_MOVIES_KEY = "recentlyAddedMovies"
private const val RECENTLY_ADDED_EPISODES_KEY = "recentlyAddedEpisodes"
private const val FAVOURITES_KEY = "favourites"

/**
 * The four navigation callbacks receive item ids, and onOpenSeasons also receives a season number,
 * which the call sites below set to -1 where they have none. onFocusFirstNavItem is the way out
 * when Up has no non-empty row above. onFocusDown is called only from the LazyColumn's own key
 * handler.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun DashboardScreen(
    mainViewModel: MainViewModel = hiltViewModel(),
    dashboardViewModel: DashboardViewModel = hiltViewModel(),
    onOpenDetails: (Long) -> Unit,
    onOpenSeasons: (showId: Long, season: Int) -> Unit,
    onFocusFirstNavItem: () -> Unit,
    onOpenSettings: () -> Unit,
    onFocusDown: () -> Unit = {}
) {
    // Explicit activity-scoped ViewModel for comparison
    val activity = LocalContext.current as androidx.activity.ComponentActivity
    // The cast above requires the composition's context to be a ComponentActivity itself, and a
    // wrapping context would make it throw. The view model fetched with the activity as owner is
    // used only in the log line below, next to the one passed in as a parameter.
    val activityScopedViewModel: MainViewModel = hiltViewModel(activity)
    android.util.Log.d(
        "DashboardScreen",
        "DashboardScreen: VM param: ${mainViewModel.hashCode()}, VM from explicit hiltViewModel(activity): ${activityScopedViewModel.hashCode()}"
    )
    // Collect flows from DashboardViewModel
    val currentBackdropUrl by dashboardViewModel.currentBackdropUrl.collectAsStateWithLifecycle()
    val currentLogoUrl by dashboardViewModel.currentLogoUrl.collectAsStateWithLifecycle()
    val recentlyAddedMovies by dashboardViewModel.recentlyAddedMovies.collectAsStateWithLifecycle()
    val recentlyAddedEpisodes by dashboardViewModel.recentlyAddedEpisodes.collectAsStateWithLifecycle()
    // playNextItems feeds the Up next row, and its load state is collected below as
    // continueWatchingLoadState.
    val upNextItems by dashboardViewModel.playNextItems.collectAsStateWithLifecycle()
    // The first three lists are nullable until their first value arrives, while favouriteItems is
    // used as a non-null list. For that reason favourites never count towards isInitialLoading,
    // and their emptiness is checked with isNotEmpty.
    val favouriteItems by dashboardViewModel.favouriteItems.collectAsStateWithLifecycle()

    // Collect load states for each carousel
    val continueWatchingLoadState by dashboardViewModel.playNextLoadState.collectAsStateWithLifecycle()
    val recentMoviesLoadState by dashboardViewModel.recentlyAddedMoviesLoadState.collectAsStateWithLifecycle()
    val recentEpisodesLoadState by dashboardViewModel.recentlyAddedEpisodesLoadState.collectAsStateWithLifecycle()
    val favouritesLoadState by dashboardViewModel.favouritesLoadState.collectAsStateWithLifecycle()

    // True while any of the four rows reports Loading. The auto-focus effect below returns early
    // while this holds and restarts when it flips, so the first focus request happens only once no
    // row is Loading.
    val isAnyCarouselLoading = (continueWatchingLoadState is com.welsaza.tv.ui.components.LoadState.Loading ||
            recentMoviesLoadState is com.welsaza.tv.ui.components.LoadState.Loading ||
            recentEpisodesLoadState is com.welsaza.tv.ui.components.LoadState.Loading ||
            favouritesLoadState is com.welsaza.tv.ui.components.LoadState.Loading)

    val prioritizeLocalArtwork by LocalArtworkResolver.current.prioritizeLocalArtwork.collectAsState()

    // Collect sync progress and configuration state at screen level
    val syncProgress by mainViewModel.syncProgress.collectAsStateWithLifecycle()
    // isAnySourceConfigured both gates the skeleton and chooses which empty-state text and button
    // are shown.
    val isAnySourceConfigured by mainViewModel.isAnySourceConfigured.collectAsStateWithLifecycle()

    // Vertical list holding the carousels
    val listState = rememberLazyListState()

    // FocusRequesters for the initial focus requester on each carousel
    val (upNextFocusRequester, moviesFocusRequester, episodesFocusRequester, favouritesFocusRequester) =
        remember { FocusRequester.createRefs() }

    // Coroutine scope for scrolling operations
    val scope = rememberCoroutineScope()

    // Per carousel: row scroll state, last focused index (persisted across list disposal)
    // and the index to restore focus to once the carousel is reached again.
    val upNextListState = rememberLazyListState()
    // Each of the four rows gets the same bookkeeping. LastFocusedIndex is the item index the row
    // last reported through onFocusedIndexChanged, and it is kept with rememberSaveable.
    // PendingFocusIndex is non-null only between a navigation step asking for focus and the row's
    // item clearing it through onFocusRestored. Writing the same Int to a state twice does not
    // restart the item's LaunchedEffect, so the pending index must be cleared after every restore
    // for the next request to fire.
    var continueWatchingLastFocusedIndex by androidx.compose.runtime.saveable.rememberSaveable {
        androidx.compose.runtime.mutableIntStateOf(
            0
        )
    }
    var continueWatchingPendingFocusIndex by remember { mutableStateOf<Int?>(null) }
    // Up Next item whose context panel is open
    var contextMenuItem by remember { mutableStateOf<LogicalMediaItem?>(null) }
    // Attached to the panel's remove action, which the panel focuses when it opens.
    val contextPanelFocusRequester = remember { FocusRequester() }
    val moviesListState = rememberLazyListState()
    var recentlyAddedMoviesLastFocusedIndex by androidx.compose.runtime.saveable.rememberSaveable {
        androidx.compose.runtime.mutableIntStateOf(
            0
        )
    }
    var recentlyAddedMoviesPendingFocusIndex by remember { mutableStateOf<Int?>(null) }
    val episodesListState = rememberLazyListState()
    var recentlyAddedEpisodesLastFocusedIndex by androidx.compose.runtime.saveable.rememberSaveable {
        androidx.compose.runtime.mutableIntStateOf(
            0
        )
    }

    var recentlyAddedEpisodesPendingFocusIndex by remember { mutableStateOf<Int?>(null) }
    val favouritesListState = rememberLazyListState()
    var favouritesLastFocusedIndex by androidx.compose.runtime.saveable.rememberSaveable {
        androidx.compose.runtime.mutableIntStateOf(
            0
        )
    }
    var favouritesPendingFocusIndex by remember { mutableStateOf<Int?>(null) }
    // Carousel that last held focus: 0 up next, 1 movies, 2 episodes, 3 favourites, -1 none
    var lastFocusedCarousel by androidx.compose.runtime.saveable.rememberSaveable {
        // Starting at -1 means no row is preferred, so the first auto-focus falls through to
        // targetFocusRequester.
        androidx.compose.runtime.mutableIntStateOf(
            -1
        )
    }

    // Set once an item of a carousel has received focus
    var initialFocusSet by remember { mutableStateOf(false) }

    // Null lists mean the first load hasn't finished yet
    val isInitialLoading = recentlyAddedMovies == null || recentlyAddedEpisodes == null || upNextItems == null

    // Read before the override below, so each row's content can provide this default spec again.
    // Each LazyRow can then still scroll a newly focused card into view horizontally.
    val defaultBringIntoViewSpec = LocalBringIntoViewSpec.current
    // The vertical list is scrolled explicitly, so focus changes must not scroll it
    val noOpBringIntoViewSpec = remember {
        object : BringIntoViewSpec {
            /**
             * Returning 0 for every request means a focus change never moves the LazyColumn. Rows
             * move only through the scrollToItem and animateScrollToItem calls in the navigation
             * lambdas and the auto-focus effect.
             */
            override fun calculateScrollDistance(offset: Float, size: Float, containerSize: Float): Float = 0f
        }
    }

    // Vertical navigation between carousels. Only carousels with items are in the list,
    // so a carousel's row index depends on which carousels above it have items.
    val cwNavigateUp: () -> Unit = { onFocusFirstNavItem() }
    // This lambda runs from the Up Next row, which is always row 0, so the next non-empty carousel
    // is at row 1 either way. When movies and episodes are both empty, Down goes to favourites,
    // which is then at row 1.
    val cwNavigateDown: () -> Unit = {
        scope.launch {
            // Each branch scrolls first and sets the pending index only after the scroll suspends
            // to completion, in the same coroutine. The target row is therefore at its place
            // before its items see the request. If all three lower rows are empty nothing happens,
            // although the Up next row still consumes the key.
            if (!recentlyAddedMovies.isNullOrEmpty()) {
                listState.animateScrollToItem(1)
                recentlyAddedMoviesPendingFocusIndex = recentlyAddedMoviesLastFocusedIndex
            } else if (!recentlyAddedEpisodes.isNullOrEmpty()) {
                listState.animateScrollToItem(1)
                recentlyAddedEpisodesPendingFocusIndex = recentlyAddedEpisodesLastFocusedIndex
            } else if (favouriteItems.isNotEmpty()) {
                listState.animateScrollToItem(1)
                favouritesPendingFocusIndex = favouritesLastFocusedIndex
            }
        }
    }
    // When Up next has items, movies sits directly below it and Up scrolls to row 0. When Up next
    // is empty, movies is itself row 0 and Up leaves the rows through onFocusFirstNavItem.
    val moviesNavigateUp: () -> Unit = {
        if (!upNextItems.isNullOrEmpty()) {
            scope.launch {
                listState.animateScrollToItem(0)
                continueWatchingPendingFocusIndex = continueWatchingLastFocusedIndex
            }
        } else {
            onFocusFirstNavItem()
        }
    }
    val moviesNavigateDown: () -> Unit = {
        if (!recentlyAddedEpisodes.isNullOrEmpty()) {
            scope.launch {
                // Episodes is row 1 without Up next and row 2 with it. Movies is known to be
                // non-empty here because this lambda runs from the movies row. For example, Up
                // next with items gives scroll target 2.
                listState.animateScrollToItem(if (upNextItems.isNullOrEmpty()) 1 else 2)
                recentlyAddedEpisodesPendingFocusIndex = recentlyAddedEpisodesLastFocusedIndex
            }
        } else if (favouriteItems.isNotEmpty()) {
            scope.launch {
                // Without episodes, favourites sits directly below movies.
                listState.animateScrollToItem(if (upNextItems.isNullOrEmpty()) 1 else 2)
                favouritesPendingFocusIndex = favouritesLastFocusedIndex
            }
        }
    }
    val episodesNavigateUp: () -> Unit = {
        if (!recentlyAddedMovies.isNullOrEmpty()) {
            scope.launch {
                // The lambda falls back from movies to Up next to the navigation bar, skipping
                // empty rows. Movies is row 0 when Up next is empty, otherwise row 1.
                listState.animateScrollToItem(if (upNextItems.isNullOrEmpty()) 0 else 1)
                recentlyAddedMoviesPendingFocusIndex = recentlyAddedMoviesLastFocusedIndex
            }
        } else if (!upNextItems.isNullOrEmpty()) {
            scope.launch {
                listState.animateScrollToItem(0)
                continueWatchingPendingFocusIndex = continueWatchingLastFocusedIndex
            }
        } else {
            onFocusFirstNavItem()
        }
    }
    val episodesNavigateDown: () -> Unit = {
        if (favouriteItems.isNotEmpty()) {
            scope.launch {
                // rowsAbove counts the non-empty rows before episodes. Favourites sits one past
                // the episodes row, which exists because this lambda runs from it. Example: Up
                // next empty and movies non-empty gives rowsAbove 1 and scroll target 2.
                val rowsAbove = (if (upNextItems.isNullOrEmpty()) 0 else 1) +
                        (if (recentlyAddedMovies.isNullOrEmpty()) 0 else 1)
                listState.animateScrollToItem(rowsAbove + 1)
                favouritesPendingFocusIndex = favouritesLastFocusedIndex
            }
        }
    }
    val favouritesNavigateUp: () -> Unit = {
        if (!recentlyAddedEpisodes.isNullOrEmpty()) {
            scope.launch {
                // Here rowsAbove is the episodes row's own index. With both Up next and movies
                // present it is 2, and with neither it is 0.
                val rowsAbove = (if (upNextItems.isNullOrEmpty()) 0 else 1) +
                        (if (recentlyAddedMovies.isNullOrEmpty()) 0 else 1)
                listState.animateScrollToItem(rowsAbove)
                recentlyAddedEpisodesPendingFocusIndex = recentlyAddedEpisodesLastFocusedIndex
            }
        } else if (!recentlyAddedMovies.isNullOrEmpty()) {
            scope.launch {
                listState.animateScrollToItem(if (upNextItems.isNullOrEmpty()) 0 else 1)
                recentlyAddedMoviesPendingFocusIndex = recentlyAddedMoviesLastFocusedIndex
            }
        } else if (!upNextItems.isNullOrEmpty()) {
            scope.launch {
                listState.animateScrollToItem(0)
                continueWatchingPendingFocusIndex = continueWatchingLastFocusedIndex
            }
        } else {
            onFocusFirstNavItem()
        }
    }
    // Favourites is the last row, so Down does nothing here. FavouritesCarousel still returns true
    // for Down, so the press does not reach the LazyColumn's onFocusDown handler.
    val favouritesNavigateDown: () -> Unit = {}

    // Runs once each time the screen enters composition. It logs the first visible row and the
    // saved per-row indices, showing what rememberSaveable brought back.
    LaunchedEffect(Unit) {
        Log.d(
            TAG,
            "Dashboard state: vm=${dashboardViewModel.hashCode()}, row=${listState.firstVisibleItemIndex}, " +
                    "lastFocusedCarousel=$lastFocusedCarousel, cw=$continueWatchingLastFocusedIndex, " +
                    "movies=$recentlyAddedMoviesLastFocusedIndex, episodes=$recentlyAddedEpisodesLastFocusedIndex, " +
                    "favourites=$favouritesLastFocusedIndex"
        )
    }

    // True when the corresponding carousel has items
    val canNavigateUpNext = !upNextItems.isNullOrEmpty()
    val canNavigateMovies = !recentlyAddedMovies.isNullOrEmpty()
    val canNavigateEpisodes = !recentlyAddedEpisodes.isNullOrEmpty()
    val canNavigateFavourites = favouriteItems.isNotEmpty()

    // Keyed on the four emptiness flags, so it reruns only when a row gains its first item or
    // loses its last one, not on every list update. Example: focus was in movies
    // (lastFocusedCarousel 1) and movies becomes empty. Focus tracking is reset, the list jumps to
    // row 0, and -1 lets the auto-focus effect choose a row afresh the next time it runs.
    LaunchedEffect(canNavigateUpNext, canNavigateMovies, canNavigateEpisodes, canNavigateFavourites) {
        // If the carousel that held focus has lost its items, start again from the top
        val focusedCarouselEmpty = when (lastFocusedCarousel) {
            0 -> upNextItems.isNullOrEmpty()
            1 -> recentlyAddedMovies.isNullOrEmpty()
            2 -> recentlyAddedEpisodes.isNullOrEmpty()
            3 -> favouriteItems.isEmpty()
            else -> false
        }
        // initialFocusSet is plain remember and starts false in each new composition. A saved row
        // that empties before any row reports focus is therefore not handled here. The auto-focus
        // effect's checks skip such a row anyway.
        if (initialFocusSet && focusedCarouselEmpty) {
            initialFocusSet = false
            lastFocusedCarousel = -1
            listState.scrollToItem(0)
        }
    }

    // True until one auto-focus request returns without throwing. It is held in plain remember, so
    // each fresh composition of the screen tries again.
    var autoFocusPending by remember { mutableStateOf(true) }

    // Pick the first carousel that has items as the target.
    val targetFocusRequester = when {
        canNavigateUpNext -> upNextFocusRequester
        canNavigateMovies -> moviesFocusRequester
        canNavigateEpisodes -> episodesFocusRequester
        canNavigateFavourites -> favouritesFocusRequester
        else -> null
    }

    // Restarted when the first non-empty row changes or when loading starts or ends. After one
    // successful request it returns early unless lastFocusedCarousel is -1. The row-reset effect
    // above sets it to -1, so a later restart can place focus again.
    LaunchedEffect(targetFocusRequester, !isAnyCarouselLoading) {
        if (targetFocusRequester == null || isAnyCarouselLoading) return@LaunchedEffect
        if (!autoFocusPending && lastFocusedCarousel != -1) return@LaunchedEffect
        // Counts of non-empty rows, used to turn a saved row number (0 to 3) into its current
        // LazyColumn index. Example: saved row 3 with Up next empty and both movies and episodes
        // present gives index 0 + 1 + 1 = 2.
        val upNextRows = if (canNavigateUpNext) 1 else 0
        val moviesRows = if (canNavigateMovies) 1 else 0
        val episodesRows = if (canNavigateEpisodes) 1 else 0
        // Return to the carousel that had focus before, if it still has items
        val requester = when {
            // A saved row wins only while it still has items. Otherwise the else branch focuses
            // the first non-empty row through its requester, without setting a pending index.
            lastFocusedCarousel == 0 && canNavigateUpNext -> {
                // Here the jump uses scrollToItem without animation, unlike the D-pad lambdas. The
                // pending index is set only after the jump has run.
                listState.scrollToItem(0)
                continueWatchingPendingFocusIndex = continueWatchingLastFocusedIndex
                upNextFocusRequester
            }

            lastFocusedCarousel == 1 && canNavigateMovies -> {
                listState.scrollToItem(upNextRows)
                recentlyAddedMoviesPendingFocusIndex = recentlyAddedMoviesLastFocusedIndex
                moviesFocusRequester
            }

            lastFocusedCarousel == 2 && canNavigateEpisodes -> {
                listState.scrollToItem(upNextRows + moviesRows)
                recentlyAddedEpisodesPendingFocusIndex = recentlyAddedEpisodesLastFocusedIndex
                episodesFocusRequester
            }

            lastFocusedCarousel == 3 && canNavigateFavourites -> {
                listState.scrollToItem(upNextRows + moviesRows + episodesRows)
                favouritesPendingFocusIndex = favouritesLastFocusedIndex
                favouritesFocusRequester
            }

            else -> targetFocusRequester
        }
        // requestFocus throws when the requester isn't attached to a composed focus node. The
        // exception is caught and dropped, and autoFocusPending then stays true, so a later
        // restart of this effect tries again.
        try {
            requester.requestFocus()
            autoFocusPending = false
        } catch (e: Exception) {
        }
    }

    // Logs each change of the sync status, with the view model's hash to tie the entry to an
    // instance.
    LaunchedEffect(syncProgress.status) {
        Log.d(TAG, "Sync status: ${syncProgress.status}, vm=${dashboardViewModel.hashCode()}")
    }

    WelsazaTheme {
        // The skeleton shows only when a source is configured and either a nullable list has no
        // first value yet or all four rows are Loading at once. If only some rows are Loading, the
        // rows or the empty state are shown instead.
        val showSkeleton = isAnySourceConfigured && (isInitialLoading ||
                (continueWatchingLoadState is com.welsaza.tv.ui.components.LoadState.Loading &&
                        recentMoviesLoadState is com.welsaza.tv.ui.components.LoadState.Loading &&
                        recentEpisodesLoadState is com.welsaza.tv.ui.components.LoadState.Loading &&
                        favouritesLoadState is com.welsaza.tv.ui.components.LoadState.Loading))
        Box(modifier = Modifier.fillMaxSize()) {
            // Drawn first, so the logo, rows and panel paint over it. A null URL draws nothing.
            currentBackdropUrl?.let { backdropUrl ->
                AsyncImage(
                    model = backdropUrl,
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize()
                )
            }
            // The logo is fitted into a 320 by 120 dp box near the top-left, 24 dp in from the
            // left and 48 dp down.
            currentLogoUrl?.let { logoUrl ->
                AsyncImage(
                    model = logoUrl,
                    contentDescription = null,
                    contentScale = ContentScale.Fit,
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(start = 24.dp, top = 48.dp)
                        .width(320.dp)
                        .height(120.dp)
                )
            }
            // One loaded row is enough for the rows; with none the empty state invites a source.
            val hasLoaded = continueWatchingLoadState is com.welsaza.tv.ui.components.LoadState.Loaded ||
                    recentMoviesLoadState is com.welsaza.tv.ui.components.LoadState.Loaded ||
                    recentEpisodesLoadState is com.welsaza.tv.ui.components.LoadState.Loaded ||
                    favouritesLoadState is com.welsaza.tv.ui.components.LoadState.Loaded
            // The checks run in this order: skeleton, then the empty states when no row has
            // reached Loaded, then the rows. With no configured source showSkeleton is false, so
            // such a screen goes straight to the check below.
            if (showSkeleton) {
                DashboardSkeleton()
            } else if (!hasLoaded) {
                // Both empty states use the same title and icon and both buttons call
                // onOpenSettings. They differ in subtitle and in which button is shown: connect a
                // source, or manage existing ones.
                if (!isAnySourceConfigured) {
                    EmptyTabState(
                        title = "Your library is empty",
                        subtitle = "You haven't connected a source yet.",
                        icon = Icons.Outlined.Inbox,
                    ) {
                        ConnectSourceButton(onConnectSourceClicked = onOpenSettings)
                    }
                } else {
                    EmptyTabState(
                        title = "Your library is empty",
                        subtitle = "Your connected sources don't have any media right now. " +
                                "If you turned some sources off, you can turn them back on in Settings.",
                        icon = Icons.Outlined.Inbox,
                    ) {
                        ManageSourcesButton(onConnectSourceClicked = onOpenSettings)
                    }
                }
            } else {
                // The no-op spec stops focus-driven scrolling of this column. Each row's content
                // provides the default spec again, so only its own LazyRow scrolls for focus.
                CompositionLocalProvider(LocalBringIntoViewSpec provides noOpBringIntoViewSpec) {
                    // The column is 264 dp tall at the bottom, the same height as
                    // DashboardSkeleton, with 8 dp between rows. Rows appear in a fixed order and
                    // only when they have items, and the index math in the navigation lambdas and
                    // the auto-focus effect depends on that order.
                    LazyColumn(
                        state = listState,
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .fillMaxWidth()
                            .height(264.dp)
                            .onKeyEvent { event ->
                                if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionDown) {
                                    // Reached only when the focused element leaves Down
                                    // unconsumed. All four carousels return true for Down in their
                                    // own handlers.
                                    onFocusDown()
                                    true
                                } else false
                            }
                    ) {
                        if (!upNextItems.isNullOrEmpty()) {
                            item(key = RECENTLY_WATCHED_KEY) {
                                Text(text = "Up next", style = sectionLabelStyle, modifier = Modifier.padding(start = 24.dp, bottom = 12.dp))
                                CompositionLocalProvider(LocalBringIntoViewSpec provides defaultBringIntoViewSpec) {
                                    // Up next is the only row given onItemLongPress, so only it
                                    // opens the context panel. In every row, onFocusedIndexChanged
                                    // writes the row's last index, the row's number in
                                    // lastFocusedCarousel and initialFocusSet, while
                                    // onFocusRestored clears only the pending index. Every row's
                                    // click handler sets the view model's pendingFocusRestore flag
                                    // before calling the navigation callback.
                                    UpNextCarousel(
                                        modifier = Modifier.focusRequester(upNextFocusRequester),
                                        items = upNextItems.orEmpty(),
                                        listState = upNextListState,
                                        focusedIndex = continueWatchingPendingFocusIndex,
                                        onFocusedIndexChanged = { index ->
                                            continueWatchingLastFocusedIndex = index
                                            lastFocusedCarousel = 0
                                            initialFocusSet = true
                                        },
                                        onFocusRestored = { continueWatchingPendingFocusIndex = null },
                                        onNavigateUp = cwNavigateUp,
                                        onNavigateDown = cwNavigateDown,
                                        onItemClick = { item ->
                                            dashboardViewModel.pendingFocusRestore = true
                                            onOpenDetails(item.item.id)
                                        },
                                        onItemFocused = { id -> dashboardViewModel.onCarouselItemFocused(id) },
                                        onItemLongPress = { item -> contextMenuItem = item }
                                    )
                                }
                            }
                        }
                        if (!recentlyAddedMovies.isNullOrEmpty()) {
                            item(key = RECENTLY_ADDED_MOVIES_KEY) {
                                Text(text = "Recently Added Movies", style = sectionLabelStyle, modifier = Modifier.padding(start = 24.dp, bottom = 12.dp))
                                CompositionLocalProvider(LocalBringIntoViewSpec provides defaultBringIntoViewSpec) {
                                    // Row number 1 in lastFocusedCarousel, with the same wiring as
                                    // Up next but without long press.
                                    RecentlyAddedMovieCarousel(
                                        modifier = Modifier.focusRequester(moviesFocusRequester),
                                        items = recentlyAddedMovies.orEmpty(),
                                        listState = moviesListState,
                                        focusedIndex = recentlyAddedMoviesPendingFocusIndex,
                                        onFocusedIndexChanged = { index ->
                                            recentlyAddedMoviesLastFocusedIndex = index
                                            lastFocusedCarousel = 1
                                            initialFocusSet = true
                                        },
                                        onFocusRestored = { recentlyAddedMoviesPendingFocusIndex = null },
                                        onNavigateUp = moviesNavigateUp,
                                        onNavigateDown = moviesNavigateDown,
                                        onItemClick = { item ->
                                            dashboardViewModel.pendingFocusRestore = true
                                            onOpenDetails(item.item.id)
                                        },
                                        onItemFocused = { id -> dashboardViewModel.onCarouselItemFocused(id) }
                                    )
                                }
                            }
                        }
                        if (!recentlyAddedEpisodes.isNullOrEmpty()) {
                            item(key = RECENTLY_ADDED_EPISODES_KEY) {
                                Text(text = "Recently Added Episodes", style = sectionLabelStyle, modifier = Modifier.padding(start = 24.dp, bottom = 12.dp))
                                CompositionLocalProvider(LocalBringIntoViewSpec provides defaultBringIntoViewSpec) {
                                    // A Single opens the episode's details. A Group opens the
                                    // seasons page for its parentId, passing -1 when the group
                                    // lists no season numbers.
                                    RecentlyAddedEpisodeCarousel(
                                        modifier = Modifier.focusRequester(episodesFocusRequester),
                                        items = recentlyAddedEpisodes.orEmpty(),
                                        listState = episodesListState,
                                        focusedIndex = recentlyAddedEpisodesPendingFocusIndex,
                                        onFocusedIndexChanged = { index ->
                                            recentlyAddedEpisodesLastFocusedIndex = index
                                            lastFocusedCarousel = 2
                                            initialFocusSet = true
                                        },
                                        onFocusRestored = { recentlyAddedEpisodesPendingFocusIndex = null },
                                        onNavigateUp = episodesNavigateUp,
                                        onNavigateDown = episodesNavigateDown,
                                        onItemClick = { carouselItem ->
                                            dashboardViewModel.pendingFocusRestore = true
                                            when (carouselItem) {
                                                is EpisodeCarouselItem.Single -> onOpenDetails(carouselItem.episode.item.id)
                                                // A group opens its show's seasons page at the first season it holds.
                                                is EpisodeCarouselItem.Group -> onOpenSeasons(
                                                    carouselItem.parentId,
                                                    carouselItem.seasonNumbers.firstOrNull() ?: -1,
                                                )
                                            }
                                        },
                                        onItemFocused = { id -> dashboardViewModel.onCarouselItemFocused(id) }
                                    )
                                }
                            }
                        }
                        if (favouriteItems.isNotEmpty()) {
                            item(key = FAVOURITES_KEY) {
                                Text(text = "Your favorites", style = sectionLabelStyle, modifier = Modifier.padding(start = 24.dp, bottom = 12.dp))
                                CompositionLocalProvider(LocalBringIntoViewSpec provides defaultBringIntoViewSpec) {
                                    // Favourites are row number 3. A favourite whose item type is
                                    // SHOW opens its seasons page with -1 as the season, and any
                                    // other type opens details.
                                    FavouritesCarousel(
                                        modifier = Modifier.focusRequester(favouritesFocusRequester),
                                        items = favouriteItems,
                                        listState = favouritesListState,
                                        focusedIndex = favouritesPendingFocusIndex,
                                        onFocusedIndexChanged = { index ->
                                            favouritesLastFocusedIndex = index
                                            lastFocusedCarousel = 3
                                            initialFocusSet = true
                                        },
                                        onFocusRestored = { favouritesPendingFocusIndex = null },
                                        onNavigateUp = favouritesNavigateUp,
                                        onNavigateDown = favouritesNavigateDown,
                                        onItemClick = { item ->
                                            dashboardViewModel.pendingFocusRestore = true
                                            // A favourite show opens its seasons page.
                                            if (item.item.type == MediaItemType.SHOW) onOpenSeasons(item.item.id, -1) else onOpenDetails(item.item.id)
                                        },
                                        onItemFocused = { id -> dashboardViewModel.onCarouselItemFocused(id) }
                                    )
                                }
                            }
                        }
                    }
                }
            }
            // The panel shows while contextMenuItem is non-null. It is placed last in the Box, so
            // it draws over the rows at the right edge.
            contextMenuItem?.let { item ->
                // Closing the panel returns focus to Up Next.
                val closeContextPanel = {
                    contextMenuItem = null
                    scope.launch {
                        // The request runs in a coroutine after the handler that closed the panel
                        // has returned. Any exception is caught and dropped.
                        try {
                            upNextFocusRequester.requestFocus()
                        } catch (e: Exception) {
                        }
                    }
                }
                // Preview handlers run before the focused panel item sees the key. Both the Back
                // down and up events are consumed so neither reaches handlers further out, and the
                // panel closes only on the release.
                Box(
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .onPreviewKeyEvent { event ->
                            // Back closes the panel.
                            if (event.key == Key.Back) {
                                if (event.type == KeyEventType.KeyUp) closeContextPanel()
                                true
                            } else false
                        }
                ) {
                    // Removal asks the view model to drop the item by id and then closes the
                    // panel. Clearing contextMenuItem removes the panel from composition.
                    ContinueWatchingContextPanel(
                        item = item,
                        initialFocusRequester = contextPanelFocusRequester,
                        onRemoveFromList = {
                            dashboardViewModel.removeFromContinueWatching(item.item.id)
                            closeContextPanel()
                        }
                    )
                }
            }
        }
    }
}

/**
 * A horizontal row of watched items inside a focus group. Key-down Up and Down are always consumed
 * and handed to onNavigateUp and onNavigateDown, so default vertical focus search never runs from
 * this row. Left, Right and other keys fall through to normal focus handling. onKeyEvent here sees
 * a key only after the focused card has declined it.
 */
@Composable
fun UpNextCarousel(
    modifier: Modifier = Modifier,
    items: List<LogicalMediaItem>,
    listState: LazyListState = rememberLazyListState(),
    focusedIndex: Int? = null,
    onFocusedIndexChanged: (Int) -> Unit = {},
    onFocusRestored: () -> Unit = {},
    onNavigateUp: () -> Unit = {},
    onNavigateDown: () -> Unit = {},
    onItemClick: (LogicalMediaItem) -> Unit,
    onItemFocused: (Long) -> Unit,
    onItemLongPress: ((LogicalMediaItem) -> Unit)? = null
) {
    LazyRow(
        modifier = modifier
            .focusGroup()
            .onKeyEvent { event ->
                if (event.type == androidx.compose.ui.input.key.KeyEventType.KeyDown) {
                    android.util.Log.d("CarouselNav", "UpNext LazyRow onKeyEvent: key=${event.key}")
                    when (event.key) {
                        Key.DirectionUp -> {
                            android.util.Log.d("CarouselNav", "UpNext: UP -> onNavigateUp")
                            onNavigateUp()
                            true
                        }

                        Key.DirectionDown -> {
                            android.util.Log.d(
                                "CarouselNav",
                                "UpNext: DOWN -> onNavigateDown"
                            )
                            onNavigateDown()
                            true
                        }

                        else -> false
                    }
                } else false
            },
        state = listState,
        contentPadding = PaddingValues(horizontal = 24.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Item ids serve as LazyRow keys and must be unique within the row, because LazyRow
        // rejects duplicate keys. focusedIndex, however, is matched by position, so after a
        // reorder a restore lands on whatever item now sits at that index.
        itemsIndexed(
            items = items,
            key = { _, item -> item.item.id },
        ) { index, item ->
            val itemFocusRequester = remember { FocusRequester() }
            // Restore focus to this item when it is the pending focus target
            LaunchedEffect(focusedIndex) {
                // Every composed item runs this when focusedIndex changes. The matching item
                // requests focus and then reports back even if the request threw, so the pending
                // index is cleared either way. An index whose item isn't composed yet stays
                // pending until that item is composed and runs this effect.
                if (focusedIndex == index) {
                    try {
                        itemFocusRequester.requestFocus()
                    } catch (e: Exception) {
                    }
                    onFocusRestored()
                }
            }

            // The Box carries this item's own requester so a restore can target the exact card.
            // The card's focus callback reports the index to the screen and the id to the view
            // model.
            Box(modifier = Modifier.focusRequester(itemFocusRequester)) {
                RecentlyWatchedItem(
                    mediaItem = item,
                    onClick = { onItemClick(item) },
                    onLongClick = onItemLongPress?.let { longPress -> { longPress(item) } },
                    onItemFocused = { _, _ ->
                        onFocusedIndexChanged(index)
                        onItemFocused(item.item.id)
                    }
                )
            }
        }
    }
}

/**
 * Uses the same key, focus-restore and reporting steps as UpNextCarousel, with
 * RecentlyAddedMovieItem cards and no long press. Up and Down key-downs are always consumed and
 * passed to the navigation callbacks.
 */
@Composable
fun RecentlyAddedMovieCarousel(
    modifier: Modifier = Modifier,
    items: List<LogicalMediaItem>,
    listState: LazyListState = rememberLazyListState(),
    focusedIndex: Int? = null,
    onFocusedIndexChanged: (Int) -> Unit = {},
    onFocusRestored: () -> Unit = {},
    onNavigateUp: () -> Unit = {},
    onNavigateDown: () -> Unit = {},
    onItemClick: (LogicalMediaItem) -> Unit,
    onItemFocused: (Long) -> Unit
) {
    LazyRow(
        modifier = modifier
            .focusGroup()
            .onKeyEvent { event ->
                if (event.type == androidx.compose.ui.input.key.KeyEventType.KeyDown) {
                    android.util.Log.d(
                        "CarouselNav",
                        "Movies LazyRow onKeyEvent: key=${event.key}"
                    )
                    when (event.key) {
                        Key.DirectionUp -> {
                            android.util.Log.d("CarouselNav", "Movies: UP -> onNavigateUp")
                            onNavigateUp()
                            true
                        }

                        Key.DirectionDown -> {
                            android.util.Log.d(
                                "CarouselNav",
                                "Movies: DOWN -> onNavigateDown"
                            )
                            onNavigateDown()
                            true
                        }

                        else -> false
                    }
                } else false
            },
        state = listState,
        contentPadding = PaddingValues(horizontal = 24.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        itemsIndexed(
            items = items,
            key = { _, item -> item.item.id },
        ) { index, item ->
            val itemFocusRequester = remember { FocusRequester() }
            // Restore focus to this item when it is the pending focus target
            LaunchedEffect(focusedIndex) {
                if (focusedIndex == index) {
                    try {
                        itemFocusRequester.requestFocus()
                    } catch (e: Exception) {
                    }
                    onFocusRestored()
                }
            }

            Box(modifier = Modifier.focusRequester(itemFocusRequester)) {
                RecentlyAddedMovieItem(
                    mediaItem = item,
                    onClick = { onItemClick(item) },
                    onItemFocused = { _, _ ->
                        onFocusedIndexChanged(index)
                        onItemFocused(item.item.id)
                    }
                )
            }
        }
    }
}

/**
 * Uses the same steps as the movie carousel and reuses RecentlyAddedMovieItem cards, without
 * logging. Its Down callback from the screen is empty, but Down is still consumed here.
 */
@Composable
fun FavouritesCarousel(
    modifier: Modifier = Modifier,
    items: List<LogicalMediaItem>,
    listState: LazyListState = rememberLazyListState(),
    focusedIndex: Int? = null,
    onFocusedIndexChanged: (Int) -> Unit = {},
    onFocusRestored: () -> Unit = {},
    onNavigateUp: () -> Unit = {},
    onNavigateDown: () -> Unit = {},
    onItemClick: (LogicalMediaItem) -> Unit,
    onItemFocused: (Long) -> Unit
) {
    LazyRow(
        modifier = modifier
            .focusGroup()
            .onKeyEvent { event ->
                if (event.type == androidx.compose.ui.input.key.KeyEventType.KeyDown) {
                    when (event.key) {
                        Key.DirectionUp -> {
                            onNavigateUp()
                            true
                        }

                        Key.DirectionDown -> {
                            onNavigateDown()
                            true
                        }

                        else -> false
                    }
                } else false
            },
        state = listState,
        contentPadding = PaddingValues(horizontal = 24.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        itemsIndexed(
            items = items,
            key = { _, item -> item.item.id },
        ) { index, item ->
            val itemFocusRequester = remember { FocusRequester() }
            // Restore focus to this item when it is the pending focus target
            LaunchedEffect(focusedIndex) {
                if (focusedIndex == index) {
                    try {
                        itemFocusRequester.requestFocus()
                    } catch (e: Exception) {
                    }
                    onFocusRestored()
                }
            }

            Box(modifier = Modifier.focusRequester(itemFocusRequester)) {
                RecentlyAddedMovieItem(
                    mediaItem = item,
                    onClick = { onItemClick(item) },
                    onItemFocused = { _, _ ->
                        onFocusedIndexChanged(index)
                        onItemFocused(item.item.id)
                    }
                )
            }
        }
    }
}

/**
 * Items are either a Single episode or a Group. Both the row key and the id reported to the view
 * model come from the episode or from the group's representative, so those ids must be unique
 * within the row.
 */
@Composable
fun RecentlyAddedEpisodeCarousel(
    modifier: Modifier = Modifier,
    items: List<EpisodeCarouselItem>,
    listState: LazyListState = rememberLazyListState(),
    focusedIndex: Int? = null,
    onFocusedIndexChanged: (Int) -> Unit = {},
    onFocusRestored: () -> Unit = {},
    onNavigateUp: () -> Unit = {},
    onNavigateDown: () -> Unit = {},
    onItemClick: (EpisodeCarouselItem) -> Unit,
    onItemFocused: (Long) -> Unit
) {
    LazyRow(
        modifier = modifier
            .focusGroup()
            .onKeyEvent { event ->
                if (event.type == androidx.compose.ui.input.key.KeyEventType.KeyDown) {
                    android.util.Log.d(
                        "CarouselNav",
                        "Episodes LazyRow onKeyEvent: key=${event.key}"
                    )
                    when (event.key) {
                        Key.DirectionUp -> {
                            android.util.Log.d("CarouselNav", "Episodes: UP -> onNavigateUp")
                            onNavigateUp()
                            true
                        }

                        Key.DirectionDown -> {
                            android.util.Log.d(
                                "CarouselNav",
                                "Episodes: DOWN -> onNavigateDown"
                            )
                            onNavigateDown()
                            true
                        }

                        else -> false
                    }
                } else false
            },
        state = listState,
        contentPadding = PaddingValues(horizontal = 24.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        itemsIndexed(
            items = items,
            key = { _, carouselItem ->
                when (carouselItem) {
                    is EpisodeCarouselItem.Single -> carouselItem.episode.item.id
                    is EpisodeCarouselItem.Group -> carouselItem.representative.item.id
                }
            }
        ) { index, item ->
            val itemFocusRequester = remember { FocusRequester() }
            // Restore focus to this item when it is the pending focus target
            LaunchedEffect(focusedIndex) {
                if (focusedIndex == index) {
                    try {
                        itemFocusRequester.requestFocus()
                    } catch (e: Exception) {
                    }
                    onFocusRestored()
                }
            }
            // Derived by the same rule as the key, so the view model is told the id that
            // identifies this row item.
            val itemId = when (item) {
                is EpisodeCarouselItem.Single -> item.episode.item.id
                is EpisodeCarouselItem.Group -> item.representative.item.id
            }

            Box(modifier = Modifier.focusRequester(itemFocusRequester)) {
                RecentlyAddedEpisodeItem(
                    item = item,
                    onClick = { onItemClick(item) },
                    onFocused = { _, _ ->
                        onFocusedIndexChanged(index)
                        onItemFocused(itemId)
                    }
                )
            }
        }
    }
}

/**
 * Side panel with actions for a Continue Watching / Up Next item on the Dashboard.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
private fun ContinueWatchingContextPanel(
    item: LogicalMediaItem,
    initialFocusRequester: FocusRequester,
    onRemoveFromList: () -> Unit,
) {
    // Guard: after panel entry, ignore the *first* d-pad activation.
    // This absorbs the release of the key that opened the panel.
    var inputEnabled by remember { mutableStateOf(false) }
    // Set once the first centre or Enter release after the panel opens has been swallowed. From
    // then on the panel's preview handler lets every key through.
    var firstUpConsumed by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        // Input unlocks after one second even if no centre or Enter release arrives.
        kotlinx.coroutines.delay(1000L)
        inputEnabled = true
    }
    LaunchedEffect(Unit) {
        try {
            // Moves focus to the remove action as soon as the panel enters composition. Any
            // exception is caught and dropped.
            initialFocusRequester.requestFocus()
        } catch (_: Exception) {
        }
    }

    Box(
        modifier = Modifier
            .focusProperties {
                // Cancelling exit keeps directional focus moves inside the panel. The panel is
                // closed by Back, which the caller's Box handles.
                exit = { androidx.compose.ui.focus.FocusRequester.Cancel }
            }
            .focusGroup()
            .padding(top = 16.dp, end = 16.dp, bottom = 16.dp)
            .fillMaxHeight()
            .width(320.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(slate950)
            .onPreviewKeyEvent { event ->
                // Consume the first centre/enter release after entry.
                val nativeEvent = event.nativeKeyEvent
                // Only the first centre or Enter release is swallowed, and swallowing it also
                // unlocks input at once. Key-downs pass through, where the action's own handler
                // consumes them while input is locked.
                if (!firstUpConsumed && (nativeEvent.keyCode == KeyEvent.KEYCODE_DPAD_CENTER || nativeEvent.keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (nativeEvent.action == KeyEvent.ACTION_UP) {
                        firstUpConsumed = true
                        // Force inputEnabled = true immediately — don't wait
                        // for the 1000ms delay.
                        inputEnabled = true
                        true
                    } else {
                        false
                    }
                } else {
                    false
                }
            },
        contentAlignment = Alignment.TopStart
    ) {
        // The panel holds a header followed by a single action, which receives the initial focus.
        LazyColumn {
            item {
                MediaContextHeader(item = item)
            }
            item {
                CwContextMenuItem(
                    label = "Remove from list",
                    icon = Icons.Filled.Delete,
                    onClick = onRemoveFromList,
                    focusRequester = initialFocusRequester,
                    enabled = inputEnabled
                )
            }
        }
    }
}

/**
 * One action row of the panel. While enabled is false, it consumes every key in preview and its
 * click lambda checks enabled again, so neither a key press nor a click reaches onClick.
 */
@Composable
private fun CwContextMenuItem(
    label: String,
    icon: ImageVector,
    onClick: () -> Unit,
    focusRequester: FocusRequester? = null,
    enabled: Boolean = true
) {
    var focused by remember { mutableStateOf(false) }
    // The icon and label turn black while the row holds focus and are white otherwise.
    val contentColor = if (focused) Color.Black else Color.White
    val rowModifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = 12.dp)
        .onFocusChanged {
            focused = it.isFocused
        }.onPreviewKeyEvent {
            if (!enabled) {
                // Consume to block the click while input is disabled
                true
            } else {
                false
            }
        }
    // The outer 12 dp horizontal padding comes before the clickable modifier and insets the
    // clickable area. The inner padding spaces the icon and label within it.
    Row(
        modifier = rowModifier
            .primaryClickable(RoundedCornerShape(6.dp), focusRequester) { if (enabled) onClick() }
            .padding(horizontal = 12.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = contentColor
        )
        Spacer(modifier = Modifier.width(12.dp))
        Text(
            text = label,
            color = contentColor,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/** Head of the context panel: the item's thumbnail, title and episode or year line. */
@Composable
private fun MediaContextHeader(item: LogicalMediaItem) {
    // The thumbnail comes from the artwork resolver, which is given the item and its availability
    // flag.
    val resolver = LocalArtworkResolver.current
    val metadata = item.metadata
    Column(modifier = Modifier.fillMaxWidth().padding(24.dp)) {
        AsyncImage(
            model = resolver.resolveThumb(item, item.isAvailable),
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .fillMaxWidth()
                .height(152.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(Color.White.copy(alpha = 0.1f))
        )
        Spacer(modifier = Modifier.height(12.dp))
        // The parent's title comes first (for an episode, the title above it), then the item's own
        // title, then "Unknown".
        Text(
            text = item.parentMetadata?.title ?: metadata?.title ?: "Unknown",
            color = Color.White,
            style = MaterialTheme.typography.titleMedium,
        )
        val season = item.item.seasonNumber
        val episode = item.item.episodeNumber
        // An episode line needs both numbers, for example season 2, episode 5 titled "Pilot" gives
        // "S2 E5 · Pilot", or "S2 E5" when there is no title. Otherwise the release year is used.
        // With neither, no subtitle is drawn.
        val subtitle = if (season != null && episode != null) {
            "S$season E$episode" + (metadata?.title?.let { " · $it" } ?: "")
        } else {
            metadata?.releaseYear?.toString()
        }
        if (subtitle != null) {
            Text(text = subtitle, color = Color.White.copy(alpha = 0.7f), style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * Placeholder shown while the dashboard data is loading: two skeleton carousel rows
 * at the bottom of the screen with a fade gradient over them.
 */
@Composable
private fun DashboardSkeleton() {
    // Two skeleton rows with an 80 dp gradient over their lower part, running from transparent to
    // 85% black.
    Box(modifier = Modifier.fillMaxSize()) {

        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .height(264.dp),
        ) {
            // Both rows use 96 by 144 dp cards, 14 per row, with text placeholders. The column has
            // the same 264 dp height and 8 dp spacing as the real LazyColumn, so the skeleton sits
            // where the carousels will appear.
            val skeletonItemSize =
                com.welsaza.tv.ui.components.SkeletonItemSize(width = 96.dp, height = 144.dp)
            // Row 1: 14 cards
            com.welsaza.tv.ui.components.SkeletonCarouselRow(
                itemSize = skeletonItemSize,
                count = 14,
                showText = true,
            )
            // Row 2: 14 cards
            com.welsaza.tv.ui.components.SkeletonCarouselRow(
                itemSize = skeletonItemSize,
                count = 14,
                showText = true,
            )
        }
        // Bottom fade gradient
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .height(80.dp)
                .background(
                    Brush.verticalGradient(
                        listOf(Color.Transparent, Color.Black.copy(alpha = 0.85f))
                    )
                )
        )
    }
}
