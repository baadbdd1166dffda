/*
 * Renders a TV show's seasons page for D-pad use. It shows a backdrop, a logo or title, a metadata
 * line, a season selector, a horizontal strip of episodes, and cast and recommendation carousels,
 * all read from StateFlows on SeasonsViewModel. Choosing a season asks the view model to select
 * it, which replaces the episode list; a keyed effect then scrolls to a target episode and focuses
 * it. The target is the episode last opened from this page, then the resume episode, then the
 * first. Local flags for the admin panel, metadata override, person panel, season context panel
 * and two confirmation dialogs drive a shared scrim, sliding side panels and BackHandlers.
 * SeasonSelectorItem treats a held confirm key as a long press that opens SeasonContextPanel,
 * which ignores input until that same press is released.
 */
package com.welsaza.tv.ui.seasons

import android.view.ViewConfiguration
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.gestures.BringIntoViewSpec
import androidx.compose.foundation.gestures.LocalBringIntoViewSpec
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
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
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.outlined.BookmarkBorder
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusDirection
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
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import com.welsaza.tv.data.db.entities.MediaItemCreditWithPerson
import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.ui.components.ButtonIconOnly
import com.welsaza.tv.ui.components.ButtonPrimary
import com.welsaza.tv.ui.components.ButtonSecondary
import com.welsaza.tv.ui.components.TvShowsEpisodeItem
import com.welsaza.tv.ui.details.CastAndCrewCarousel
import com.welsaza.tv.ui.details.MetadataOverridePanel
import com.welsaza.tv.ui.details.PersonDetailsPanel
import com.welsaza.tv.ui.details.RecommendationsCarousel
import com.welsaza.tv.ui.components.primaryClickable
import com.welsaza.tv.ui.theme.Orange800
import com.welsaza.tv.ui.theme.Slate700
import com.welsaza.tv.ui.theme.Slate950
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

private const val TAG = "SeasonsScreen"

/**
 * Keeps D-pad Left/Right navigation inside a row: horizontal exits are cancelled,
 * vertical directions keep the default behaviour.
 */
@OptIn(ExperimentalComposeUiApi::class)
private fun Modifier.containHorizontalFocus(): Modifier = this
    .focusProperties {
        // Runs when focus tries to leave the group. Cancel on Left or Right keeps focus on the
        // edge item of the row instead of jumping to another part of the screen. Default for Up
        // and Down lets the normal focus search pick a target in the neighbouring row.
        exit = { direction ->
            when (direction) {
                FocusDirection.Left, FocusDirection.Right ->
                    FocusRequester.Cancel
                else ->
                    FocusRequester.Default
            }
        }
    }
    .focusGroup()

