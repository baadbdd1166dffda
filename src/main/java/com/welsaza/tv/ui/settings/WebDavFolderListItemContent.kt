/*
 * Renders one row of a lazy folder list. It looks up the folder by index, attaches the focus
 * requester only to the first row, and hands WebDavFolderItem two click callbacks. Both callbacks
 * are remembered in the composer and rebuilt only when the callback or the folder changes. The
 * whole body is skipped when the flag test and the composer allow it.
 */
package com.welsaza.tv.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

class WebDavFolderListItemContent(
    private val items: List<WebDavFolder>,
    private val focusRequester: FocusRequester,
    private val onToggle: (WebDavFolder) -> Unit,
    private val onNavigateInto: (WebDavFolder) -> Unit
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(p1: LazyItemScope, p2: Int, p3: Composer, p4: Int) {
        sourceInformation(p3, "C188@8866L26:LazyDsl.kt#428nma")
        val itemScope: LazyItemScope = p1
        var index: Int = p2
        var changedFlags: Int = p4
        // If the incoming flags leave this field unset, the composer is asked whether the item
        // scope changed and the answer is merged in; the index is handled the same way next.
        if ((p4 and 6) == 0) {
            changedFlags = changedFlags or if (p3.changed(itemScope)) 4 else 2
        }
        if ((changedFlags and 48) == 0) {
            changedFlags = changedFlags or if (p3.changed(index)) 32 else 16
        }
        // When the masked flags equal this pattern and the composer is skipping, the row is not
        // recomposed; otherwise the body runs.
        if ((changedFlags and 147) == 146 && p3.skipping) {
            p3.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1091073711,
                    changedFlags,
                    -1,
                    "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:188)"
                )
            }
            val folder: WebDavFolder = items.get(index)
            p3.startReplaceGroup(-173702307)
            // Only row 0 carries the focus requester, so requesting focus through it targets the
            // first folder. An empty list has no row to receive it.
            val itemModifier: Modifier = if (index == 0) Modifier.focusRequester(focusRequester) else Modifier
            p3.startReplaceGroup(-1806711889)
            val toggleInvalid: Boolean = p3.changed(onToggle) or p3.changed(folder)
            var rememberedToggle: Any? = p3.rememberedValue()
            // The toggle lambda is rebuilt when onToggle or the folder changed, or when nothing is
            // stored yet, so a click never acts on a stale folder.
            if (toggleInvalid || rememberedToggle === Composer.Empty) {
                rememberedToggle = {
                    onToggle.invoke(folder)
                }
                p3.updateRememberedValue(rememberedToggle)
            }
            @Suppress("UNCHECKED_CAST")
            val onToggleClick = rememberedToggle as () -> Unit
            p3.endReplaceGroup()
            p3.startReplaceGroup(-1806709867)
            val openInvalid: Boolean = p3.changed(onNavigateInto) or p3.changed(folder)
            var rememberedOpen: Any? = p3.rememberedValue()
            if (openInvalid || rememberedOpen === Composer.Empty) {
                rememberedOpen = {
                    onNavigateInto.invoke(folder)
                }
                p3.updateRememberedValue(rememberedOpen)
            }
            @Suppress("UNCHECKED_CAST")
            val onOpenClick = rememberedOpen as () -> Unit
            p3.endReplaceGroup()
            WebDavFolderItem(itemModifier, folder, onToggleClick, onOpenClick, p3, 0, 0)
            p3.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
