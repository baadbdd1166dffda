package com.welsaza.tv.ui.player

import androidx.compose.runtime.MutableState
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.delay

/**
 * Safety net: if a panel is still open this long after a BACK trigger,
 * record a synthetic non-fatal exception AND log a marker. This is how we
 * tell "panel stuck after BACK" apart from "panel closed as designed" in
 * Crashlytics.
 *
 * All Crashlytics calls are wrapped — never block/crash the player on instrumentation.
 */
internal suspend fun checkStuckPanel(
    panelToClose: Panel,
    showAudioTrackSelection: MutableState<Boolean>,
    showSubtitleTrackSelection: MutableState<Boolean>,
    showAspectRatioSelection: MutableState<Boolean>,
    trigger: String
) {
    // Gives the close a 1.5 s grace period before it counts as stuck.
    delay(1500)
    // If several flags are set, audio wins over subtitles, and subtitles win over aspect ratio.
    val currentPanel = when {
        showAudioTrackSelection.value -> Panel.AUDIO
        showSubtitleTrackSelection.value -> Panel.SUBTITLES
        showAspectRatioSelection.value -> Panel.ASPECT_RATIO
        else -> Panel.NONE
    }
    // Reports only when the same panel is still open. A different panel or none records nothing.
    if (currentPanel == panelToClose) {
        // Any Crashlytics failure is swallowed.
        runCatching {
            FirebaseCrashlytics.getInstance().apply {
                log("PlayerBack: STUCK panel=$currentPanel trigger=$trigger after 1.5s")
                setCustomKey("stuck_panel", currentPanel.name)
                setCustomKey("stuck_trigger", trigger)
                recordException(PlayerPanelStuckException("Panel $currentPanel did not close after BACK trigger=$trigger"))
            }
        }
    }
}
