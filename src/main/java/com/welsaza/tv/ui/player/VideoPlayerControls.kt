/*
 * Draws the on-screen overlay for TV video playback: a fading panel with logo and episode info at
 * the top left, a row of play/pause and track buttons, a seek bar with elapsed and total time, and
 * a separate speed badge centred over the video. Apart from whether the seek bar has focus, all
 * playback state comes in as parameters, and every user action goes back out through callbacks, so
 * the caller owns the player and timing. D-pad focus links play/pause and the seek bar to each
 * other in both directions. Each focusable element reports a string key to onFocusChanged when it
 * gains focus and null when it loses it. Left/right presses on the focused bar are split into
 * key-down and key-up calls so the caller can run hold-to-seek.
 */
package com.welsaza.tv.ui.player

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AspectRatio
import androidx.compose.material.icons.filled.FastForward
import androidx.compose.material.icons.filled.FastRewind
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.RecordVoiceOver
import androidx.compose.material.icons.filled.Subtitles
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.welsaza.tv.ui.components.PlayerButton
import com.welsaza.tv.ui.theme.orange800

/**
 * The caller must pass the same play/pause and progress-bar FocusRequester instances it uses
 * elsewhere, because each one is also wired into the other's focusProperties. logoUrl is typed
 * Any? so it can be handed to Coil as any model it accepts. extraBottomPadding is added to the
 * fixed 16dp bottom padding of the controls block.
 */