/**
 * Hooks the screen into navigation. onNavigateToDetails gets an episode or item id,
 * onNavigateToSeasons gets the show id produced by a metadata fix, onSwitchToEpisodes gets show
 * ids from recommendations and filmography, and onBack runs on every navigateBackEvent. The view
 * model comes from Hilt unless a caller passes one in.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun SeasonsScreen(
    modifier: Modifier = Modifier,
    onNavigateToDetails: (Long) -> Unit,
    onNavigateToSeasons: (Long) -> Unit,
    onSwitchToEpisodes: (Long) -> Unit,
    onBack: () -> Unit,
    viewModel: SeasonsViewModel = hiltViewModel(),
) {
    // Each flow is collected with collectAsStateWithLifecycle, so collection pauses while the
    // lifecycle is below STARTED. A new value recomposes only the scopes that read it.
    val showTitle by viewModel.showTitle.collectAsStateWithLifecycle()
    val showBackdropUrl by viewModel.showBackdropUrl.collectAsStateWithLifecycle()
    val showLogoUrl by viewModel.showLogoUrl.collectAsStateWithLifecycle()
    val showCertification by viewModel.showCertification.collectAsStateWithLifecycle()
    val numberOfSeasons by viewModel.numberOfSeasons.collectAsStateWithLifecycle()
    val isLoading by viewModel.isLoading.collectAsStateWithLifecycle()
    val showGenre by viewModel.showGenre.collectAsStateWithLifecycle()
    val showOverview by viewModel.showOverview.collectAsStateWithLifecycle()
    val seasonNumbers by viewModel.seasonNumbers.collectAsStateWithLifecycle()
    val selectedSeason by viewModel.selectedSeason.collectAsStateWithLifecycle()
    val selectedSeasonEpisodes by viewModel.selectedSeasonEpisodes.collectAsStateWithLifecycle()
    val seasonsMap by viewModel.seasonsMap.collectAsStateWithLifecycle()
    val showUserState by viewModel.showUserState.collectAsStateWithLifecycle()
    val allEpisodesWatched by viewModel.allEpisodesWatched.collectAsStateWithLifecycle()
    val isAdmin by viewModel.isAdmin.collectAsStateWithLifecycle()
    val castAndCrew by viewModel.castAndCrew.collectAsStateWithLifecycle()
    val recommendations by viewModel.recommendations.collectAsStateWithLifecycle()
    val hideAdditionalDetails by viewModel.hideAdditionalDetailsData.collectAsStateWithLifecycle()
    val personDetails by viewModel.personDetails.collectAsStateWithLifecycle()

    // Scroll state for the detail panel
    val scrollState = rememberScrollState()
    // Used by the focus-change handlers below to animate the outer scroll. Its coroutines belong
    // to this composition.
    val coroutineScope = rememberCoroutineScope()
    // Captured before the no-op spec is provided, so the inner selector row and episode row can
    // get the platform default back.
    val defaultBringIntoViewSpec = LocalBringIntoViewSpec.current
    // Prevents D-pad focus moves from scrolling the outer content
    val noOpBringIntoViewSpec = remember {
        object : BringIntoViewSpec {
            /**
             * Returning 0 means the outer verticalScroll never moves on its own to reveal a
             * focused child. Instead, onFocusChanged on the episode row scrolls it to 0, and on
             * the carousel column scrolls it to maxValue.
             */
            override fun calculateScrollDistance(offset: Float, size: Float, containerSize: Float): Float {
                return 0f
            }
        }
    }


    // Overlay flags. Any one of them being true shows the shared scrim further down, and each one
    // drives its own panel, dialog or BackHandler.
    var showAdminPanel by remember { mutableStateOf(false) }
    var showMetadataOverride by remember { mutableStateOf(false) }
    var showHideConfirmation by remember { mutableStateOf(false) }
    var showDeleteConfirmation by remember { mutableStateOf(false) }
    // Passed into the admin panel, which attaches it to the item that should take focus when the
    // panel opens.
    val adminPanelInitialFocusRequester = remember { FocusRequester() }
    val metadataOverrideInitialFocusRequester = remember { FocusRequester() }
    // The credit last clicked in the cast carousel. It stays set after the panel closes, so the
    // carousel knows which card to refocus, and the person panel reads it as its header fallback.
    var selectedPersonFromCast by remember { mutableStateOf<MediaItemCreditWithPerson?>(null) }
    var personPanelVisible by remember { mutableStateOf(false) }
    val castOptionsMenuInitialFocusRequester = remember { FocusRequester() }
    // Incremented every time the person panel closes. Because it is a counter, closing the panel
    // twice for the same credit still gives the carousel a new restoreFocusTrigger value.
    var castFocusRestoreTrigger by remember { mutableIntStateOf(0) }

    // Leave the screen once the show has been hidden or deleted
    LaunchedEffect(Unit) {
        // Collected for the lifetime of the screen. Any emission pops back, even when the
        // action was not started from this screen's dialogs.
        viewModel.navigateBackEvent.collect { onBack() }
    }

    // -1L means there is no episode to resume; targetIndex checks for that value.
    val resumeEpisodeId by viewModel.resumeEpisodeId.collectAsStateWithLifecycle()
    // Shared with the LazyRow so the focus effect can scroll it before asking for a card's
    // requester.
    val episodesListState = rememberLazyListState()

    // Focus requesters of the episode cards, keyed by list index
    val episodeFocusRequesters = remember { mutableStateMapOf<Int, FocusRequester>() }

    // Season whose context panel is open (null when closed)
    var contextMenuSeason by remember { mutableStateOf<Int?>(null) }
    // Handed to SeasonContextPanel, which attaches it to "Play from Beginning" and requests focus
    // on it after one frame.
    val seasonContextPanelFocusRequester = remember { FocusRequester() }
    // Keeps automatic episode focus to the first load and to returns from details. After that,
    // switching seasons scrolls the row but leaves focus on the season selector.
    var initialEpisodeFocusApplied by remember { mutableStateOf(false) }

    // Episode to focus in the current season
    val targetIndex = remember(selectedSeasonEpisodes, resumeEpisodeId) {
        // First priority: restore focus to the episode we navigated back from
        val lastFocusedId = if (viewModel.pendingFocusRestore) viewModel.lastFocusedEpisodeId else null
        // Example: lastFocusedEpisodeId 42 sits at index 3, so the result is 3. If 42 is not in
        // this season, indexOfFirst gives -1, which becomes null, and the resume id is tried the
        // same way; if that also misses, the result is 0. The remember is keyed only on the
        // episode list and the resume id. pendingFocusRestore is read directly, not observed.
        lastFocusedId?.let { id ->
            selectedSeasonEpisodes.indexOfFirst { it.item.id == id }.takeIf { it >= 0 }
        } ?: when {
            // Second priority: the episode to resume
            resumeEpisodeId != -1L -> selectedSeasonEpisodes.indexOfFirst { it.item.id == resumeEpisodeId }.takeIf { it >= 0 }
                ?: 0
            else -> 0
        }
    }

    // Scroll to the target episode and focus it once its card is composed
    LaunchedEffect(selectedSeason, selectedSeasonEpisodes, targetIndex) {
        // With no episodes there is nothing to scroll to or focus. The effect runs again when the
        // list key changes.
        if (selectedSeasonEpisodes.isEmpty()) return@LaunchedEffect
        // Scrolling first makes the target card get composed, and its requester is only registered
        // once the card is composed.
        episodesListState.scrollToItem(targetIndex)
        // snapshotFlow reads the state map and suspends until the target card's DisposableEffect
        // has put its requester there, then takes that first non-null value.
        val requester = snapshotFlow { episodeFocusRequesters[targetIndex] }.filterNotNull().first()
        // Focus is only moved on the first load or after returning from the details screen. Later
        // runs of this effect stop after scrolling.
        if (!initialEpisodeFocusApplied || viewModel.pendingFocusRestore) {
            // Waits one frame so the newly composed card can settle before focus is requested.
            withFrameNanos { }
            requester.requestFocus()
            // Clearing both flags stops later season changes from pulling focus away from the
            // selector.
            initialEpisodeFocusApplied = true
            viewModel.pendingFocusRestore = false
        }
    }

    // Children are drawn in order, so the backdrop sits at the bottom. Above it come the content,
    // the bottom fade, the top-right buttons, the scrims, and finally the side panels.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black)
    ) {
        // The backdrop is drawn at 80% opacity. The gradient over it runs from 90% black on the
        // left to 20% on the right, so the left-aligned text stays readable.
        if (showBackdropUrl != null) {
            AsyncImage(
                model = showBackdropUrl,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize()
                    .alpha(0.8f),
                contentScale = ContentScale.Crop
            )
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .fillMaxWidth(1f)
                    .background(
                        Brush.horizontalGradient(
                            colors = listOf(
                                Color.Black.copy(alpha = 0.9f),
                                Color.Black.copy(alpha = 0.2f)
                            )
                        )
                    )
            )
        }

        // While loading, only the spinner replaces the content column. The backdrop, buttons,
        // overlays and dialogs are still composed.
        if (isLoading) {
            CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
        } else {
            // The no-op spec covers everything in the column. The selector and episode rows below
            // put the default spec back for themselves.
            CompositionLocalProvider(LocalBringIntoViewSpec provides noOpBringIntoViewSpec) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(scrollState)
                        .padding(start = 48.dp, top = 32.dp, end = 48.dp, bottom = 32.dp)
                ) {
                    // Show logo if available, otherwise show text
                    if (showLogoUrl != null) {
                        // The logo is fixed at 78dp tall and at most 500dp wide. Fit keeps its
                        // aspect ratio inside that box, and CenterStart lines it up with the left
                        // edge of the text.
                        AsyncImage(
                            model = showLogoUrl,
                            contentDescription = showTitle,
                            modifier = Modifier
                                .height(78.dp)
                                .widthIn(max = 500.dp),
                            contentScale = ContentScale.Fit,
                            alignment = Alignment.CenterStart
                        )
                    } else {
                        // A null title shows as an empty string.
                        Text(
                            text = showTitle ?: "",
                            style = MaterialTheme.typography.displaySmall,
                            color = Color.White,
                            fontWeight = FontWeight.Bold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            modifier = Modifier
                                .padding(bottom = 8.dp)
                                .fillMaxWidth()
                        )
                    }

                    // Show details (certification, seasons, genre) - respects preference
                    if (!hideAdditionalDetails) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            modifier = Modifier
                                .padding(bottom = 14.dp)
                                .fillMaxWidth()
                        ) {
                            // showCertification is a delegated property, so Kotlin cannot smart
                            // cast it after the isNullOrEmpty check; that is why the next line
                            // uses !!.
                            if (!showCertification.isNullOrEmpty()) {
                                Text(
                                    text = showCertification!!,
                                    color = Color.White,
                                    style = MaterialTheme.typography.bodySmall,
                                    fontWeight = FontWeight.Bold,
                                    modifier = Modifier.padding(end = 16.dp)
                                )
                            }
                            // Null and 0 both show nothing. For example, 1 gives "1 Season" and 3
                            // gives "3 Seasons".
                            if ((numberOfSeasons ?: 0) > 0) {
                                Text(
                                    text = "${numberOfSeasons} Season${if ((numberOfSeasons ?: 0) > 1) "s" else ""}",
                                    color = Color.White,
                                    style = MaterialTheme.typography.bodySmall,
                                    fontWeight = FontWeight.Bold,
                                    modifier = Modifier.padding(end = 8.dp)
                                )
                            }

                            // Genre (if available)
                            if (!showGenre.isNullOrEmpty()) {
                                // The bullet is only drawn together with a genre, so a
                                // certification and season count with no genre get no trailing
                                // separator.
                                Text(
                                    text = "•",
                                    color = Color.LightGray,
                                    modifier = Modifier.padding(end = 8.dp)
                                )
                                Text(
                                    text = showGenre ?: "",
                                    color = Color.White,
                                    style = MaterialTheme.typography.bodySmall,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                        }
                    }

                    // Overview (if available), limited to two lines
                    if (!showOverview.isNullOrEmpty()) {
                        // Two lines at most, with an ellipsis, so a long overview cannot push the
                        // episode row further down.
                        Text(
                            text = showOverview ?: "",
                            color = Color.LightGray,
                            style = MaterialTheme.typography.bodySmall,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                            modifier = Modifier
                                .padding(bottom = 12.dp)
                                .fillMaxWidth()
                        )
                    }

                    // Inside this provider, the selector row and the LazyRow scroll horizontally
                    // to keep the focused item visible, while the outer column still does not
                    // scroll itself.
                    CompositionLocalProvider(LocalBringIntoViewSpec provides defaultBringIntoViewSpec) {
                        // Season selector; long press opens the season context panel
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .containHorizontalFocus()
                                .horizontalScroll(rememberScrollState())
                        ) {
                            // One chip per season number. A click selects the season through the
                            // view model, and a long press only records which season's context
                            // panel to open.
                            seasonNumbers.forEach { seasonNum ->
                                SeasonSelectorItem(
                                    seasonNumber = seasonNum,
                                    isSelected = selectedSeason == seasonNum,
                                    onClick = { viewModel.selectSeason(seasonNum) },
                                    onLongClick = { contextMenuSeason = seasonNum }
                                )
                            }
                        }

                        // When focus enters the episode row, the outer column scrolls back to the
                        // top so the header and selector stay in view above the strip.
                        LazyRow(
                            state = episodesListState,
                            modifier = Modifier
                                .fillMaxWidth()
                                .containHorizontalFocus()
                                .onFocusChanged {
                                    // hasFocus is true when the row or any of its cards holds
                                    // focus.
                                    if (it.hasFocus) {
                                        coroutineScope.launch { scrollState.animateScrollTo(0) }
                                    }
                                },
                            contentPadding = PaddingValues(end = 28.dp),
                            horizontalArrangement = Arrangement.spacedBy(6.dp)
                        ) {
                            // Items are keyed by episode id, so remembered state such as each
                            // card's FocusRequester follows the episode. The requester map,
                            // however, is keyed by list index.
                            itemsIndexed(
                                items = selectedSeasonEpisodes,
                                key = { _, episode -> episode.item.id }
                            ) { index, episode ->
                                val focusRequester = remember { FocusRequester() }
                                // Registers the card's requester while the card is composed, and
                                // removes it by index when the card leaves composition, for
                                // example after scrolling far away. This is why the focus effect
                                // waits for the map entry.
                                DisposableEffect(index, focusRequester) {
                                    episodeFocusRequesters[index] = focusRequester
                                    onDispose { episodeFocusRequesters.remove(index) }
                                }
                                // Before navigating, the click records this episode for focus
                                // restoration, so targetIndex can find it again when the screen
                                // comes back.
                                TvShowsEpisodeItem(
                                    episode = episode,
                                    modifier = Modifier
                                        .width(160.dp)
                                        .focusRequester(focusRequester),
                                    onClick = {
                                        // Save focus state before navigating
                                        viewModel.pendingFocusRestore = true
                                        viewModel.lastFocusedEpisodeId = episode.item.id

                                        onNavigateToDetails(episode.item.id)
                                    }
                                )
                            }
                        }

                        // The cast and recommendations sit in one column. Focus entering it
                        // scrolls the outer column to its end so both carousels are in view.
                        Column(
                            modifier = Modifier.onFocusChanged {
                                if (it.hasFocus) {
                                    coroutineScope.launch { scrollState.animateScrollTo(scrollState.maxValue) }
                                }
                            }
                        ) {
                            // Hidden by the same preference that hides the certification, season
                            // count and genre line.
                            if (!hideAdditionalDetails && castAndCrew.isNotEmpty()) {
                                // A person click remembers the credit, opens the side panel and
                                // asks the view model to load that person. personDetails then
                                // updates, and the panel and its focus effect react to it.
                                CastAndCrewCarousel(
                                    items = castAndCrew,
                                    modifier = Modifier.fillMaxWidth(),
                                    onPersonClick = { credit ->
                                        selectedPersonFromCast = credit
                                        personPanelVisible = true
                                        viewModel.openPerson(credit.personId)
                                    },
                                    restoreFocusCreditId = selectedPersonFromCast?.id,
                                    restoreFocusTrigger = castFocusRestoreTrigger
                                )
                            }
                            if (!hideAdditionalDetails && recommendations.isNotEmpty()) {
                                // A recommendation's id goes straight to onSwitchToEpisodes.
                                RecommendationsCarousel(
                                    items = recommendations,
                                    modifier = Modifier.fillMaxWidth(),
                                    onClick = onSwitchToEpisodes
                                )
                            }
                        }
                    }
                }
            }
        }

        // Bottom fade
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .height(80.dp)
                .background(
                    Brush.verticalGradient(
                        colors = listOf(Color.Transparent, Color.Black)
                    )
                )
        )

        // A null user state counts as not favourite.
        val isFavourite = showUserState?.isFavourite == true

        // Top-right buttons
        Row(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = 32.dp, end = 32.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The label, icon and colour all follow isFavourite, which updates from showUserState
            // after the view model toggles it.
            ButtonIconOnly(
                onClick = { viewModel.toggleShowFavourite() },
                text = if (isFavourite) {
                    "Favourited"
                } else {
                    "Favourite"
                },
                icon = if (isFavourite) {
                    Icons.Filled.Bookmark
                } else {
                    Icons.Outlined.BookmarkBorder
                },
                color = if (isFavourite) Orange800 else Color.White
            )

            // Admin options button (only visible to admins)
            if (isAdmin) {
                // The spacer and the Options button appear only for admins.
                Spacer(modifier = Modifier.width(8.dp))
                ButtonIconOnly(
                    onClick = { showAdminPanel = true },
                    text = "Options",
                    icon = Icons.Filled.MoreHoriz
                )
            }
        }

        // Scrim behind the season context panel
        if (contextMenuSeason != null) {
            // This scrim sits under the context panel. Clicking it sets contextMenuSeason to null,
            // which closes the panel.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Slate700.copy(alpha = 0.8f))
                    .clickable { contextMenuSeason = null }
            )
        }

        // Season context panel - slides in from right
        AnimatedVisibility(
            visible = contextMenuSeason != null,
            modifier = Modifier.align(Alignment.CenterEnd),
            enter = slideInHorizontally(animationSpec = tween(300), initialOffsetX = { fullWidth -> fullWidth }),
            exit = slideOutHorizontally(animationSpec = tween(300), targetOffsetX = { fullWidth -> fullWidth })
        ) {
            // When contextMenuSeason has already been cleared, the content draws nothing during
            // the exit animation.
            val seasonNumber = contextMenuSeason ?: return@AnimatedVisibility
            // A season missing from seasonsMap gives an empty list. Then allWatched is false and
            // Play from Beginning does nothing.
            val seasonEpisodes = seasonsMap[seasonNumber].orEmpty()
            SeasonContextPanel(
                seasonNumber = seasonNumber,
                allWatched = seasonEpisodes.isNotEmpty() && seasonEpisodes.all { it.userState?.isCompleted == true },
                initialFocusRequester = seasonContextPanelFocusRequester,
                onPlayFromBeginning = {
                    seasonEpisodes.firstOrNull()?.let { firstEpisode ->
                        contextMenuSeason = null
                        // The panel closes first, then navigation opens the first episode in that
                        // season's list order. If the season is empty, the panel stays open.
                        onNavigateToDetails(firstEpisode.item.id)
                    }
                },
                onRefreshMetadata = {
                    viewModel.refreshSeasonMetadata(seasonNumber)
                    contextMenuSeason = null
                },
                onMarkWatched = {
                    viewModel.markSeasonWatched(seasonNumber)
                    contextMenuSeason = null
                },
                onMarkUnwatched = {
                    viewModel.markSeasonUnwatched(seasonNumber)
                    contextMenuSeason = null
                }
            )
        }

        // Scrim overlay for side panels / confirmations
        // Must come after content but before panels so panels render above scrim
        if (showAdminPanel || showMetadataOverride || personPanelVisible || showHideConfirmation || showDeleteConfirmation) {
            // One scrim serves every side panel and dialog. canFocus = false keeps D-pad focus off
            // it. A click closes all overlays, and closing the person panel also bumps the
            // focus-restore trigger for the cast carousel.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Slate700.copy(alpha = 0.8f))
                    .focusProperties { canFocus = false }
                    .clickable {
                        showAdminPanel = false
                        showMetadataOverride = false
                        showHideConfirmation = false
                        showDeleteConfirmation = false
                        // The trigger only moves when the person panel was actually open, so
                        // clicks on the scrim over other overlays do not move focus in the
                        // carousel.
                        if (personPanelVisible) {
                            personPanelVisible = false
                            castFocusRestoreTrigger += 1
                        }
                    }
            )
        }

        // Admin options panel - slides in from right
        AnimatedVisibility(
            visible = showAdminPanel,
            enter = slideInHorizontally(animationSpec = tween(300), initialOffsetX = { fullWidth -> fullWidth }),
            exit = slideOutHorizontally(animationSpec = tween(300), targetOffsetX = { fullWidth -> fullWidth }),
            modifier = Modifier.align(Alignment.CenterEnd)
        ) {
            // Every action closes the panel; toggle and refresh run first, the others open their
            // own panel or confirmation.
            SeasonsAdminPanel(
                initialFocusRequester = adminPanelInitialFocusRequester,
                allWatched = allEpisodesWatched,
                onToggleAllWatchedClicked = {
                    viewModel.toggleAllWatched()
                    showAdminPanel = false
                },
                onFixMetadataClicked = {
                    showAdminPanel = false
                    showMetadataOverride = true
                },
                onRefreshMetadataClicked = {
                    viewModel.refreshShowMetadata()
                    showAdminPanel = false
                },
                onHideClicked = {
                    showAdminPanel = false
                    showHideConfirmation = true
                },
                onDeleteClicked = {
                    showAdminPanel = false
                    showDeleteConfirmation = true
                }
            )
        }

        // Metadata override panel - slides in from right
        AnimatedVisibility(
            visible = showMetadataOverride,
            enter = slideInHorizontally(animationSpec = tween(300), initialOffsetX = { fullWidth -> fullWidth }),
            exit = slideOutHorizontally(animationSpec = tween(300), targetOffsetX = { fullWidth -> fullWidth }),
            modifier = Modifier.align(Alignment.CenterEnd)
        ) {
            // A show matched to another show moves its episodes there and is deleted, so this
            // seasons page is replaced by the other show's.
            MetadataOverridePanel(
                initialFocusRequester = metadataOverrideInitialFocusRequester,
                onSuccess = { showMetadataOverride = false },
                onShowFixSuccess = { showId ->
                    showMetadataOverride = false
                    onNavigateToSeasons(showId)
                }
            )
        }

        // Cast & crew options panel - slides in from right
        AnimatedVisibility(
            visible = personPanelVisible,
            enter = slideInHorizontally(animationSpec = tween(300), initialOffsetX = { fullWidth -> fullWidth }),
            exit = slideOutHorizontally(animationSpec = tween(300), targetOffsetX = { fullWidth -> fullWidth }),
            modifier = Modifier.align(Alignment.CenterEnd)
        ) {
            // Nothing is drawn while no credit is selected. A show in the filmography opens its
            // seasons, anything else its details.
            selectedPersonFromCast?.let { credit ->
                PersonDetailsPanel(
                    details = personDetails,
                    headerFallback = credit,
                    initialFocusRequester = castOptionsMenuInitialFocusRequester,
                    onOpenItem = { logicalItem ->
                        personPanelVisible = false
                        when (logicalItem.item.type) {
                            MediaItemType.SHOW -> onSwitchToEpisodes(logicalItem.item.id)
                            else -> onNavigateToDetails(logicalItem.item.id)
                        }
                    }
                )
            }
        }

        // Focus the person panel once it opens
        LaunchedEffect(personPanelVisible, personDetails) {
            // The effect is keyed on personDetails too, so focus is requested again when details
            // arrive and the panel content changes. The 100ms delay gives the panel time to
            // compose before the request.
            if (personPanelVisible) {
                delay(100)
                castOptionsMenuInitialFocusRequester.requestFocus()
            }
        }
    }  // End Box

    // Hide Show confirmation dialog
    if (showHideConfirmation) {
        // Confirming hides the flag first and then calls hideShow. Leaving the screen afterwards
        // is handled by the navigateBackEvent collector.
        AlertDialog(
            onDismissRequest = { showHideConfirmation = false },
            title = {
                Text(
                    text = "Hide Show",
                    style = MaterialTheme.typography.titleLarge
                )
            },
            text = {
                Text(
                    text = "This show will be hidden from the main library and search. You can still access it from 'Hidden Content'.",
                    style = MaterialTheme.typography.bodyMedium
                )
            },
            confirmButton = {
                ButtonPrimary(
                    onClick = {
                        showHideConfirmation = false
                        viewModel.hideShow()
                    },
                    text = "Hide"
                )
            },
            dismissButton = {
                ButtonSecondary(
                    onClick = { showHideConfirmation = false },
                    text = "Cancel"
                )
            }
        )
    }

    // Delete Show confirmation dialog
    if (showDeleteConfirmation) {
        // Back and outside taps go through onDismissRequest and only close the dialog.
        AlertDialog(
            onDismissRequest = { showDeleteConfirmation = false },
            title = {
                Text(
                    text = "Delete Show?",
                    style = MaterialTheme.typography.titleLarge
                )
            },
            text = {
                Text(
                    text = "This will delete all episodes from your library. The show and its episodes cannot be restored from this app once deleted.",
                    style = MaterialTheme.typography.bodyMedium
                )
            },
            confirmButton = {
                ButtonPrimary(
                    onClick = {
                        // Leaving the screen is handled by the navigateBackEvent collector.
                        viewModel.deleteShow()
                        showDeleteConfirmation = false
                    },
                    text = "Delete",
                    danger = true
                )
            },
            dismissButton = {
                ButtonSecondary(
                    onClick = { showDeleteConfirmation = false },
                    text = "Cancel"
                )
            },
            containerColor = Slate700
        )
    }

    // Back handler for the season context panel
    BackHandler(enabled = contextMenuSeason != null) {
        // When several BackHandlers are enabled, the one registered last takes the press. So the
        // person panel handler goes first, then admin, metadata override and context panel. The
        // dialogs handle back through onDismissRequest.
        contextMenuSeason = null
    }

    // Back handler for Metadata Override panel
    BackHandler(enabled = showMetadataOverride) {
        showMetadataOverride = false
    }

    // Back handler for the admin side panel
    BackHandler(enabled = showAdminPanel) {
        showAdminPanel = false
    }

    // Back handler for the cast & crew panel
    BackHandler(enabled = personPanelVisible) {
        personPanelVisible = false
        // Same close path as the scrim click, so the cast carousel refocuses the credit whichever
        // way the panel was closed.
        castFocusRestoreTrigger += 1
    }
}

