/*
 * Action that stores its season number as the context-menu season when invoked.
 */
package com.welsaza.tv.ui.seasons

import androidx.compose.runtime.MutableState

class OpenContextMenuAction(private val num: Int, private val contextMenuSeason: MutableState<Int?>) : Function0<Unit> {
    override fun invoke() {
        contextMenuSeason.value = num
    }
}
