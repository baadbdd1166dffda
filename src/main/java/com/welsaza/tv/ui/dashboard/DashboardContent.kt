/*
 * Renders the dashboard body on a full-screen black Box. It picks one of four layouts from the
 * loading flag and four per-row LoadState values: a spinner, a skeleton, an empty-library message,
 * or the backdrop-plus-rows layout. DashboardContent is itself a composable function value: every
 * state holder, focus requester and callback comes in through the constructor and is read or
 * forwarded on each invoke, so the caller owns them, and the only state kept here is the
 * remembered hasEverLoaded latch. When rows are shown, the backdrop and logo URL states drive
 * image layers behind a bottom-anchored strip, where dashboardRowsContent draws the carousels
 * under a no-op BringIntoViewSpec. A non-null contextMenuItem opens a focusable popup over
 * whichever layout is showing, and setting it back to null closes the popup.
 */
package com.welsaza.tv.ui.dashboard

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.BringIntoViewSpec
import androidx.compose.foundation.gestures.LocalBringIntoViewSpec
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Inbox
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import coil.compose.AsyncImage
import coil.decode.SvgDecoder
import coil.request.ImageRequest
import com.welsaza.tv.data.db.models.LogicalMediaItem
import com.welsaza.tv.ui.components.EmptyTabState
import com.welsaza.tv.ui.components.LoadState
import com.welsaza.tv.ui.theme.orange800
import kotlinx.coroutines.CoroutineScope

/**
 * The dashboard body on a black canvas: loading indicator, skeleton or empty
 * states, the backdrop and logo, the content rows and the context menu popup.
 */
