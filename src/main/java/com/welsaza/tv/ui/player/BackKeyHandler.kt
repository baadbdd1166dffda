/*
 * Handles BACK for the player's panels as a Compose preview key handler. invoke unwraps the native
 * Android event and passes it to handleBackKey, which makes the decision. Only a BACK key-up
 * closes the active panel, and the subtitles panel closes only while its page state is TRACKS.
 * Every other event passes through unconsumed.
 */
package com.welsaza.tv.ui.player

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Closes the active panel when BACK is released, as seen by onPreviewKeyEvent.
 * Returns true to consume the event.
 */
internal class BackKeyHandler(
    private val activePanel: Panel,
    private val animatedVisibilityScope: AnimatedVisibilityScope,
    private val closeActivePanel: (String) -> Unit,
    private val subtitlePanelPageState: MutableState<SubtitlePanelPage>
) : (KeyEvent) -> Boolean {

    override fun invoke(keyEvent: KeyEvent): Boolean {
        return handleBackKey(keyEvent.nativeKeyEvent)
    }

    fun handleBackKey(event: AndroidKeyEvent): Boolean {
        if (event.keyCode == AndroidKeyEvent.KEYCODE_BACK) {
            // A BACK key-down returns false, so the close runs only on release.
            if (KeyEvent(event).type == KeyEventType.KeyUp) {
                // The subtitles panel is only closed from its tracks page
                if (activePanel != Panel.SUBTITLES ||
                    subtitlePanelPageState.value == SubtitlePanelPage.TRACKS
                ) {
                    // runCatching swallows any logging failure, so the panel still closes.
                    runCatching {
                        FirebaseCrashlytics.getInstance()
                            .log("PlayerBack: onPreviewKeyEvent intercepted BACK panel=$activePanel")
                    }
                    // The string names the trigger that closeActivePanel receives.
                    closeActivePanel("onPreviewKeyEvent")
                    return true
                }
            }
        }
        return false
    }
}