@Composable
fun VideoPlayerControls(
    modifier: Modifier = Modifier,
    playPauseFocusRequester: FocusRequester,
    progressBarFocusRequester: FocusRequester,
    audioTrackFocusRequester: FocusRequester,
    subtitleTrackFocusRequester: FocusRequester,
    aspectRatioFocusRequester: FocusRequester,
    logoUrl: Any?,
    showTitle: String?,
    seasonNumber: Int?,
    episodeNumber: Int?,
    episodeTitle: String?,
    controlsVisible: Boolean,
    isPlaying: Boolean,
    isBuffering: Boolean,
    onPlayPauseClicked: () -> Unit,
    onAudioTrackClicked: () -> Unit,
    onSubtitleTrackClicked: () -> Unit,
    onAspectRatioClicked: () -> Unit,
    currentPositionMs: Long,
    durationMs: Long,
    speedIndicatorVisible: Boolean,
    speedIndicatorText: String,
    speedIndicatorForward: Boolean,
    formatDuration: (Long) -> String,
    onFocusChanged: (String?) -> Unit,
    onProgressBarSeekKeyDown: (SeekDirection) -> Unit,
    onProgressBarSeekKeyUp: (SeekDirection) -> Unit,
    onTapToToggleControls: () -> Unit,
    extraBottomPadding: Dp = 0.dp
) {
    // Local state that drives the seek bar's height, handle size and handle alpha animations. Only
    // the bar's onFocusChanged sets it, so it stays false until the bar is first focused.
    var isProgressBarFocused by remember { mutableStateOf(false) }

    // The root box holds two siblings: the control overlay and, drawn after it and therefore on
    // top, the speed badge.
    Box(
        modifier = modifier
            .fillMaxSize()
            // Tap on the video to toggle the controls overlay.
            .pointerInput(Unit) {
                // The tap detector sits on the root box, so it runs whether or not the overlay is
                // showing, and a tap on the video can bring the controls back.
                detectTapGestures(onTap = { onTapToToggleControls() })
            }
    ) {
        // Large gradient overlay with controls
        AnimatedVisibility(
            visible = controlsVisible,
            modifier = Modifier.fillMaxSize(),
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            // A 160dp strip down the left edge that fades from 70% black to transparent. It fades
            // in and out together with the rest of the overlay.
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .width(160.dp)
                    .alpha(1f)
                    .background(
                        brush = Brush.horizontalGradient(
                            colors = listOf(
                                Color.Black.copy(alpha = 0.7f),
                                Color.Transparent
                            )
                        )
                    )
            )

            // The three colour stops spread evenly over the full height, because endY is infinite.
            // The top half therefore stays clear, and the lower half darkens toward 85% black
            // behind the controls.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            colors = listOf(
                                Color.Black.copy(alpha = 0f),
                                Color.Transparent,
                                Color.Black.copy(alpha = 0.85f),
                            ),
                            startY = 0f,
                            endY = Float.POSITIVE_INFINITY
                        )
                    )
            ) {
                // Logo/title - top left
                Column(
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(top = 32.dp, start = 32.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Any non-null model is shown except an empty String, so non-string models go
                    // straight to Coil. The spacer below is added only when a logo is drawn.
                    if (logoUrl != null && (logoUrl !is String || logoUrl.isNotEmpty())) {
                        AsyncImage(
                            model = logoUrl,
                            contentDescription = "Dynamic logo",
                            modifier = Modifier
                                .width(216.dp)
                                .height(60.dp),
                            alignment = Alignment.BottomStart,
                            contentScale = ContentScale.Fit
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                    }

                    // Show title if available
                    if (showTitle != null && seasonNumber != null && episodeNumber != null) {
                        // The row needs showTitle, seasonNumber and episodeNumber all to be
                        // non-null. showTitle only gates the row, and the visible text is the
                        // season/episode code plus the episode title.
                        Row(
                            modifier = Modifier.padding(top = 16.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start
                        ) {
                            // %02d pads to at least two digits, so season 3 and episode 12 give
                            // "S03E12: ". Numbers of 100 or more keep all their digits.
                            val formattedSeason = String.format("%02d", seasonNumber)
                            val formattedEpisode = String.format("%02d", episodeNumber)
                            Text(
                                text = "S${formattedSeason}E${formattedEpisode}: ",
                                color = Color.White,
                                fontWeight = FontWeight.SemiBold,
                                style = MaterialTheme.typography.bodyMedium
                            )
                            // With a null or empty episode title, the row shows only the code with
                            // its trailing colon and space, e.g. "S03E12: ".
                            if (!episodeTitle.isNullOrEmpty()) {
                                Text(
                                    text = episodeTitle,
                                    color = Color.White,
                                    fontWeight = FontWeight.SemiBold,
                                    style = MaterialTheme.typography.bodyMedium
                                )
                            }
                        }
                    }
                }

                // Playback controls - bottom center
                Column(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .padding(bottom = 16.dp + extraBottomPadding),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // From left to right: play/pause, an optional buffering spinner, a weighted
                    // spacer, then the audio, subtitle and aspect buttons pushed against the right
                    // edge.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 16.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        // The icon and label show the action a press will take, so playback shows
                        // Pause and a paused player shows Play.
                        val icon = if (isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow
                        val label = if (isPlaying) "Pause" else "Play"

                        // focusProperties sends D-pad down from this button straight to the seek
                        // bar instead of using the default geometric search. It reports
                        // "PLAY_PAUSE" on focus and null on blur.
                        PlayerButton(
                            onClick = onPlayPauseClicked,
                            modifier = Modifier.focusProperties { down = progressBarFocusRequester },
                            icon = icon,
                            text = label,
                            contentDescription = label,
                            onFocus = { isFocused -> onFocusChanged(if (isFocused) "PLAY_PAUSE" else null) },
                            focusRequester = playPauseFocusRequester
                        )

                        // Loading indicator while buffering
                        if (isBuffering) {
                            // The spinner and its 10dp gap exist only while buffering. Because the
                            // spacer after them takes the remaining width, the right-hand buttons
                            // do not move when the spinner appears.
                            Spacer(modifier = Modifier.width(10.dp))
                            CircularProgressIndicator(
                                modifier = Modifier
                                    .width(18.dp)
                                    .height(18.dp),
                                color = orange800,
                                strokeWidth = 2.dp
                            )
                        }

                        // Takes all width left over in the row, which pins the three track buttons
                        // to the right.
                        Spacer(modifier = Modifier.weight(1f))

                        // Reports "AUDIO" while focused. Like every element here it sends null on
                        // blur, so the caller's last received value decides what it treats as
                        // focused.
                        PlayerButton(
                            onClick = onAudioTrackClicked,
                            icon = Icons.Filled.RecordVoiceOver,
                            text = "Audio Tracks",
                            onFocus = { isFocused -> onFocusChanged(if (isFocused) "AUDIO" else null) },
                            contentDescription = "Audio",
                            focusRequester = audioTrackFocusRequester
                        )

                        // Same focus-reporting pattern as the audio button, with the key
                        // "SUBTITLES".
                        PlayerButton(
                            onClick = onSubtitleTrackClicked,
                            icon = Icons.Filled.Subtitles,
                            text = "Subtitles",
                            onFocus = { isFocused ->
                                onFocusChanged(
                                    if (isFocused) "SUBTITLES" else null
                                )
                            },
                            contentDescription = "Subtitles",
                            focusRequester = subtitleTrackFocusRequester
                        )

                        // Same focus-reporting pattern, with the key "ASPECT_RATIO". None of the
                        // three right-hand buttons sets a down target, so default focus search
                        // applies from them.
                        PlayerButton(
                            onClick = onAspectRatioClicked,
                            icon = Icons.Filled.AspectRatio,
                            text = "Aspect Ratio",
                            onFocus = { isFocused ->
                                onFocusChanged(
                                    if (isFocused) "ASPECT_RATIO" else null
                                )
                            },
                            contentDescription = "Aspect",
                            focusRequester = aspectRatioFocusRequester
                        )
                    }

                    // The seek row: elapsed time on the left, the bar taking the weighted middle,
                    // and total duration on the right, with 8dp between items.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // The fixed 56dp width keeps the bar's left end still as the length of the
                        // formatted elapsed string changes.
                        Text(
                            text = formatDuration(currentPositionMs),
                            modifier = Modifier
                                .width(56.dp)
                                .padding(end = 4.dp),
                            color = Color.White,
                            style = MaterialTheme.typography.bodySmall
                        )
                        // A duration of zero or less yields 0 rather than dividing by it, and
                        // coerceIn keeps the fraction in 0..1 even if the position passes the
                        // duration or is negative. For example, 30_000 ms of 120_000 ms gives
                        // 0.25.
                        val progress = if (durationMs > 0)
                            (currentPositionMs.toFloat() / durationMs).coerceIn(0f, 1f)
                        else 0f

                        // The focused bar grows: the handle goes from 0 to 10dp with the default
                        // spring, and the bar goes from 2dp to 6dp over 300ms. Unfocused, the
                        // handle has both zero size and zero alpha.
                        val handleSize by animateDpAsState(
                            targetValue = if (isProgressBarFocused) 10.dp else 0.dp,
                            label = "progressHandleDiameter"
                        )
                        val barHeight by animateDpAsState(
                            targetValue = if (isProgressBarFocused) 6.dp else 2.dp,
                            label = "progressBarHeight",
                            animationSpec = tween(300)
                        )
                        val handleAlpha by animateFloatAsState(
                            targetValue = if (isProgressBarFocused) 1f else 0f,
                            label = "progressHandleAlpha"
                        )
                        // Needed to turn the bar's maxWidth into pixels and back when placing the
                        // handle.
                        val density = LocalDensity.current
                        // onFocusChanged is placed before focusable so it sees that node's focus
                        // state. The trailing 8dp horizontal padding means maxWidth inside is the
                        // bar's width minus 16dp. focusProperties sends D-pad up back to
                        // play/pause.
                        BoxWithConstraints(
                            modifier = Modifier
                                .weight(1f)
                                .height(20.dp)
                                .focusRequester(progressBarFocusRequester)
                                .focusProperties { up = playPauseFocusRequester }
                                .onFocusChanged { focusState ->
                                    isProgressBarFocused = focusState.isFocused
                                    // The local flag is set before the key is reported, so the
                                    // animations and the caller update from the same event.
                                    onFocusChanged(if (focusState.isFocused) "PROGRESS_BAR" else null)
                                }
                                .focusable()
                                .onPreviewKeyEvent { keyEvent ->
                                    when (keyEvent.key) {
                                        // Both key-down and key-up are forwarded with the
                                        // direction. An Android key held down repeats KeyDown, so
                                        // the caller may get several down calls before a single
                                        // up. Returning true consumes the key, which keeps
                                        // left/right from moving focus off the bar.
                                        Key.DirectionLeft, Key.DirectionRight -> {
                                            val direction = if (keyEvent.key == Key.DirectionRight)
                                                SeekDirection.FORWARD
                                            else SeekDirection.BACKWARD
                                            when (keyEvent.type) {
                                                KeyEventType.KeyDown -> onProgressBarSeekKeyDown(direction)
                                                KeyEventType.KeyUp -> onProgressBarSeekKeyUp(direction)
                                            }
                                            true
                                        }
                                        // Toggles playback only on KeyUp, so one press gives one
                                        // toggle. The KeyDown is also consumed so it triggers
                                        // nothing else. Keys not matched here return false, which
                                        // lets up and down move focus normally.
                                        Key.DirectionCenter, Key.Enter -> {
                                            if (keyEvent.type == KeyEventType.KeyUp) onPlayPauseClicked()
                                            true
                                        }
                                        else -> false
                                    }
                                }
                                .padding(horizontal = 8.dp),
                            contentAlignment = Alignment.CenterStart
                        ) {
                            // Handle position along the track, centred on the played fraction
                            val handleOffset = with(density) { (maxWidth.toPx() * progress).toDp() } - handleSize / 2
                            // The three boxes stack at CenterStart. This first one is the
                            // full-width track at 30% white, rounded into a pill by
                            // RoundedCornerShape(50).
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(barHeight)
                                    .background(Color.White.copy(alpha = 0.3f), RoundedCornerShape(50))
                            )
                            // fillMaxWidth(progress) covers the same played fraction of the width
                            // that the handle is placed on, so the orange part ends at the
                            // handle's centre.
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth(progress)
                                    .height(barHeight)
                                    .background(orange800, RoundedCornerShape(50))
                            )
                            // The handle is shifted by handleOffset. With maxWidth 400dp, progress
                            // 0.25 and a 10dp handle, the offset is 100 - 5 = 95dp, which centres
                            // the handle at 100dp. At progress 0 the offset is -5dp, so half the
                            // handle sits left of the track. Because handleSize animates, the
                            // offset changes as the handle grows.
                            Box(
                                modifier = Modifier
                                    .offset(x = handleOffset)
                                    .size(handleSize)
                                    .alpha(handleAlpha)
                                    .background(Color.White, CircleShape)
                            )
                        }
                        // Total duration, drawn slightly dimmer (80% white) than the elapsed time.
                        Text(
                            text = formatDuration(durationMs),
                            modifier = Modifier.padding(start = 4.dp),
                            color = Color.White.copy(alpha = 0.8f),
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            }
        }

        // Speed indicator - centered over the video
        AnimatedVisibility(
            visible = speedIndicatorVisible,
            modifier = Modifier.align(Alignment.Center),
            enter = EnterTransition.None,
            exit = fadeOut(animationSpec = tween(150)) + scaleOut(
                animationSpec = tween(150),
                targetScale = 1.5f,
                transformOrigin = TransformOrigin.Center
            )
        ) {
            // The badge is shown independently of controlsVisible. It appears instantly with no
            // enter transition and leaves with a 150ms fade while scaling up to 1.5x about its
            // centre.
            Row(
                modifier = Modifier
                    .background(
                        color = Color.Black.copy(alpha = 0.7f),
                        shape = RoundedCornerShape(50)
                    )
                    .padding(horizontal = 14.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // speedIndicatorForward chooses both the icon and its content description, forward
                // or rewind.
                Icon(
                    imageVector = if (speedIndicatorForward) Icons.Filled.FastForward else Icons.Filled.FastRewind,
                    contentDescription = if (speedIndicatorForward) "Fast forward" else "Rewind",
                    modifier = Modifier.size(16.dp),
                    tint = Color.White
                )
                // The caller's text is shown exactly as given, in bold 13sp white.
                Text(
                    text = speedIndicatorText,
                    color = Color.White,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}