@OptIn(ExperimentalFoundationApi::class)
class DashboardContent(
    private val isDataLoading: Boolean,
    private val upNextLoadState: State<LoadState<List<LogicalMediaItem>>>,
    private val moviesLoadState: State<LoadState<List<LogicalMediaItem>>>,
    private val episodesLoadState: State<LoadState<List<EpisodeCarouselItem>>>,
    private val favouritesLoadState: State<LoadState<List<LogicalMediaItem>>>,
    private val isAnySourceConfigured: State<Boolean>,
    private val onConnectSourceClicked: () -> Unit,
    private val currentBackdropUrl: State<Any?>,
    private val currentLogoUrl: State<Any?>,
    private val noOpBringIntoViewSpec: BringIntoViewSpec,
    private val lazyListState: LazyListState,
    private val dashboardContentHasFocus: MutableState<Boolean>,
    private val upNextItems: State<List<LogicalMediaItem>>,
    private val defaultBringIntoViewSpec: BringIntoViewSpec,
    private val continueWatchingRequester: FocusRequester,
    private val cwRowState: LazyListState,
    private val cwLastFocusedIdx: MutableIntState,
    private val lastFocusedCarousel: MutableIntState,
    private val cwNavigateUp: () -> Unit,
    private val cwNavigateDown: () -> Unit,
    private val dashboardViewModel: DashboardViewModel,
    private val cwPendingFocusIdx: MutableState<Int>,
    private val onOpenDetailsScreen: (Long) -> Unit,
    private val contextMenuItem: MutableState<LogicalMediaItem?>,
    private val recentlyAddedMovies: State<List<LogicalMediaItem>>,
    private val moviesRequester: FocusRequester,
    private val moviesRowState: LazyListState,
    private val moviesLastFocusedIdx: MutableIntState,
    private val moviesNavigateUp: () -> Unit,
    private val moviesNavigateDown: () -> Unit,
    private val moviesPendingFocusIdx: MutableState<Int>,
    private val recentlyAddedEpisodes: State<List<EpisodeCarouselItem>>,
    private val episodesRequester: FocusRequester,
    private val episodesRowState: LazyListState,
    private val episodesLastFocusedIdx: MutableIntState,
    private val episodesNavigateUp: () -> Unit,
    private val episodesNavigateDown: () -> Unit,
    private val episodesPendingFocusIdx: MutableState<Int>,
    private val onOpenSeasonsScreen: (Long, Int) -> Unit,
    private val favouriteItems: State<List<LogicalMediaItem>>,
    private val favouritesRequester: FocusRequester,
    private val favouritesRowState: LazyListState,
    private val favouritesLastFocusedIdx: MutableIntState,
    private val favouritesNavigateUp: () -> Unit,
    private val favouritesNavigateDown: () -> Unit,
    private val favouritesPendingFocusIdx: MutableState<Int>,
    private val contextMenuFocusRequester: FocusRequester,
    private val scope: CoroutineScope,
) : @Composable () -> Unit {
    // Because the class implements a composable () -> Unit, an instance can be passed or called
    // wherever a composable lambda is expected; each call re-reads the State values, so
    // recomposition follows their changes.
    @Composable
    override fun invoke() {
        // The context menu popup sits after the if/else inside this Box, so it appears whenever
        // contextMenuItem is non-null, even during the spinner, the skeleton or an empty state.
        // The rows Box and the bottom gradient further down call align on this Box's scope.
        Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {

            // While isDataLoading is true, the whole else branch leaves composition, including the
            // remembered hasEverLoaded latch. When loading ends, the latch starts again at false.
            if (isDataLoading) {
                // The outer Box centres the column on screen, and the Column centres its single
                // child again on both axes.
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    // The Column holds only the progress indicator.
                    Column(
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // An indeterminate spinner, since no progress value is passed, drawn in
                        // orange800 with a 2dp stroke.
                        CircularProgressIndicator(
                            color = orange800,
                            strokeWidth = 2.dp
                        )
                    }
                }
            } else {
                // ── Rows / inner states ───────────────────────────────────────────────
                val isAnyLoading = upNextLoadState.value is LoadState.Loading ||
                        moviesLoadState.value is LoadState.Loading ||
                        episodesLoadState.value is LoadState.Loading ||
                        favouritesLoadState.value is LoadState.Loading
                // True if any one of the four rows is Loaded. An empty Loaded list still counts,
                // because only the state's type is checked. Example: movies Loaded and the other
                // three Loading gives hasLoaded true and isAnyLoading true at the same time.
                val hasLoaded = upNextLoadState.value is LoadState.Loaded ||
                        moviesLoadState.value is LoadState.Loaded ||
                        episodesLoadState.value is LoadState.Loaded ||
                        favouritesLoadState.value is LoadState.Loaded

                // Latches once any row has loaded so the skeleton is not shown again while a row
                // is still Loaded.
                var hasEverLoaded by remember { mutableStateOf(false) }
                // Keyed on hasLoaded, the effect restarts only when that flag flips. It only ever
                // sets the latch, so a later drop back to no row Loaded does not clear it. Because
                // the latch is written from an effect, it lags one frame: on the first frame where
                // movies is Loaded and episodes is still Loading, hasEverLoaded is still false, so
                // the skeleton condition holds and the skeleton shows. On the next frame the latch
                // is true and the rows appear.
                LaunchedEffect(hasLoaded) {
                    // Writing the latch triggers a recomposition. After that, the skeleton
                    // condition reduces to isAnyLoading && !hasLoaded.
                    if (hasLoaded) hasEverLoaded = true
                }

                when {
                    // Loading with a configured source and no rows to show: show the skeleton
                    // placeholder.
                    isAnyLoading && (!hasEverLoaded || !hasLoaded) && isAnySourceConfigured.value -> {
                        // Needs all three conditions: a row still loading, either no row ever
                        // loaded since this branch entered composition or no row currently
                        // Loaded, and at least one source configured.
                        DashboardSkeleton()
                    }

                    // Nothing loaded: show the empty state, worded by whether any source
                    // is configured.
                    !hasLoaded -> {
                        // Besides the plain "nothing loaded" case, one other case lands here:
                        // rows loading with no source configured. It gets this empty state
                        // rather than the skeleton.
                        if (!isAnySourceConfigured.value) {
                            // Reached when no source is configured, whether the rows are idle or
                            // still loading. Both empty states share the same title and icon and
                            // differ only in subtitle and button label.
                            EmptyTabState(
                                title = "Your library is empty",
                                subtitle = "You haven't connected a source yet.",
                                icon = Icons.Outlined.Inbox,
                            ) {
                                // This button and the one in the configured-source branch call the
                                // same onConnectSourceClicked callback; only the label differs.
                                Button(onClick = onConnectSourceClicked) {
                                    // Label for the no-source case.
                                    Text("Connect a source")
                                }
                            }
                        } else {
                            // Reached when at least one source is configured, no row is Loaded,
                            // and either no row is Loading or the skeleton condition failed.
                            EmptyTabState(
                                title = "Your library is empty",
                                subtitle = "Your connected sources don't have any media right now. " +
                                        "If you turned some sources off, you can turn them back on in Settings.",
                                icon = Icons.Outlined.Inbox,
                            ) {
                                // Same callback as the no-source button, so both labels lead to
                                // the same action.
                                Button(onClick = onConnectSourceClicked) {
                                    // Label for the case where sources exist but returned nothing.
                                    Text("Manage sources")
                                }
                            }
                        }
                    }

                    // At least one row has loaded: show the backdrop, logo and rows.
                    else -> {
                        // The first layer of the loaded layout holds the backdrop, the gradients
                        // and the logo. The rows Box and the 80dp gradient that follow are
                        // siblings in the outer Box, so they draw on top of this layer in that
                        // order.
                        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                            // Keyed on currentBackdropUrl.value, so each new URL fades the
                            // previous image out and the new one in over 600ms instead of swapping
                            // instantly. Each image is cropped to fill the screen.
                            Crossfade(
                                targetState = currentBackdropUrl.value,
                                animationSpec = tween(durationMillis = 600),
                                label = "BackdropCrossfade"
                            ) { url ->
                                AsyncImage(
                                    model = url,
                                    contentDescription = "Dynamic wallpaper",
                                    modifier = Modifier.fillMaxSize(),
                                    contentScale = ContentScale.Crop
                                )
                            }

                            // 1a. Vertical gradients fading the backdrop into black at the bottom.
                            //     Top gradient fade layout
                            Column(
                                modifier = Modifier.fillMaxSize(),
                                verticalArrangement = Arrangement.Bottom,
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {

                                // With Arrangement.Bottom, this 160dp transparent-to-black
                                // gradient stacks directly above the 100dp box below it, covering
                                // the bottom 260dp of the screen. The rows strip is 264dp tall, so
                                // it sits over this darkened band. alpha(1f) leaves the gradient
                                // fully opaque. The box below lists Black twice, so it fills as
                                // solid black.
                                Box(
                                    Modifier
                                        .fillMaxWidth()
                                        .height(160.dp)
                                        .alpha(1f)
                                        .background(
                                            Brush.verticalGradient(
                                                colors = listOf(
                                                    Color.Transparent,
                                                    Color.Black
                                                )
                                            )
                                        )
                                )

                                // Bottom gradient fade layout
                                Box(
                                    Modifier
                                        .fillMaxWidth()
                                        .height(100.dp)
                                        .background(
                                            Brush.verticalGradient(
                                                colors = listOf(
                                                    Color.Black,
                                                    Color.Black
                                                )
                                            )
                                        )
                                )
                            }

                            // 1c. Dynamic logo in the top-start corner.
                            Box(
                                modifier = Modifier
                                    .width(320.dp)
                                    .height(240.dp)
                                    .padding(start = 32.dp, top = 128.dp, end = 0.dp, bottom = 32.dp)
                                    .align(Alignment.TopStart)
                            ) {
                                // The SvgDecoder factory lets the request decode SVG logos as well
                                // as raster images. Padding comes after the size modifiers, so the
                                // logo's drawing area is 320 − 32 = 288dp wide and 240 − 128 − 32
                                // = 80dp tall. ContentScale.Fit keeps the aspect ratio inside that
                                // area, and CenterStart pins it to the left edge.
                                AsyncImage(
                                    model = ImageRequest.Builder(LocalContext.current)
                                        .data(currentLogoUrl.value)
                                        .decoderFactory(SvgDecoder.Factory())
                                        .build(),
                                    contentDescription = "Dynamic logo",
                                    modifier = Modifier.fillMaxWidth().fillMaxHeight(),
                                    alignment = Alignment.CenterStart,
                                    contentScale = ContentScale.Fit
                                )
                            }
                        }

                        // 2. Content rows anchored to the bottom.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(264.dp)
                                .align(Alignment.BottomCenter)
                        ) {
                            // The rows get a no-op BringIntoViewSpec; the default one is
                            // handed down alongside it.
                            CompositionLocalProvider(LocalBringIntoViewSpec provides noOpBringIntoViewSpec) {
                                // Each of the four rows gets its own requester, row LazyListState,
                                // last-focused index, navigate up/down callbacks and pending focus
                                // index. lastFocusedCarousel, dashboardContentHasFocus, the outer
                                // lazyListState and the view model are shared by all rows. The
                                // rows draw inside the 264dp Box anchored to the bottom centre.
                                dashboardRowsContent(
                                    lazyListState = lazyListState,
                                    dashboardContentHasFocus = dashboardContentHasFocus,
                                    upNextItems = upNextItems,
                                    defaultBringIntoViewSpec = defaultBringIntoViewSpec,
                                    continueWatchingRequester = continueWatchingRequester,
                                    cwRowState = cwRowState,
                                    cwLastFocusedIdx = cwLastFocusedIdx,
                                    lastFocusedCarousel = lastFocusedCarousel,
                                    cwNavigateUp = cwNavigateUp,
                                    cwNavigateDown = cwNavigateDown,
                                    dashboardViewModel = dashboardViewModel,
                                    cwPendingFocusIdx = cwPendingFocusIdx,
                                    onOpenDetailsScreen = onOpenDetailsScreen,
                                    contextMenuItem = contextMenuItem,
                                    recentlyAddedMovies = recentlyAddedMovies,
                                    moviesRequester = moviesRequester,
                                    moviesRowState = moviesRowState,
                                    moviesLastFocusedIdx = moviesLastFocusedIdx,
                                    moviesNavigateUp = moviesNavigateUp,
                                    moviesNavigateDown = moviesNavigateDown,
                                    moviesPendingFocusIdx = moviesPendingFocusIdx,
                                    recentlyAddedEpisodes = recentlyAddedEpisodes,
                                    episodesRequester = episodesRequester,
                                    episodesRowState = episodesRowState,
                                    episodesLastFocusedIdx = episodesLastFocusedIdx,
                                    episodesNavigateUp = episodesNavigateUp,
                                    episodesNavigateDown = episodesNavigateDown,
                                    episodesPendingFocusIdx = episodesPendingFocusIdx,
                                    onOpenSeasonsScreen = onOpenSeasonsScreen,
                                    favouriteItems = favouriteItems,
                                    favouritesRequester = favouritesRequester,
                                    favouritesRowState = favouritesRowState,
                                    favouritesLastFocusedIdx = favouritesLastFocusedIdx,
                                    favouritesNavigateUp = favouritesNavigateUp,
                                    favouritesNavigateDown = favouritesNavigateDown,
                                    favouritesPendingFocusIdx = favouritesPendingFocusIdx,
                                )
                            }
                        }

                        // 3. Bottom gradient fading the rows into black.
                        Box(
                            modifier = Modifier
                                .align(Alignment.BottomCenter)
                                .fillMaxWidth()
                                .height(80.dp)
                                .background(
                                    brush = Brush.verticalGradient(
                                        colors = listOf(
                                            Color.Transparent,
                                            Color.Black.copy(alpha = 0.85f)
                                        )
                                    )
                                )
                        )
                    }
                }
            }

            // ── Context menu for the long-pressed item ─────────────────────────────
            contextMenuItem.value?.let { media ->
                Popup(onDismissRequest = { contextMenuItem.value = null }, properties = PopupProperties(focusable = true, dismissOnBackPress = true)) {
                    // media is the non-null value captured by let when this composition ran. The
                    // popup is focusable and dismisses on back press through onDismissRequest,
                    // which nulls contextMenuItem and removes the popup on the next recomposition.
                    // The menu also receives the up-next, movies and episodes item lists with
                    // their pending focus indices, plus the outer lazyListState and the coroutine
                    // scope.
                    contextMenuContent(
                        contextMenuItem = contextMenuItem,
                        media = media,
                        contextMenuFocusRequester = contextMenuFocusRequester,
                        dashboardViewModel = dashboardViewModel,
                        scope = scope,
                        upNextItems = upNextItems,
                        lazyListState = lazyListState,
                        cwPendingFocusIdx = cwPendingFocusIdx,
                        recentlyAddedMovies = recentlyAddedMovies,
                        moviesPendingFocusIdx = moviesPendingFocusIdx,
                        recentlyAddedEpisodes = recentlyAddedEpisodes,
                        episodesPendingFocusIdx = episodesPendingFocusIdx,
                    )
                }
            }

        }
    }
}
