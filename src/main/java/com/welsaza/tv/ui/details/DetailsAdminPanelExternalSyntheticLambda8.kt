/*
 * Holds the admin panel's modifier, focus requester, view model, seven actions and two flag values
 * as a (Composer, Int) -> Any? function object. The fields are fixed at construction, and every
 * invocation reuses them unchanged.
 */
package com.welsaza.tv.ui.details

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester

// Forwards the captured arguments, together with the composer and its flags, to detailsAdminPanelLambda8.
class DetailsAdminPanelExternalSyntheticLambda8(
    val modifier: Modifier,
    val requester: FocusRequester,
    val model: DetailsViewModel,
    val firstAction: () -> Unit,
    val secondAction: () -> Unit,
    val thirdAction: () -> Unit,
    val fourthAction: () -> Unit,
    val fifthAction: () -> Unit,
    val sixthAction: () -> Unit,
    val seventhAction: () -> Unit,
    val changedFlags: Int,
    val defaultFlags: Int,
) : (Composer, Int) -> Any? {

    /**
     * The stored changedFlags and defaultFlags are passed before the composer. The changed value
     * given at call time is passed last, and the result of detailsAdminPanelLambda8 is returned as
     * is.
     */
    override fun invoke(composer: Composer, changed: Int): Any? =
        detailsAdminPanelLambda8(
            modifier,
            requester,
            model,
            firstAction,
            secondAction,
            thirdAction,
            fourthAction,
            fifthAction,
            sixthAction,
            seventhAction,
            changedFlags,
            defaultFlags,
            composer,
            changed,
        )
}
