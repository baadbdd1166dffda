/*
 * Wraps Compose's disposable-effect callback in a class. The constructor captures the player, view
 * model, coroutine scope, context and the screen's mutable state holders. Invoking it forwards all
 * of them, plus the effect scope, to disposableEffectLambda and returns that result.
 */
package com.welsaza.tv.ui.player

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.CoroutineScope

class PlayerScreenDisposableEffectLambda(
    private val player: ExoPlayer,
    private val model: PlayerViewModel,
    private val scope: CoroutineScope,
    private val isExitingPlayer: MutableState<Boolean>,
    private val context: Context,
    private val controlsVisible: MutableState<Boolean>,
    private val positionMs: MutableLongState,
    private val subtitlePanelVisible: MutableState<Boolean>
) : (DisposableEffectScope) -> DisposableEffectResult {
    /**
     * The holders are passed by reference, so any value disposableEffectLambda writes into them is
     * seen by everything else holding them.
     */
    override fun invoke(disposableEffectScope: DisposableEffectScope): DisposableEffectResult =
        disposableEffectLambda(
            player = player,
            model = model,
            scope = scope,
            isExitingPlayer = isExitingPlayer,
            context = context,
            controlsVisible = controlsVisible,
            positionMs = positionMs,
            subtitlePanelVisible = subtitlePanelVisible,
            disposableEffectScope = disposableEffectScope
        )
}
