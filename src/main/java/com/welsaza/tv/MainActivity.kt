package com.welsaza.tv

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.welsaza.tv.ui.theme.WelsazaTheme
import com.welsaza.tv.util.ArtworkResolver
import com.welsaza.tv.util.LocalArtworkResolver
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Single activity that hosts the Compose navigation graph, points the app-wide force-refresh
 * callback at a forced sync, and sends incoming intents either to OAuth completion or to the nav
 * controller's deep-link handling.
 */
@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    private val mainViewModel: MainViewModel by viewModels()

    @Inject lateinit var artworkResolver: ArtworkResolver

    /**
     * Holds the controller only while the NavHost is composed. It is null before setContent first
     * composes and after disposal, so onNewIntent has to handle null.
     */
    private var navController: NavHostController? = null

    /**
     * Keeps the exact lambda this activity installed. onDestroy uses it to tell whether the
     * observer still holds this activity's callback or one set by another instance.
     */
    private var forceRefreshHandler: Any? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // installSplashScreen is called before super.onCreate, as the splash screen library
        // requires.
        installSplashScreen()
        super.onCreate(savedInstanceState)

        (application as? WelsazaApp)?.appLifecycleObserver?.let { observer ->
            observer.onForceRefresh = {
                mainViewModel.triggerSync(force = true)
            }
            forceRefreshHandler = observer.onForceRefresh
        }

        setContent {
            WelsazaTheme {
                CompositionLocalProvider(LocalArtworkResolver provides artworkResolver) {
                    val activity = LocalContext.current as ComponentActivity
                    val uiState by mainViewModel.uiState.collectAsState()
                    val navController = rememberNavController()
                    // Keep the controller reachable from onNewIntent while the NavHost is composed.
                    DisposableEffect(navController) {
                        this@MainActivity.navController = navController
                        onDispose {
                            this@MainActivity.navController = null
                        }
                    }

                    AppNav(
                        mainViewModel = mainViewModel,
                        activity = activity,
                        uiState = uiState,
                        navController = navController
                    )
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val data = intent.data
        // The redirect-prefix check runs before the scheme check. Any URI that matches the
        // redirect prefix goes to OAuth completion, even if its scheme is also welsaza.
        if (data != null && data.toString().startsWith(mainViewModel.redirectUriString)) {
            // Only the success flag is read; the second callback value is discarded.
            mainViewModel.tryFinishOAuthFromRedirect(data) { success, _ ->
                if (success) {
                    mainViewModel.handleSuccessfulAuth()
                }
            }
        } else if (data?.scheme == "welsaza") {
            // setIntent replaces the activity's stored intent, so later getIntent calls return
            // this deep link.
            setIntent(intent)
            val nav = navController
            if (nav != null) {
                // Exceptions from handleDeepLink are logged, not rethrown. When the controller is
                // null, no navigation happens, and the intent is only stored through setIntent.
                try { nav.handleDeepLink(intent) } catch (e: Exception) {
                    Log.w("MainActivity", "Deferred deep link; NavHost not ready yet", e)
                }
            }
        }
    }

    override fun onDestroy() {
        val observer = (application as? WelsazaApp)?.appLifecycleObserver
        // The === identity check clears the callback only if it is still this activity's lambda,
        // so a handler installed by a newer instance is left in place. A no-op lambda is stored
        // instead of null.
        if (observer != null && forceRefreshHandler != null && observer.onForceRefresh === forceRefreshHandler) {
            observer.onForceRefresh = {}
        }
        forceRefreshHandler = null
        super.onDestroy()
    }

}
