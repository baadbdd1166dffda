/*
 * Lays out a show's seasons screen: a fixed header with the show logo or title, then a vertically
 * scrolling body holding metadata, an optional season tab row, the episodes row and a secondary
 * section of cast, crew and recommendations. Most inputs arrive as State holders owned by the
 * caller, so reading `.value` during composition makes this composable recompose when they change.
 * Layout callbacks write measured pixel positions back into caller-owned MutableState, and those
 * positions later drive the backdrop offset and the recommendation scroll target. The shared
 * bodyScrollState and coroutineScope are passed to each child row so it can scroll the body
 * itself.
 */
package com.welsaza.tv.ui.seasons

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.BringIntoViewSpec
import androidx.compose.foundation.gestures.LocalBringIntoViewSpec
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.boundsInParent
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.welsaza.tv.R
import com.welsaza.tv.data.db.entities.MediaItemCreditWithPerson
import com.welsaza.tv.data.db.models.LogicalMediaItem
import com.welsaza.tv.data.repository.ScoredRecommendation
import com.welsaza.tv.ui.components.CuratedByYouRefrain
import com.welsaza.tv.ui.details.RecommendationsCarousel
import com.welsaza.tv.ui.theme.Slate700
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Renders the whole screen body from the given states; it holds no state of its own apart from the
 * season focus requesters and the season tab list state it remembers.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun SeasonsScreenContent(
    bodyScrollState: ScrollState,
    showLogoUrl: State<Any?>,
    showTitle: State<String?>,
    defaultBringIntoViewSpec: BringIntoViewSpec,
    seasonNumbers: State<List<Int>>,
    selectedSeason: State<Int?>,
    showCertification: State<String?>,
    numberOfSeasons: State<Int?>,
    showGenre: State<String?>,
    showOverview: State<String?>,
    coroutineScope: CoroutineScope,
    viewModel: SeasonsViewModel,
    contextMenuSeason: MutableState<Int?>,
    episodesRowState: LazyListState,
    episodeFocusRequesters: SnapshotStateMap<Long, FocusRequester>,
    selectedSeasonEpisodes: State<List<LogicalMediaItem>>,
    onEpisodeClick: (Long) -> Unit,
    hideAdditionalDetailsData: State<Boolean>,
    castAndCrew: State<List<MediaItemCreditWithPerson>>,
    recommendations: State<List<ScoredRecommendation>>,
    secondaryContentYPx: MutableState<Int>,
    onOpenShow: (Long) -> Unit,
    selectedPerson: MutableState<MediaItemCreditWithPerson?>,
    personPanelVisible: MutableState<Boolean>,
    castFocusRestoreTrigger: MutableIntState,
    recommendationsOffsetInBoxPx: MutableState<Int>,
) {
    // fillMaxHeight bounds the column, so the weighted body below gets exactly the height left
    // after the header and the 24dp spacer.
    Column(modifier = Modifier.padding(top = 32.dp).fillMaxHeight()) {
        // The logo wins whenever its URL is non-null; the text title is used only as a fallback,
        // and with neither present the header is just the spacer.
        if (showLogoUrl.value != null) {
            AsyncImage(
                model = showLogoUrl.value,
                contentDescription = null,
                modifier = Modifier.padding(start = 32.dp).width(280.dp).height(80.dp),
                alignment = Alignment.CenterStart,
                contentScale = ContentScale.Fit
            )
        } else if (!showTitle.value.isNullOrEmpty()) {
            // The non-null assertion depends on the isNullOrEmpty check on the same state value in
            // the branch condition above.
            Text(
                text = showTitle.value!!,
                modifier = Modifier.padding(start = 32.dp),
                color = Color.White,
                style = MaterialTheme.typography.headlineLarge
            )
        }
        Spacer(modifier = Modifier.height(24.dp))

        // weight(1f) sizes the body to the remaining height, which gives verticalScroll a bounded
        // viewport; bodyScrollState is also read by the backdrop offset and the recommendations
        // focus handler below.
        Column(modifier = Modifier.weight(1f).verticalScroll(bodyScrollState)) {
            // The metadata block keeps a fixed 576dp width, so the overview wraps at that width
            // instead of spanning the screen.
            Column(modifier = Modifier.padding(start = 32.dp).width(576.dp)) {
                Row(
                    modifier = Modifier.padding(bottom = 16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Each optional metadata item brings its own trailing spacer, so a missing
                    // certification or season count leaves no stray gap.
                    showCertification.value?.let { certification ->
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(4.dp))
                                .background(Slate700)
                                .padding(horizontal = 4.dp, vertical = 2.dp)
                        ) {
                            Text(
                                text = certification,
                                color = Color.LightGray,
                                fontWeight = FontWeight.SemiBold,
                                style = MaterialTheme.typography.labelSmall
                            )
                        }
                        Spacer(modifier = Modifier.width(12.dp))
                    }
                    // pluralStringResource picks the plural form from count and formats count into
                    // it, so 1 and 3 can get different wording.
                    numberOfSeasons.value?.let { count ->
                        Text(
                            text = pluralStringResource(R.plurals.seasons_count, count, count),
                            color = Color.White,
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.bodySmall
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                    }
                    // The bullet separator appears only together with the genre.
                    showGenre.value?.let { genre ->
                        Text(text = "\u2022", color = Color.White)
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(
                            text = genre,
                            color = Color.White,
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
                // The overview is capped at three lines and ends with an ellipsis when it is
                // longer.
                showOverview.value?.let { overview ->
                    Text(
                        text = overview,
                        color = Color.White.copy(alpha = 0.8f),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 3,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
            Spacer(modifier = Modifier.height(24.dp))

            // With no season numbers, both the season tabs and the episodes row are left out.
            if (seasonNumbers.value.isNotEmpty()) {
                // Keyed on the season list, so a new list yields fresh requesters mapped one per
                // season number.
                val seasonFocusRequesters = remember(seasonNumbers.value) {
                    seasonNumbers.value.associateWith { FocusRequester() }
                }
                val seasonsRowState = rememberLazyListState()
                // This is null when no season is selected or the selected number is not in the
                // list.
                val selectedSeasonFocusRequester = seasonFocusRequesters[selectedSeason.value]
                // The season selector is only shown when there is more than one season
                if (seasonNumbers.value.size > 1) {
                    // Every focusable row here receives defaultBringIntoViewSpec through this
                    // local, which decides how far a focused item is scrolled into view.
                    CompositionLocalProvider(LocalBringIntoViewSpec provides defaultBringIntoViewSpec) {
                        SeasonTabsRow(
                            bodyScrollState = bodyScrollState,
                            coroutineScope = coroutineScope,
                            selectedSeasonFocusRequester = selectedSeasonFocusRequester,
                            seasonsRowState = seasonsRowState,
                            seasonNumbers = seasonNumbers,
                            seasonFocusRequesters = seasonFocusRequesters,
                            selectedSeason = selectedSeason,
                            viewModel = viewModel,
                            contextMenuSeason = contextMenuSeason
                        )
                    }
                    // Relaunches whenever the selected season changes and scrolls the tab row to
                    // it; with seasons [1, 2, 3] and season 3 selected, index is 2.
                    LaunchedEffect(selectedSeason.value) {
                        val index = seasonNumbers.value.indexOf(selectedSeason.value)
                        // indexOf returns -1 for a null or unknown selection, and that case leaves
                        // the scroll position untouched.
                        if (index >= 0) {
                            seasonsRowState.animateScrollToItem(index)
                        }
                    }
                }
                Spacer(modifier = Modifier.height(16.dp))
                // The episodes row appears for a single season too; only the tab selector depends
                // on there being more than one.
                CompositionLocalProvider(LocalBringIntoViewSpec provides defaultBringIntoViewSpec) {
                    EpisodesRow(
                        episodesRowState = episodesRowState,
                        viewModel = viewModel,
                        episodeFocusRequesters = episodeFocusRequesters,
                        bodyScrollState = bodyScrollState,
                        coroutineScope = coroutineScope,
                        selectedSeasonEpisodes = selectedSeasonEpisodes,
                        onEpisodeClick = onEpisodeClick
                    )
                }
            }

            // The secondary section needs the details flag off and at least one of cast/crew or
            // recommendations non-empty.
            if (!hideAdditionalDetailsData.value &&
                (castAndCrew.value.isNotEmpty() || recommendations.value.isNotEmpty())
            ) {
                Spacer(modifier = Modifier.height(32.dp))
                // Stores this box's top in the scroll content's coordinates, which is the body
                // scroll value at which the box reaches the top of the viewport.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .onGloballyPositioned { coords ->
                            secondaryContentYPx.value = coords.boundsInParent().top.toInt()
                        }
                ) {
                    // Backdrop that stays pinned to the top of the viewport while the body scrolls past it
                    Column(
                        modifier = Modifier
                            .matchParentSize()
                            .offset {
                                // Offsets the backdrop by how far the body has scrolled past the
                                // box top, clamped at zero; with scroll 900 and box top 600 it
                                // moves down 300px and so stays pinned to the top of the viewport.
                                IntOffset(0, (bodyScrollState.value - secondaryContentYPx.value).coerceAtLeast(0))
                            }
                    ) {
                        // A 160dp fade from transparent to black blends the backdrop into the
                        // content above it.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(160.dp)
                                .background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black)))
                        )
                        // Solid black fills the rest of the backdrop below the fade.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .weight(1f)
                                .background(Color.Black)
                        )
                    }
                    // Declared after the backdrop so it draws on top of it; the 120dp bottom
                    // padding leaves room below the last row.
                    Column(modifier = Modifier.padding(bottom = 120.dp)) {
                        if (castAndCrew.value.isNotEmpty()) {
                            CompositionLocalProvider(LocalBringIntoViewSpec provides defaultBringIntoViewSpec) {
                                CastAndCrewRow(
                                    castAndCrew = castAndCrew,
                                    bodyScrollState = bodyScrollState,
                                    coroutineScope = coroutineScope,
                                    secondaryContentYPx = secondaryContentYPx,
                                    viewModel = viewModel,
                                    selectedPerson = selectedPerson,
                                    personPanelVisible = personPanelVisible,
                                    castFocusRestoreTrigger = castFocusRestoreTrigger
                                )
                            }
                        }
                        // The 40dp gap is added only when a cast row sits above the carousel.
                        if (recommendations.value.isNotEmpty()) {
                            if (castAndCrew.value.isNotEmpty()) {
                                Spacer(modifier = Modifier.height(40.dp))
                            }
                            // Records the carousel's top relative to the secondary box and, on
                            // focus, scrolls the body so the carousel lines up with the viewport
                            // top.
                            RecommendationsCarousel(
                                recommendations.value,
                                Modifier
                                    .fillMaxWidth()
                                    .containHorizontalFocus()
                                    .onGloballyPositioned { coords ->
                                        recommendationsOffsetInBoxPx.value = coords.boundsInParent().top.toInt()
                                    }
                                    .onFocusChanged { state ->
                                        if (state.hasFocus) {
                                            // With the box at 600px and the carousel 250px into
                                            // it, the target is 850px.
                                            val target = secondaryContentYPx.value + recommendationsOffsetInBoxPx.value
                                            // Skips launching an animation when the body is
                                            // already at the target.
                                            if (bodyScrollState.value != target) {
                                                coroutineScope.launch {
                                                    bodyScrollState.animateScrollTo(target)
                                                }
                                            }
                                        }
                                    }
                            ) { showId -> onOpenShow(showId) }
                        }
                        // When cast is shown without recommendations, a 120dp spacer takes the
                        // place of the carousel.
                        if (castAndCrew.value.isNotEmpty() && recommendations.value.isEmpty()) {
                            Spacer(modifier = Modifier.height(120.dp))
                        }
                        // The refrain closes the secondary section, 40dp below whichever row comes
                        // last.
                        CuratedByYouRefrain(Modifier.padding(top = 40.dp))
                    }
                }
            }
        }
    }
}
