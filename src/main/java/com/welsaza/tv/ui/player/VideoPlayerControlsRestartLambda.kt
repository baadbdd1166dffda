/*
 * Holds a fixed set of thirty-three values: a modifier, five focus requesters, texts, numbers,
 * flags, actions, callbacks, two times, a float and four integer bit fields. It implements the
 * two-argument function type over a Composer and an Int, so it can be passed wherever such a
 * callback is expected. Each call forwards the whole set, in declaration order, to
 * restartVideoPlayerControls, followed by the composer and the flags given at that moment.
 */
package com.welsaza.tv.ui.player

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester

/**
 * Recomposition callback of the video player controls: runs them again with the
 * arguments captured here, the composer and the given changed flags.
 */
class VideoPlayerControlsRestartLambda(
    val modifier: Modifier,
    val firstFocusRequester: FocusRequester,
    val secondFocusRequester: FocusRequester,
    val thirdFocusRequester: FocusRequester,
    val fourthFocusRequester: FocusRequester,
    val fifthFocusRequester: FocusRequester,
    val item: Any?,
    val firstText: String?,
    val firstNumber: Int?,
    val secondNumber: Int?,
    val secondText: String?,
    val firstFlag: Boolean,
    val secondFlag: Boolean,
    val thirdFlag: Boolean,
    val firstAction: Function0<*>,
    val secondAction: Function0<*>,
    val thirdAction: Function0<*>,
    val fourthAction: Function0<*>,
    val firstTime: Long,
    val secondTime: Long,
    val fourthFlag: Boolean,
    val thirdText: String?,
    val fifthFlag: Boolean,
    val firstCallback: Function1<*, *>,
    val secondCallback: Function1<*, *>,
    val thirdCallback: Function1<*, *>,
    val fourthCallback: Function1<*, *>,
    val fifthAction: Function0<*>,
    val value: Float,
    val changed: Int,
    val changed1: Int,
    val changed2: Int,
    val defaults: Int
) : (Composer, Int) -> Any? {

    /**
     * changedFlags goes after the stored changed, changed1, changed2 and defaults values, so the
     * call carries both the captured bit fields and the per-call one. These are all Int positional
     * arguments, so reordering them would still compile but would pass the wrong values.
     */
    override fun invoke(composer: Composer, changedFlags: Int): Any? {
        // The result is returned unchanged, typed Any? to match the implemented function type.
        return restartVideoPlayerControls(
            modifier, firstFocusRequester, secondFocusRequester, thirdFocusRequester, fourthFocusRequester,
            fifthFocusRequester, item, firstText, firstNumber, secondNumber, secondText, firstFlag, secondFlag,
            thirdFlag, firstAction, secondAction, thirdAction, fourthAction, firstTime, secondTime, fourthFlag,
            thirdText, fifthFlag, firstCallback, secondCallback, thirdCallback, fourthCallback, fifthAction, value,
            changed, changed1, changed2, defaults, composer, changedFlags
        )
    }
}
