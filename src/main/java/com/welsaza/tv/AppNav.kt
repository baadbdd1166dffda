/*
 * Builds the app's whole navigation layer: it shows a splash screen until startup checks finish,
 * sends the user to a startup route, then lays out a top bar over a NavHost that registers every
 * screen's route and arguments. MainViewModel flows are collected into Compose state that drives
 * both the top bar and individual screens. Focus requesters for the tab pills and a shared
 * top-nav-focused flag pass between the top bar, the tab screens' back handlers and a route-change
 * effect. Effects declared before the splash check keep running during the splash; the startup
 * navigation waits until the NavController has a current destination.
 */
package com.welsaza.tv

import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.hilt.navigation.compose.hiltViewModel
import com.welsaza.tv.ui.collection.CollectionScreen
import com.welsaza.tv.ui.dashboard.EmptyLibraryScreen
import com.welsaza.tv.ui.debug.TraktDebugLogScreen
import com.welsaza.tv.ui.details.DetailsScreen
import com.welsaza.tv.ui.folders.SelectGoogleDriveFoldersScreen
import com.welsaza.tv.ui.movies.MoviesScreen
import com.welsaza.tv.ui.onboarding.WelcomeScreen
import com.welsaza.tv.ui.player.PlayerScreen
import com.welsaza.tv.ui.seasons.SeasonsScreen
import com.welsaza.tv.ui.settings.ConnectAllDebridScreen
import com.welsaza.tv.ui.settings.ConnectDropboxScreen
import com.welsaza.tv.ui.settings.ConnectDropboxViewModel
import com.welsaza.tv.ui.settings.ConnectGoogleDriveScreen
import com.welsaza.tv.ui.settings.ConnectLocalNetworkScreen
import com.welsaza.tv.ui.settings.ConnectLocalStorageScreen
import com.welsaza.tv.ui.settings.ConnectPremiumizeScreen
import com.welsaza.tv.ui.settings.ConnectRealDebridScreen
import com.welsaza.tv.ui.settings.ConnectTorboxScreen
import com.welsaza.tv.ui.settings.ConnectTraktScreen
import com.welsaza.tv.ui.settings.ProtocolPickerScreen
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material.icons.rounded.Movie
import androidx.compose.material.icons.rounded.Tv
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavType
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.navArgument
import androidx.navigation.navDeepLink
import com.welsaza.tv.ui.components.TopNavItem
import com.welsaza.tv.ui.splash.SplashScreen
import kotlinx.coroutines.flow.first

// Navigation routes for screens outside the main tab bar
private const val ROUTE_DETAILS = "details/{mediaItemId}"
/**
 * Public so other files can match this destination; build concrete paths with createSeasonsRoute,
 * e.g. createSeasonsRoute(42) gives "seasons/42" and createSeasonsRoute(42, 3) gives
 * "seasons/42?season=3". A missing season takes the -1 default declared at registration.
 */
const val ROUTE_SEASONS = "seasons/{showId}?season={season}"
/**
 * Both values are query parameters; the player destination falls back to "" and -1 when an
 * argument cannot be read.
 */
private const val ROUTE_PLAYER = "player?mediaItemId={mediaItemId}&url={url}"
private const val ROUTE_SELECT_FOLDERS = "select_folders"
private const val ROUTE_SELECT_PREMIUMIZE_FOLDERS = "select_premiumize_folders"
private const val ROUTE_SELECT_GOOGLE_DRIVE_FOLDERS = "select_google_drive_folders"
private const val ROUTE_CONNECT_DROPBOX = "connect_dropbox"
/**
 * reauth is declared BoolType with default false, so plain "connect_realdebrid" opens the form
 * with reauth=false; the four routes below follow the same pattern.
 */
