/*
 * Builds the details page from DetailsViewModel flows. It collects them as lifecycle-aware State,
 * resolves the backdrop and logo through the artwork resolver, and hands most state and focus
 * requesters to DetailsScreenBody. It keeps for itself the backdrop, the favourite and options
 * buttons, a scrim and the sliding side panels layered above. Panel visibility lives in booleans
 * here or in holders shared with the body, and closePanels clears them all. One-time flows for
 * play, back navigation, metadata refresh and errors are collected in LaunchedEffects. The hide
 * and delete dialogs sit outside the box and call the view model only on confirm.
 */
package com.welsaza.tv.ui.details

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.LocalBringIntoViewSpec
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.outlined.BookmarkBorder
import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.welsaza.tv.data.db.entities.MediaItemCreditWithPerson
import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.ui.components.ButtonIconOnly
import com.welsaza.tv.ui.components.ButtonPrimary
import com.welsaza.tv.ui.components.ButtonSecondary
import com.welsaza.tv.ui.components.safeRequestFocus
import com.welsaza.tv.ui.theme.Orange800
import com.welsaza.tv.ui.theme.Slate700
import com.welsaza.tv.util.LocalArtworkResolver
import androidx.compose.ui.unit.dp

/**
 * A title's page for the details route: it holds the screen state DetailsScreenBody draws from,
 * the side panels (source, file info, person, admin, fix metadata, split into episodes), the hide
 * and delete confirmations, and the hand-over to the player route.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun DetailsScreen(
    navController: NavController,
    modifier: Modifier = Modifier,
) {
    // hiltViewModel scopes the view model to the current navigation back stack entry.
    val detailsViewModel: DetailsViewModel = hiltViewModel()
    val context = LocalContext.current

    // State objects, not their values, are passed down, so the reads happen inside
    // DetailsScreenBody.
    val logicalItem = detailsViewModel.mediaDetails.collectAsStateWithLifecycle()
    val activeFile = detailsViewModel.activeFile.collectAsStateWithLifecycle()
    val mediaFiles = detailsViewModel.mediaFiles.collectAsStateWithLifecycle()
    val trailer = detailsViewModel.trailer.collectAsStateWithLifecycle()
    val recommendations = detailsViewModel.recommendations.collectAsStateWithLifecycle()
    val castAndCrew = detailsViewModel.castAndCrew.collectAsStateWithLifecycle()
    val uiState = detailsViewModel.uiState.collectAsStateWithLifecycle()
    val hideAdditionalDetailsData = detailsViewModel.hideAdditionalDetailsData.collectAsStateWithLifecycle()
    val watchedPercentage = detailsViewModel.watchedPercentage.collectAsStateWithLifecycle()
    val canResume = detailsViewModel.canResume.collectAsStateWithLifecycle()
    val minutesLeft = detailsViewModel.minutesLeftText.collectAsStateWithLifecycle()
    // The resume label is only shown while canResume holds, and then the text is set.
    val minutesLeftText = remember { derivedStateOf { minutesLeft.value ?: "" } }
    val isAdmin by detailsViewModel.isAdmin.collectAsStateWithLifecycle()
    val personDetails by detailsViewModel.personDetails.collectAsStateWithLifecycle()

    val media = logicalItem.value
    val artwork = LocalArtworkResolver.current
    // true while there is no item yet or while isAvailable is true. Only an item known to be
    // unavailable is resolved as unavailable.
    val available = media?.isAvailable != false
    val backdropUrl = artwork.resolveBackdrop(media, available)
    // A logo that resolves to anything other than a String becomes null.
    val logoUrl = artwork.resolveLogo(media, available) as? String

    // Read at this level and handed to the body together with the body's scroll state.
    val defaultBringIntoViewSpec = LocalBringIntoViewSpec.current
    val bodyScrollState = rememberScrollState()
    val coroutineScope = rememberCoroutineScope()
    // The play requester gets initial focus below. The mark-watched requester is also the target
    // of D-pad left from the favourite button.
    val playButtonFocusRequester = remember { FocusRequester() }
    val markWatchedFocusRequester = remember { FocusRequester() }
    val favouriteFocusRequester = remember { FocusRequester() }
    val fileInfoButtonFocusRequester = remember { FocusRequester() }
    // These holders are shared with the body as MutableState, so the body and this screen can both
    // open or close them.
    val personPanelScrollSuppressed = remember { mutableStateOf(false) }
    val showFileInfo = remember { mutableStateOf(false) }
    // Counter bumped by closePanels when the file info panel closes; the body receives it.
    val fileInfoRestoreTrigger = remember { mutableIntStateOf(0) }
    val showSourcePanel = remember { mutableStateOf(false) }
    val secondaryContentYPx = remember { mutableStateOf(0) }
    val recommendationsOffsetInBoxPx = remember { mutableStateOf(0) }
    val selectedPerson = remember { mutableStateOf<MediaItemCreditWithPerson?>(null) }
    val personPanelVisible = remember { mutableStateOf(false) }
    // Counter bumped by closePanels when the person panel closes; the body receives it.
    val castFocusRestoreTrigger = remember { mutableIntStateOf(0) }

    // These panels and dialogs are opened only from this screen, so plain local state is enough.
    var showAdminPanel by remember { mutableStateOf(false) }
    var showMetadataOverride by remember { mutableStateOf(false) }
    var showBulkSplit by remember { mutableStateOf(false) }
    var showHideDialog by remember { mutableStateOf(false) }
    var showDeleteDialog by remember { mutableStateOf(false) }
    // One requester shared by every side panel, each of which receives it as its initial focus
    // requester.
    val panelFocusRequester = remember { FocusRequester() }

    // Play and trailer resolve a URL first; the route carries it encoded.
    val pendingPlayerNav = remember { mutableStateOf<String?>(null) }
    LaunchedEffect(Unit) {
        // Collected once for the life of the screen. navigateToPlayer receives the pending-route
        // holder along with each action.
        detailsViewModel.playAction.collect { navigateToPlayer(it, pendingPlayerNav) }
    }
    // Keyed on the pending route. Clearing it before navigating means the same route set again
    // later still triggers a navigation, and the restart caused by the null returns at once.
    LaunchedEffect(pendingPlayerNav.value) {
        val route = pendingPlayerNav.value ?: return@LaunchedEffect
        pendingPlayerNav.value = null
        navController.navigate(route)
    }
    // Hide and delete close the page once written.
    LaunchedEffect(Unit) {
        // Collected once for the screen's life; each event goes to popBack with the navController.
        detailsViewModel.navigateBack.collect { popBack(navController, it) }
    }
    LaunchedEffect(Unit) {
        detailsViewModel.metadataRefreshComplete.collect { showMetadataResetToast(context, it) }
    }
    val error = uiState.value.error
    // Keyed on the error text. Clearing it after the toast returns the key to null, so the same
    // message shows again if it is set later.
    LaunchedEffect(error) {
        if (error != null) {
            Toast.makeText(context, error, Toast.LENGTH_LONG).show()
            detailsViewModel.clearError()
        }
    }
    // Focus lands on the play button once the item is there.
    val itemLoaded = media != null
    // Keyed on a boolean, so focus is requested when the item first arrives, not on every later
    // update. A request made before the button is attached returns false instead of throwing, and
    // it is not retried.
    LaunchedEffect(itemLoaded) {
        if (itemLoaded) playButtonFocusRequester.safeRequestFocus()
    }

    // Gates the scrim and the back handler.
    val anyPanelOpen = showSourcePanel.value || showFileInfo.value || personPanelVisible.value ||
        showAdminPanel || showMetadataOverride || showBulkSplit

    // Each restore counter is bumped only if its panel was open, so only that panel's counter
    // changes. Then every panel flag is cleared.
    fun closePanels() {
        if (showFileInfo.value) fileInfoRestoreTrigger.intValue += 1
        if (personPanelVisible.value) castFocusRestoreTrigger.intValue += 1
        showSourcePanel.value = false
        showFileInfo.value = false
        personPanelVisible.value = false
        showAdminPanel = false
        showMetadataOverride = false
        showBulkSplit = false
    }

    // Children draw in order: backdrop, gradient, body, top-right buttons, scrim, then panels, so
    // each layer covers the ones before it.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black)
    ) {
        // With no backdrop URL, the plain black box shows instead. The gradient goes from 0.9 to
        // 0.2 black across the width, darkest at the start side.
        if (backdropUrl != null) {
            AsyncImage(
                model = backdropUrl,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize()
                    .alpha(0.8f),
                contentScale = ContentScale.Crop
            )
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.horizontalGradient(
                            colors = listOf(Color.Black.copy(alpha = 0.9f), Color.Black.copy(alpha = 0.2f))
                        )
                    )
            )
        }

        // Everything else on the page is drawn by the body from the state and requesters passed
        // here.
        DetailsScreenBody(
            detailsViewModel = detailsViewModel,
            navController = navController,
            logoUrl = logoUrl,
            metadata = media?.metadata,
            item = media?.item,
            userState = media?.userState,
            logicalItem = logicalItem,
            activeFile = activeFile,
            mediaFiles = mediaFiles,
            trailer = trailer,
            recommendations = recommendations,
            castAndCrew = castAndCrew,
            uiState = uiState,
            hideAdditionalDetailsData = hideAdditionalDetailsData,
            watchedPercentage = watchedPercentage,
            canResume = canResume,
            minutesLeftText = minutesLeftText,
            defaultBringIntoViewSpec = defaultBringIntoViewSpec,
            bodyScrollState = bodyScrollState,
            coroutineScope = coroutineScope,
            playButtonFocusRequester = playButtonFocusRequester,
            markWatchedFocusRequester = markWatchedFocusRequester,
            favouriteFocusRequester = favouriteFocusRequester,
            fileInfoButtonFocusRequester = fileInfoButtonFocusRequester,
            personPanelScrollSuppressed = personPanelScrollSuppressed,
            showFileInfo = showFileInfo,
            fileInfoRestoreTrigger = fileInfoRestoreTrigger,
            showSourcePanel = showSourcePanel,
            secondaryContentYPx = secondaryContentYPx,
            recommendationsOffsetInBoxPx = recommendationsOffsetInBoxPx,
            selectedPerson = selectedPerson,
            personPanelVisible = personPanelVisible,
            castFocusRestoreTrigger = castFocusRestoreTrigger,
            context = context,
        )

        // Favourite, and the admin options for admins, at the top right.
        val isFavourite = media?.userState?.isFavourite == true
        // Drawn after the body, so these buttons sit on top of it in the corner.
        Row(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = 32.dp, end = 32.dp),
            verticalAlignment = Alignment.Top
        ) {
            // focusProperties sends D-pad left from favourite to the mark-watched button.
            ButtonIconOnly(
                onClick = { detailsViewModel.toggleFavourite() },
                text = if (isFavourite) "Favourited" else "Favourite",
                icon = if (isFavourite) Icons.Filled.Bookmark else Icons.Outlined.BookmarkBorder,
                color = if (isFavourite) Orange800 else Color.White,
                modifier = Modifier
                    .focusRequester(favouriteFocusRequester)
                    .focusProperties { left = markWatchedFocusRequester }
            )
            // Options is shown only to admins and is the only way into the admin panel.
            if (isAdmin) {
                Spacer(modifier = Modifier.width(8.dp))
                ButtonIconOnly(
                    onClick = { showAdminPanel = true },
                    text = "Options",
                    icon = Icons.Filled.MoreHoriz
                )
            }
        }

        // The scrim cannot take focus; clicking it closes whichever panel is open.
        if (anyPanelOpen) {
            // Drawn above the body and buttons but below the panels, so a click anywhere outside
            // an open panel lands on it.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Slate700.copy(alpha = 0.8f))
                    .focusProperties { canFocus = false }
                    .clickable { closePanels() }
            )
        }

        // Choosing a source sets the preferred file and closes only this panel, without bumping
        // any restore counter.
        SidePanel(visible = showSourcePanel.value) {
            SourceSelectionPanel(
                files = mediaFiles.value,
                activeFileId = activeFile.value?.file?.id,
                onSourceSelected = { info ->
                    detailsViewModel.selectPreferredFile(info.file.id)
                    showSourcePanel.value = false
                },
                initialFocusRequester = panelFocusRequester,
                type = media?.item?.type,
            )
        }
        // The file info panel reads what it needs straight from the view model.
        SidePanel(visible = showFileInfo.value) {
            FileInfoPanel(viewModel = detailsViewModel, initialFocusRequester = panelFocusRequester)
        }
        // Shows nothing until a person is selected. Opening a credit hides the panel but keeps
        // selectedPerson, then goes to the seasons route for a show or the details route for
        // anything else.
        SidePanel(visible = personPanelVisible.value) {
            selectedPerson.value?.let { credit ->
                PersonDetailsPanel(
                    details = personDetails,
                    headerFallback = credit,
                    initialFocusRequester = panelFocusRequester,
                    onOpenItem = { opened ->
                        personPanelVisible.value = false
                        if (opened.item.type == MediaItemType.SHOW) {
                            navController.navigate("seasons/${opened.item.id}")
                        } else {
                            navController.navigate("details/${opened.item.id}")
                        }
                    }
                )
            }
        }
        // Options that open another panel or dialog close the admin panel first, so two panels
        // never show together. Refresh, track refresh and unhide call the view model and close.
        SidePanel(visible = showAdminPanel) {
            DetailsAdminPanel(
                initialFocusRequester = panelFocusRequester,
                viewModel = detailsViewModel,
                onFixMetadataClicked = {
                    showAdminPanel = false
                    showMetadataOverride = true
                },
                onRefreshMetadataClicked = {
                    detailsViewModel.resetMetadata()
                    showAdminPanel = false
                },
                onRefreshTracksClicked = {
                    detailsViewModel.forceRefreshTracks()
                    showAdminPanel = false
                },
                onSplitIntoEpisodesClicked = {
                    showAdminPanel = false
                    showBulkSplit = true
                },
                onHideClicked = {
                    showAdminPanel = false
                    showHideDialog = true
                },
                onUnhideClicked = {
                    detailsViewModel.unhideItem()
                    showAdminPanel = false
                },
                onDeleteClicked = {
                    showAdminPanel = false
                    showDeleteDialog = true
                },
            )
        }
        // Opened only from the admin panel's fix metadata option.
        SidePanel(visible = showMetadataOverride) {
            // A show matched to another one is replaced by it, so its seasons open instead.
            MetadataOverridePanel(
                initialFocusRequester = panelFocusRequester,
                onSuccess = { showMetadataOverride = false },
                onShowFixSuccess = { showId ->
                    showMetadataOverride = false
                    navController.navigate("seasons/$showId")
                },
            )
        }
        // Opened only from the admin panel's split option.
        SidePanel(visible = showBulkSplit) {
            // The pack's files now belong to the show's episodes; its seasons take this page's place.
            BulkEpisodeReclassifyPanel(
                initialFocusRequester = panelFocusRequester,
                onSuccess = { showId ->
                    showBulkSplit = false
                    navController.popBackStack()
                    navController.navigate("seasons/$showId")
                },
            )
        }
    }

    // Dismissing or pressing Cancel only closes the dialog; the item is hidden only on confirm.
    if (showHideDialog) {
        AlertDialog(
            onDismissRequest = { showHideDialog = false },
            title = detailsScreenHideItemTitle,
            text = detailsScreenHideItemMessage,
            confirmButton = {
                ButtonPrimary(
                    onClick = {
                        showHideDialog = false
                        detailsViewModel.hideItem()
                    },
                    text = "Hide"
                )
            },
            dismissButton = {
                ButtonSecondary(onClick = { showHideDialog = false }, text = "Cancel")
            }
        )
    }
    // Same pattern as hide; the confirm button uses the danger style.
    if (showDeleteDialog) {
        AlertDialog(
            onDismissRequest = { showDeleteDialog = false },
            title = detailsScreenDeleteItemTitle,
            text = detailsScreenDeleteItemMessage,
            confirmButton = {
                ButtonPrimary(
                    onClick = {
                        showDeleteDialog = false
                        detailsViewModel.deleteItem()
                    },
                    text = "Delete",
                    danger = true
                )
            },
            dismissButton = {
                ButtonSecondary(onClick = { showDeleteDialog = false }, text = "Cancel")
            }
        )
    }

    // Enabled only while a panel is open, so otherwise back falls through to normal navigation.
    BackHandler(enabled = anyPanelOpen) { closePanels() }
}

/** A panel sliding in from the right edge. */
@Composable
private fun androidx.compose.foundation.layout.BoxScope.SidePanel(
    visible: Boolean,
    content: @Composable () -> Unit,
) {
    // The offset lambdas receive the panel's full width, so it slides in and out completely from
    // beyond the right edge over 300 ms. Alignment uses BoxScope, so this must be called inside a
    // Box.
    AnimatedVisibility(
        visible = visible,
        enter = slideInHorizontally(animationSpec = tween(300), initialOffsetX = { it }),
        exit = slideOutHorizontally(animationSpec = tween(300), targetOffsetX = { it }),
        modifier = Modifier.align(Alignment.CenterEnd)
    ) {
        content()
    }
}
