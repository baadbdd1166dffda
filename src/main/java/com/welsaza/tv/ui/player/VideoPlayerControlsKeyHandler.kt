package com.welsaza.tv.ui.player

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * A key event handler for the video player's main controls overlay.
 *
 * This class intercepts directional key presses (left, right, center/enter)
 * and translates them into actions. While it contains the logic, it has no
 * internal state and delegates the actual work to the lambdas it was
 * constructed with.
 *
 * @param onPlayPauseClicked Function to execute when the center or Enter key is released.
 * @param onProgressBarSeekKeyDown Function to execute when a seek key is pressed down.
 * @param onProgressBarSeekKeyUp Function to execute when a seek key is released.
 */
internal class VideoPlayerControlsKeyHandler(
    private val onPlayPauseClicked: () -> Unit,
    private val onProgressBarSeekKeyDown: (direction: SeekDirection) -> Unit,
    private val onProgressBarSeekKeyUp: (direction: SeekDirection) -> Unit
) : (KeyEvent) -> Boolean {

    /**
     * Processes a key event.
     *
     * @param keyEvent The key event to handle.
     * @return `true` if the event was consumed, `false` otherwise.
     */
    override fun invoke(keyEvent: KeyEvent): Boolean {
        val key = keyEvent.key
        val eventType = keyEvent.type

        // Handle center button for play/pause
        if (key == Key.DirectionCenter || key == Key.Enter) {
            // The action is triggered on KeyUp.
            if (eventType == KeyEventType.KeyUp) {
                // Fires only on KeyUp, so holding the center key toggles play/pause once rather
                // than once per repeated KeyDown.
                onPlayPauseClicked()
                return true
            }
            // Consume the KeyDown event to prevent it from propagating.
            return eventType == KeyEventType.KeyDown
        }

        // Handle horizontal seek buttons
        val direction = when (key) {
            // Only left and right seek. Up, down and every other key return false, so the event is
            // left for other handlers such as focus movement.
            Key.DirectionLeft -> SeekDirection.BACKWARD
            Key.DirectionRight -> SeekDirection.FORWARD
            else -> return false // Ignore other keys
        }

        // Each KeyDown, including repeats while the key is held, calls onProgressBarSeekKeyDown.
        // The KeyUp reports the same direction so the callee can end that seek.
        return when (eventType) {
            KeyEventType.KeyDown -> {
                onProgressBarSeekKeyDown(direction)
                true // Consume the event.
            }

            KeyEventType.KeyUp -> {
                onProgressBarSeekKeyUp(direction)
                return true // Consume the event.
            }
            else -> {
                // Event types other than KeyDown and KeyUp are not consumed.
                return false
            }
        }
    }
}