private const val ROUTE_CONNECT_REALDEBRID = "connect_realdebrid?reauth={reauth}"
private const val ROUTE_CONNECT_TORBOX = "connect_torbox?reauth={reauth}"
private const val ROUTE_CONNECT_ALLDEBRID = "connect_alldebrid?reauth={reauth}"
private const val ROUTE_CONNECT_PREMIUMIZE = "connect_premiumize?reauth={reauth}"
private const val ROUTE_CONNECT_GOOGLE_DRIVE = "connect_google_drive?reauth={reauth}"
private const val ROUTE_CONNECT_TRAKT = "connect_trakt"
/**
 * Public and listed among the routes that hide the top bar.
 */
const val ROUTE_TRAKT_DEBUG_LOG = "trakt_debug_log"
private const val ROUTE_CONNECT_LOCAL_NETWORK = "connect_local_network?id={id}"
/**
 * id is a nullable string argument whose default is null, so navigating without ?id= passes null
 * to the screen.
 */
private const val ROUTE_CONNECT_LOCAL_STORAGE = "connect_local_storage?id={id}"
private const val ROUTE_HIDDEN_ITEMS = "hidden_items"
private const val ROUTE_NO_METADATA_ITEMS = "no_metadata_items"
/**
 * mediaItemId is a path segment parsed as Long, so it cannot be omitted.
 */
private const val ROUTE_NO_METADATA_FIX = "no_metadata_fix/{mediaItemId}"
private const val ROUTE_UNAVAILABLE_ITEMS = "unavailable_items"
private const val ROUTE_USER_SELECTION = "user_selection"
private const val ROUTE_ONBOARDING_WELCOME = "onboarding_welcome"
private const val ROUTE_ONBOARDING_SOURCE = "onboarding_source"
/**
 * collectionId is a required Long path segment, filled in by "collection/$id" from the movie and
 * collection callbacks.
 */
private const val ROUTE_COLLECTION = "collection/{collectionId}"

// Main tab routes
private const val ROUTE_DASHBOARD = "dashboard"
/**
 * Tab routes appear in topNavItems in the order dashboard, movies, tv_shows, so their pills use
 * requesters 0, 1 and 2.
 */
private const val ROUTE_MOVIES = "movies"
private const val ROUTE_TV_SHOWS = "tv_shows"

// Debug tag for MainActivity
private const val TAG = "MainActivity"

/**
 * Settings counts as a top-level route but has no entry in topNavItems; focus for its pill goes
 * through settingsNavFocusRequester.
 */
const val ROUTE_SETTINGS = "settings"
/**
 * Listed among the routes that hide the top bar, because search has its own full-screen layout.
 */
const val ROUTE_SEARCH = "search"

/** Build the seasons route with optional season pre-selection. */
fun createSeasonsRoute(showId: Long, season: Int = -1): String =
    if (season != -1) "seasons/$showId?season=$season" else "seasons/$showId"

/**
 * Receives state from outside rather than creating it: the activity is needed for browser sign-in,
 * uiState gates the splash and startup route, and navController is the one driven by every
 * callback below.
 */