/**
 * A single season chip. Clicks go through clickable. A long press is timed from confirm key
 * events, because onLongClick is only wired to the key handler here.
 */
@Composable
fun SeasonSelectorItem(
    seasonNumber: Int,
    isSelected: Boolean,
    onClick: () -> Unit,
    onLongClick: (() -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    // Tracks focus on the chip itself, so the colours change only when this chip holds focus.
    var isFocused by remember { mutableStateOf(false) }

    // Focus wins over selection. For example, a selected chip without focus gets a 20% light grey
    // fill and white text, and a focused chip gets a white fill with Slate700 text.
    val backgroundColor = when {
        isFocused -> Color.White
        isSelected -> Color.LightGray.copy(alpha = 0.2f)
        else -> Color.Transparent
    }
    val textColor = when {
        isFocused -> Slate700
        isSelected -> Color.White
        else -> Color.White.copy(alpha = 0.7f)
    }

    // Long-press detection for the D-pad confirm key
    var isKeyHeld by remember { mutableStateOf(false) }
    // Set when the long-press timer fires. The KeyUp handler uses it to swallow the release so no
    // click follows.
    var longPressHandled by remember { mutableStateOf(false) }
    // Setting isKeyHeld to true restarts this effect, which waits the system long-press timeout. A
    // release before then sets isKeyHeld to false, which cancels the wait and restarts the effect
    // with nothing to do.
    LaunchedEffect(isKeyHeld) {
        if (isKeyHeld && onLongClick != null) {
            delay(ViewConfiguration.getLongPressTimeout().toLong())
            // Checked again after the delay, so only a key still held at the timeout counts as a
            // long press.
            if (isKeyHeld) {
                longPressHandled = true
                onLongClick()
            }
        }
    }

    Box(
        modifier = modifier
            .onFocusChanged {
                // Losing focus also clears both press flags, so the next press starts fresh.
                isFocused = it.isFocused
                // A release that lands elsewhere (e.g. in the opened panel) must not leave the
                // press state armed for the next press.
                if (!it.isFocused) {
                    isKeyHeld = false
                    longPressHandled = false
                }
            }
            .onPreviewKeyEvent { event ->
                val isConfirmKey = event.key == Key.DirectionCenter ||
                    event.key == Key.Enter ||
                    event.key == Key.NumPadEnter
                // Returning false passes the event on. Chips without onLongClick, and keys other
                // than the confirm keys, reach clickable unchanged.
                if (onLongClick == null || !isConfirmKey) {
                    false
                } else {
                    when (event.type) {
                        KeyEventType.KeyDown -> {
                            // While a key is held it sends repeated KeyDown events. The guard
                            // stops those repeats from clearing longPressHandled after the timer
                            // has already fired.
                            if (!isKeyHeld) {
                                isKeyHeld = true
                                longPressHandled = false
                            }
                            // The press is not consumed, so clickable still sees it and can click
                            // on a short press.
                            false
                        }
                        KeyEventType.KeyUp -> {
                            // Clearing isKeyHeld on release cancels a pending timer, which is what
                            // turns a short press into a plain click.
                            isKeyHeld = false
                            // Swallow the release after a long press so it does not also click
                            if (longPressHandled) {
                                longPressHandled = false
                                // Returning true keeps this release away from clickable, so a long
                                // press opens the panel without also selecting the season.
                                true
                            } else {
                                false
                            }
                        }
                        else -> false
                    }
                }
            }
            .clip(RoundedCornerShape(48.dp))
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null, // Disable default ripple
                onClick = onClick
            )
            .padding(4.dp)
            .background(backgroundColor, RoundedCornerShape(46.dp))
            .padding(horizontal = 10.dp, vertical = 6.dp),
        contentAlignment = Alignment.Center
    ) {
        // Season 0 is shown as "Specials", and every other number as "Season N".
        Text(
            text = if (seasonNumber == 0) "Specials" else "Season $seasonNumber",
            style = MaterialTheme.typography.bodySmall, color = textColor
        )
    }
}

/**
 * The season menu slides in from the right. It usually opens while the confirm key from the long
 * press is still held, so it gates its own input until that press is over.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
private fun SeasonContextPanel(
    seasonNumber: Int,
    allWatched: Boolean,
    initialFocusRequester: FocusRequester,
    onPlayFromBeginning: () -> Unit,
    onRefreshMetadata: () -> Unit,
    onMarkWatched: () -> Unit,
    onMarkUnwatched: () -> Unit
) {
    // Stays false until the press that opened the panel has ended, or until the fallback timer
    // fires. It is also passed to each item as enabled.
    var inputEnabled by remember { mutableStateOf(false) }
    // Records whether any key went down since the panel opened. A KeyUp seen before that belongs
    // to the press that opened the panel.
    var keyDownSeen by remember { mutableStateOf(false) }

    // Fallback: accept input once a long press would have been released
    LaunchedEffect(Unit) {
        // Covers a release that never reaches the panel, for example when the key came up before
        // focus arrived here.
        delay(ViewConfiguration.getLongPressTimeout().toLong())
        inputEnabled = true
    }
    LaunchedEffect(Unit) {
        // Waits one frame so the first item's requester is attached before focus is requested.
        withFrameNanos { }
        initialFocusRequester.requestFocus()
    }

    // Cancel for every exit direction keeps D-pad focus inside the panel until it closes.
    Box(
        modifier = Modifier
            .focusProperties { exit = { FocusRequester.Cancel } }
            .focusGroup()
            .padding(top = 16.dp, end = 16.dp, bottom = 16.dp)
            .fillMaxHeight()
            .width(320.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(Slate950)
            .onPreviewKeyEvent { event ->
                when (event.type) {
                    // Before input is enabled, every key down, including arrows, is consumed, but
                    // keyDownSeen is still set.
                    KeyEventType.KeyDown -> {
                        keyDownSeen = true
                        !inputEnabled
                    }
                    // Example: the long press opens the panel and the user releases. This KeyUp
                    // arrives with keyDownSeen false, so input is enabled and the release is
                    // swallowed. The next press then sees keyDownSeen true and inputEnabled true,
                    // and passes through. A lone KeyUp is swallowed even if the timer enabled
                    // input first.
                    KeyEventType.KeyUp -> {
                        // A release without a press belongs to the long press that opened the panel
                        if (!keyDownSeen) {
                            inputEnabled = true
                            true
                        } else {
                            !inputEnabled
                        }
                    }
                    else -> false
                }
            }
    ) {
        // Items, in order: the season heading, Play from Beginning, Refresh Metadata, and one
        // watched-state toggle.
        LazyColumn {
            item {
                Text(
                    text = if (seasonNumber == 0) "Specials" else "Season $seasonNumber",
                    style = MaterialTheme.typography.titleMedium,
                    color = Color.White,
                    modifier = Modifier.padding(horizontal = 24.dp, vertical = 16.dp)
                )
            }
            item {
                // Only this item takes the initial requester, so focus lands on Play from
                // Beginning when the panel opens.
                ContextMenuItem(
                    label = "Play from Beginning",
                    icon = Icons.Filled.PlayArrow,
                    onClick = onPlayFromBeginning,
                    initialFocusRequester = initialFocusRequester,
                    enabled = inputEnabled
                )
            }
            item {
                ContextMenuItem(
                    label = "Refresh Metadata",
                    icon = Icons.Filled.Refresh,
                    onClick = onRefreshMetadata,
                    enabled = inputEnabled
                )
            }
            item {
                // Just one of the two actions is offered. Mark as Unwatched appears only when
                // every episode in the season is completed, as worked out by the caller.
                if (allWatched) {
                    ContextMenuItem(
                        label = "Mark as Unwatched",
                        icon = Icons.Filled.Clear,
                        onClick = onMarkUnwatched,
                        enabled = inputEnabled
                    )
                } else {
                    ContextMenuItem(
                        label = "Mark as Watched",
                        icon = Icons.Filled.Check,
                        onClick = onMarkWatched,
                        enabled = inputEnabled
                    )
                }
            }
        }
    }
}

/**
 * One row in the season context menu. enabled blocks both key events and the click callback, so
 * input while disabled does nothing.
 */
@Composable
private fun ContextMenuItem(
    label: String,
    icon: ImageVector,
    onClick: () -> Unit,
    initialFocusRequester: FocusRequester? = null,
    enabled: Boolean = true
) {
    var isFocused by remember { mutableStateOf(false) }
    // Text and icon switch to black on focus, to contrast with the focus background that
    // primaryClickable presumably draws.
    val textColor = if (isFocused) Color.Black else Color.White
    // The onClick guard also stops clicks that do not come through key events, such as touch,
    // while enabled is false.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp)
            .onFocusChanged { isFocused = it.isFocused }
            // Block key input while disabled
            .onPreviewKeyEvent { !enabled }
            .primaryClickable(
                shape = RoundedCornerShape(6.dp),
                focusRequester = initialFocusRequester,
                onClick = { if (enabled) onClick() }
            )
            .padding(horizontal = 12.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon uses the same tint as the label, so both switch colour together when focus
        // changes.
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = textColor
        )
        Spacer(modifier = Modifier.width(12.dp))
        Text(
            text = label,
            style = MaterialTheme.typography.bodySmall,
            color = textColor
        )
    }
}