@Composable
fun AppNav(
    mainViewModel: MainViewModel,
    activity: ComponentActivity,
    uiState: MainViewModel.UiState,
    navController: NavHostController,
) {
    // Reading the back stack as state recomposes AppNav on every navigation; destination.route is
    // the registered pattern, such as "details/{mediaItemId}", not the filled-in path.
    val currentBackStackEntry = navController.currentBackStackEntryAsState().value
    val currentRoute = currentBackStackEntry?.destination?.route
    // The State holders, not their values, are handed to the top bar, so the top bar reads them
    // where it uses them.
    val syncProgressState = mainViewModel.syncProgress.collectAsState()
    val isAnyAccountConnectedState = mainViewModel.isAnyAccountConnected.collectAsState()
    val isAnySourceConfiguredState = mainViewModel.isAnySourceConfigured.collectAsState()
    // Delegated read: a change recomposes AppNav, restarting the source-removal effect and
    // updating the Movies and onboarding screens.
    val isAnySourceConfigured by isAnySourceConfiguredState
    // Only the onboarding source screen consumes this list.
    val connectedSourceTypes by mainViewModel.connectedSourceTypes.collectAsState()
    val currentUserState = mainViewModel.currentUser.collectAsState()
    // A null user yields isAdmin false on the onboarding source screen.
    val currentUser by currentUserState

    // Surface stream-probe failures as a toast.
    val context = LocalContext.current
    // Keyed on Unit, so one collector runs for as long as AppNav stays composed; it sits before
    // the splash return, so messages are shown during the splash too.
    LaunchedEffect(Unit) {
        // Each emitted message becomes its own long toast; nothing deduplicates repeats.
        mainViewModel.probeFailureMessage.collect { message ->
            android.widget.Toast.makeText(
                context,
                message,
                android.widget.Toast.LENGTH_LONG,
            ).show()
        }
    }

    // --- Top navigation ---
    val topNavItems = listOf(
        TopNavItem("Home", ROUTE_DASHBOARD, Icons.Rounded.Home),
        TopNavItem("Movies", ROUTE_MOVIES, Icons.Rounded.Movie),
        TopNavItem("TV Shows", ROUTE_TV_SHOWS, Icons.Rounded.Tv),
    )
    // One requester per pill, same index order as topNavItems; remember keeps their identity
    // across recompositions, which the focus calls below rely on.
    val itemFocusRequesters = remember { List(topNavItems.size) { FocusRequester() } }
    // Focus target for the outer content wrapper.
    val contentFocusRequester = remember { FocusRequester() }
    // Shared between the top bar and the settings destination so both address the same settings
    // pill.
    val settingsNavFocusRequester = remember { FocusRequester() }
    // Passed as a holder to the top bar and read here by the route-change effect and the tab back
    // handler.
    val isTopNavFocusedState = remember { mutableStateOf(false) }
    var isTopNavFocused by isTopNavFocusedState
    // A route change counts as tab-to-tab only when both ends are in this set.
    val topLevelRoutes = remember { setOf(ROUTE_DASHBOARD, ROUTE_MOVIES, ROUTE_TV_SHOWS, ROUTE_SETTINGS) }
    // Holds the route seen by the previous run of the effect below; null until the first run.
    var previousRoute by remember { mutableStateOf<String?>(null) }

    // When the route changes between top-level tabs while a top-nav pill is focused,
    // move focus to the destination tab's pill.
    LaunchedEffect(currentRoute) {
        // previousRoute is updated before any early return, so every route change is recorded.
        // Going from dashboard to movies gives lastRoute "dashboard" and stores "movies".
        val lastRoute = previousRoute.also { previousRoute = currentRoute }
        // Only act when the user navigated between top-level tabs.
        if (lastRoute == null || lastRoute == currentRoute) return@LaunchedEffect
        // Going from details back to dashboard stops here, because "details/{mediaItemId}" is not
        // a top-level route.
        if (lastRoute !in topLevelRoutes || currentRoute == null || currentRoute !in topLevelRoutes) return@LaunchedEffect
        // When content owns focus, switching tabs leaves focus in the content.
        if (!isTopNavFocused) return@LaunchedEffect
        // Settings is not in topNavItems, so moving to settings yields -1 and no focus request.
        val targetIndex = topNavItems.indexOfFirst { it.route == currentRoute }
        if (targetIndex >= 0) {
            // Exceptions are swallowed, so a pill that cannot take focus leaves focus where it
            // was.
            try { itemFocusRequesters[targetIndex].requestFocus() } catch (_: Exception) {}
        }
    }

    // --- Return to the dashboard when the last source is removed ---
    var previouslyConfigured by remember { mutableStateOf(isAnySourceConfigured) }
    // Seeded with the value at first composition, so starting with no source does not navigate;
    // only a true-to-false change, such as deleting the last source, triggers the jump.
    LaunchedEffect(isAnySourceConfigured) {
        if (previouslyConfigured && !isAnySourceConfigured) {
            // Dashboard is the start destination; popping to it without inclusive clears
            // everything above it.
            navController.navigate(ROUTE_DASHBOARD) {
                popUpTo(navController.graph.startDestinationId) {
                    // Unlike goHome, tab state is discarded here, because screens saved while
                    // sources existed would be stale.
                    saveState = false
                    inclusive = false
                }
                // Prevents a second dashboard entry when the dashboard is already on top.
                launchSingleTop = true
            }
        }
        // Updated after the check so the next run compares against this value.
        previouslyConfigured = isAnySourceConfigured
    }

    // Wait for the auth check and minimum splash time before showing UI
    if (!uiState.authCheckCompleted || !uiState.minSplashTimeElapsed) {
        // Both flags must be true; until then nothing below is composed, including the startup
        // navigation and the NavHost.
        SplashScreen()
        // The early return skips the rest of the composition, but the effects declared above stay
        // active.
        return
    }

    // Handle navigation on startup based on user state
    LaunchedEffect(uiState.startupDestination) {
        // Wait for NavController to be fully ready
        snapshotFlow { navController.currentDestination }.first { it != null }

        // Runs only once the NavHost has a current destination, and again whenever
        // startupDestination changes; each branch except NONE navigates and then calls
        // clearStartupDestination.
        when (uiState.startupDestination) {
            StartupDestination.USER_SELECTION -> {
                navController.navigate(ROUTE_USER_SELECTION) {
                    launchSingleTop = true
                }
                mainViewModel.clearStartupDestination()
            }
            StartupDestination.USER_CREATION -> {
                // No userId query is given, so the registered "create_edit_user?userId={userId}"
                // route receives its null default.
                navController.navigate("create_edit_user") {
                    launchSingleTop = true
                }
                mainViewModel.clearStartupDestination()
            }
            StartupDestination.ONBOARDING -> {
                navController.navigate(ROUTE_ONBOARDING_WELCOME) {
                    launchSingleTop = true
                }
                mainViewModel.clearStartupDestination()
            }
            // The NavHost's start destination, the dashboard, is already showing.
            StartupDestination.NONE -> {
                // No navigation needed, show dashboard
            }
        }
    }

    // Connection forms, player, search, details, and user selection have their own
    // layout — hide the top nav bar for them.
    val showTopBar = currentRoute !in listOf(
        ROUTE_CONNECT_DROPBOX, ROUTE_SELECT_FOLDERS,
        ROUTE_CONNECT_REALDEBRID, ROUTE_CONNECT_TORBOX, ROUTE_CONNECT_ALLDEBRID,
        ROUTE_CONNECT_PREMIUMIZE, ROUTE_SELECT_PREMIUMIZE_FOLDERS,
        ROUTE_CONNECT_GOOGLE_DRIVE, ROUTE_SELECT_GOOGLE_DRIVE_FOLDERS,
        ROUTE_CONNECT_TRAKT, ROUTE_TRAKT_DEBUG_LOG, "protocol_picker",
        ROUTE_SEARCH, ROUTE_COLLECTION,
        ROUTE_HIDDEN_ITEMS, ROUTE_NO_METADATA_ITEMS, ROUTE_NO_METADATA_FIX, ROUTE_UNAVAILABLE_ITEMS,
        ROUTE_USER_SELECTION, ROUTE_ONBOARDING_WELCOME, ROUTE_ONBOARDING_SOURCE,
    ) && listOf(
        "details/", "player", "seasons/",
        "connect_local_network", "connect_local_storage", "connect_webdav",
        "create_edit_user",
    ).none { currentRoute?.startsWith(it) == true }

    // ── Layout ────────────────────────────────────────────────────────
    Scaffold(
        topBar = {
            AppNavTopBarContent(
                showTopBar = showTopBar,
                navController = navController,
                navItems = topNavItems,
                currentRoute = currentRoute,
                navItemFocusRequesters = itemFocusRequesters,
                settingsNavFocusRequester = settingsNavFocusRequester,
                syncProgress = syncProgressState,
                isAnyAccountConnected = isAnyAccountConnectedState,
                isAnySourceConfigured = isAnySourceConfiguredState,
                currentUser = currentUserState,
                mainViewModel = mainViewModel,
                contentFocusRequester = contentFocusRequester,
                isTopNavFocused = isTopNavFocusedState,
            )()
        },
    ) { innerPadding ->
        // Tab-level back handler: move focus up to the top nav pill, or go home
        // when a pill already has focus.
        val goHome = {
            navController.navigate(ROUTE_DASHBOARD) {
                // saveState keeps the state of the popped tabs, so returning to a tab can restore
                // it.
                popUpTo(navController.graph.startDestinationId) { saveState = true }
                launchSingleTop = true
                // Restores any saved state for the dashboard; contrast the source-removal jump,
                // which discards state.
                restoreState = true
            }
        }
        // Two presses of Back from a tab's content: the first moves focus to that tab's pill, the
        // second, with a pill focused, navigates home.
        val handleTopTabBack: (FocusRequester) -> Unit = remember(goHome) { { pillRequester: FocusRequester ->
            if (!isTopNavFocused) {
                // Content has focus → move focus up to the top nav.
                try {
                    // Moves focus up to the pill passed in by the calling tab.
                    pillRequester.requestFocus()
                } catch (_: Exception) {
                    // If the pill cannot take focus, Back goes home instead of doing nothing.
                    goHome()
                }
            } else {
                // Already on a tab pill → go home.
                goHome()
            }
        } }
        // focusGroup and contentFocusRequester let the top bar move focus into the content area as
        // one unit; every destination fades over 600 ms unless it sets its own transitions.
        NavHost(
            navController = navController,
            startDestination = ROUTE_DASHBOARD,
            modifier = Modifier
                .fillMaxSize()
                .focusGroup()
                .focusRequester(contentFocusRequester),
            enterTransition = { fadeIn(animationSpec = tween(600)) },
            exitTransition = { fadeOut(animationSpec = tween(600)) },
        ) {
            // ── Main tab screens ──────────────────────────────────────
            composable(ROUTE_DASHBOARD) { entry ->
                AppNavDashboardContent(mainViewModel, navController, itemFocusRequesters)(this, entry)
            }
            // The Movies tab wires its back handling and header focus to pill index 1, the Movies
            // pill.
            composable(ROUTE_MOVIES) {
                // Intercepts Back on this tab so it goes through handleTopTabBack instead of
                // popping the stack.
                BackHandler { handleTopTabBack(itemFocusRequesters[1]) }
                // Opening a movie pushes "details/$id"; choosing to connect a source opens
                // settings.
                MoviesScreen(
                    onMovieClick = { id -> navController.navigate("details/$id") },
                    onCollectionClick = { id -> navController.navigate("collection/$id") },
                    onHeaderFocusLeft = {
                        try { itemFocusRequesters[1].requestFocus() } catch (_: Exception) {}
                    },
                    isAnySourceConfigured = isAnySourceConfigured,
                    onConnectSourceClick = { navController.navigate(ROUTE_SETTINGS) },
                )
            }
            // The TV Shows entry receives the same back handler and pill requesters as Movies,
            // plus the source flag as a State holder.
            composable(ROUTE_TV_SHOWS) { entry ->
                with(TvShowsEntry(handleTopTabBack, itemFocusRequesters, navController, isAnySourceConfiguredState)) {
                    invoke(entry)
                }
            }
            // season uses -1 to mean no pre-selection, matching createSeasonsRoute, which leaves
            // out the query for -1.
            composable(
                route = ROUTE_SEASONS,
                arguments = listOf(
                    navArgument("showId") { type = NavType.LongType },
                    navArgument("season") { type = NavType.IntType; defaultValue = -1 },
                ),
            ) {
                // onSwitchToEpisodes pushes a new seasons entry on top, while onNavigateToSeasons
                // replaces the current one.
                SeasonsScreen(
                    onNavigateToDetails = { id -> navController.navigate("details/$id") },
                    onNavigateToSeasons = { showId ->
                        navController.navigate(createSeasonsRoute(showId)) {
                            // Popping to the seasons pattern inclusively removes the current
                            // seasons entry, so moving between shows does not stack seasons
                            // screens.
                            popUpTo(ROUTE_SEASONS) { inclusive = true }
                        }
                    },
                    onSwitchToEpisodes = { showId -> navController.navigate(createSeasonsRoute(showId)) },
                    onBack = { navController.popBackStack() },
                )
            }
            composable(
                route = ROUTE_DETAILS,
                arguments = listOf(navArgument("mediaItemId") { type = NavType.LongType }),
                deepLinks = listOf(navDeepLink { uriPattern = "welsaza://details/{mediaItemId}" }),
            ) { DetailsScreen(navController = navController) }
            // Settings receives the tab back handler and the settings pill requester, so Back
            // behaves as on the other tabs.
            composable(ROUTE_SETTINGS) { entry ->
                AppNavSettingsContent(handleTopTabBack, navController, settingsNavFocusRequester)(this, entry)
            }

            // ── Cloud connections ────────────────────────────────────
            composable(ROUTE_CONNECT_DROPBOX) {
                // hiltViewModel is scoped to this back stack entry, so both effects below and the
                // screen share one instance.
                val dropboxViewModel: ConnectDropboxViewModel = hiltViewModel()
                LaunchedEffect(dropboxViewModel) {
                    // Keyed on the view model, so the collector starts once per instance and stops
                    // when the screen leaves composition.
                    AppNavConnectDropboxCollector(dropboxViewModel, navController).collect()
                }
                // The browser sign-in's redirect reaches MainViewModel; the source is saved as the pairing saves it.
                LaunchedEffect(dropboxViewModel) {
                    // Browser sign-in completes through MainViewModel; each signal calls
                    // connected() on this screen's view model, but only while the screen is
                    // composed.
                    mainViewModel.dropboxSignedIn.collect { dropboxViewModel.connected() }
                }
                // Browser sign-in needs the activity passed into AppNav.
                ConnectDropboxScreen(
                    navController = navController,
                    viewModel = dropboxViewModel,
                    onSignInWithBrowser = { mainViewModel.startOAuthViaBrowser(activity) },
                )
            }
            // Each debrid and Google Drive connect screen gets a reauth flag that defaults to
            // false.
            composable(ROUTE_CONNECT_REALDEBRID, arguments = listOf(navArgument("reauth") { type = NavType.BoolType; defaultValue = false })) { ConnectRealDebridScreen(navController = navController) }
            composable(ROUTE_CONNECT_TORBOX, arguments = listOf(navArgument("reauth") { type = NavType.BoolType; defaultValue = false })) { ConnectTorboxScreen(navController = navController) }
            composable(ROUTE_CONNECT_ALLDEBRID, arguments = listOf(navArgument("reauth") { type = NavType.BoolType; defaultValue = false })) { ConnectAllDebridScreen(navController = navController) }
            composable(ROUTE_CONNECT_PREMIUMIZE, arguments = listOf(navArgument("reauth") { type = NavType.BoolType; defaultValue = false })) { ConnectPremiumizeScreen(navController = navController) }
            composable(ROUTE_CONNECT_GOOGLE_DRIVE, arguments = listOf(navArgument("reauth") { type = NavType.BoolType; defaultValue = false })) { ConnectGoogleDriveScreen(navController = navController) }
            // ── Trakt / external-services integration ───────────────
            composable(ROUTE_CONNECT_TRAKT) { ConnectTraktScreen(context, navController) }
            // Reached through the public ROUTE_TRAKT_DEBUG_LOG constant; this screen takes no
            // arguments.
            composable(ROUTE_TRAKT_DEBUG_LOG) { TraktDebugLogScreen() }
            // ── Local network, local storage and WebDAV ──────────────
            composable(
                "connect_local_network?id={id}&editDetails={editDetails}",
                arguments = listOf(
                    navArgument("id") { type = NavType.StringType; nullable = true; defaultValue = null },
                    navArgument("editDetails") { type = NavType.BoolType; defaultValue = false },
                ),
            ) { entry -> ConnectLocalNetworkScreen(navController, entry.arguments?.getString("id"), entry.arguments?.getBoolean("editDetails") ?: false) }
            // A missing id reaches the screen as null.
            composable(
                ROUTE_CONNECT_LOCAL_STORAGE,
                arguments = listOf(navArgument("id") { type = NavType.StringType; nullable = true; defaultValue = null }),
            ) { entry -> ConnectLocalStorageScreen(navController, entry.arguments?.getString("id")) }
            // The picker's own route is listed literally in the top-bar exclusion list.
            composable("protocol_picker") {
                // Both choices navigate without query parameters, so id is null and editDetails is
                // false by the declared defaults.
                ProtocolPickerScreen(
                    onSmbSelected = { navController.navigate("connect_local_network") },
                    onWebDavSelected = { navController.navigate("connect_webdav") },
                )
            }
            // Declares the same id and editDetails arguments as the local network route;
            // "connect_webdav" alone fills both with defaults.
            composable(
                "connect_webdav?id={id}&editDetails={editDetails}",
                arguments = listOf(
                    navArgument("id") { type = NavType.StringType; nullable = true; defaultValue = null },
                    navArgument("editDetails") { type = NavType.BoolType; defaultValue = false },
                ),
            ) { entry -> with(ConnectWebDavEntry(navController)) { invoke(entry) } }

            // ── Folder selection wizards ─────────────────────────────
            composable(ROUTE_SELECT_FOLDERS) { entry -> with(SelectFoldersEntry(navController, mainViewModel)) { invoke(entry) } }
            // Follows the same entry pattern as the Dropbox folder selection, with MainViewModel
            // passed in.
            composable(ROUTE_SELECT_PREMIUMIZE_FOLDERS) { entry ->
                with(SelectPremiumizeFoldersEntry(navController, mainViewModel)) { invoke(entry) }
            }
            // Unlike the two folder entries above, this screen is wired directly, with only a Done
            // callback.
            composable(ROUTE_SELECT_GOOGLE_DRIVE_FOLDERS) {
                // Done first navigates home, then forces a sync, so the dashboard is showing while
                // the sync runs.
                SelectGoogleDriveFoldersScreen(onDoneClicked = {
                    navController.navigate(ROUTE_DASHBOARD) {
                        // Removes the folder screen itself, so Back from the dashboard does not
                        // return to it.
                        popUpTo(ROUTE_SELECT_GOOGLE_DRIVE_FOLDERS) { inclusive = true }
                    }
                    mainViewModel.triggerSync(force = true)
                })
            }

            // ── Standalone full-screen overlays ──────────────────────
            composable(ROUTE_SEARCH) { entry -> with(SearchEntry(navController)) { invoke(entry) } }
            // collectionId is parsed as Long from the "collection/$id" paths built by the movie
            // and collection callbacks.
            composable(
                ROUTE_COLLECTION,
                arguments = listOf(navArgument("collectionId") { type = NavType.LongType }),
            ) {
                // Items open details on top of the collection; Back simply pops.
                CollectionScreen(
                    onNavigateToDetails = { id -> navController.navigate("details/$id") },
                    onBack = { navController.popBackStack() },
                )
            }
            // Overrides the 600 ms default: the player fades in over 80 ms and fades out over 1000
            // ms when a screen is pushed over it. It fades back in over 1000 ms when that screen
            // is popped, and fades out over 600 ms when the player itself is popped.
            composable(ROUTE_PLAYER,
                arguments = listOf(
                    navArgument("mediaItemId") { type = NavType.LongType },
                    navArgument("url") { type = NavType.StringType },
                ),
                enterTransition = { fadeIn(animationSpec = tween(80)) },
                exitTransition = { fadeOut(animationSpec = tween(1000)) },
                popEnterTransition = { fadeIn(animationSpec = tween(1000)) },
                popExitTransition = { fadeOut(animationSpec = tween(600)) },
            ) { backStackEntry ->
                PlayerScreen(
                    navController = navController,
                    streamUrl = backStackEntry.arguments?.getString("url") ?: "",
                    contentId = backStackEntry.arguments?.getLong("mediaItemId") ?: -1L,
                    onPlaybackError = null,
                )
            }

            // ── Library management sub-pages ─────────────────────────
            composable(ROUTE_HIDDEN_ITEMS) { entry -> with(HiddenItemsEntry(navController)) { invoke(entry) } }
            // This library sub-page and the next two take only the NavController.
            composable(ROUTE_NO_METADATA_ITEMS) { entry -> with(NoMetadataItemsEntry(navController)) { invoke(entry) } }
            // Listed among the routes that hide the top bar, like the other library management
            // pages.
            composable(ROUTE_UNAVAILABLE_ITEMS) { entry -> with(UnavailableItemsEntry(navController)) { invoke(entry) } }
            // mediaItemId is a required Long; the entry reads it from the back stack entry.
            composable(
                route = ROUTE_NO_METADATA_FIX,
                arguments = listOf(navArgument("mediaItemId") { type = NavType.LongType }),
            ) { entry -> with(NoMetadataSingleFixEntry(navController)) { invoke(entry) } }

            // ── User management flows ───────────────────────────────
            composable(ROUTE_USER_SELECTION) { entry -> with(UserSelectionEntry(navController)) { invoke(entry) } }
            // userId is nullable with a null default, so the startup route "create_edit_user"
            // opens the form without a user id; the entry also gets the current user as a State
            // holder.
            composable(
                "create_edit_user?userId={userId}",
                arguments = listOf(navArgument("userId") { type = NavType.StringType; nullable = true; defaultValue = null }),
            ) { entry -> with(CreateEditUserEntry(navController, currentUserState)) { invoke(entry) } }

            // ── Onboarding wizard ───────────────────────────────────
            composable(ROUTE_ONBOARDING_WELCOME) {
                // The first onboarding step only moves forward to source selection and keeps
                // itself on the back stack.
                WelcomeScreen(onGetStarted = { navController.navigate(ROUTE_ONBOARDING_SOURCE) })
            }
            // The source step takes admin status from the current user, and the source flag and
            // list from MainViewModel.
            composable(ROUTE_ONBOARDING_SOURCE) {
                // Routes chosen on this screen are pushed as given, so connect forms return here
                // on Back.
                EmptyLibraryScreen(
                    isAdmin = currentUser?.isAdmin == true,
                    onNavigateToRoute = { route -> navController.navigate(route) },
                    hasSource = isAnySourceConfigured,
                    onProceed = {
                        navController.navigate(ROUTE_DASHBOARD) {
                            // Inclusive popping of the start destination removes the old dashboard
                            // and every onboarding entry, for example [dashboard,
                            // onboarding_welcome, onboarding_source] becomes [dashboard] with a
                            // fresh dashboard.
                            popUpTo(navController.graph.startDestinationId) { inclusive = true }
                            // Prevents a duplicate dashboard if one is already on top when Proceed
                            // is pressed.
                            launchSingleTop = true
                        }
                    },
                    connectedSourceTypes = connectedSourceTypes,
                )
            }
        }
    }
}
