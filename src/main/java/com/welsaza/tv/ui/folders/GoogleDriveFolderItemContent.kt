/*
 * Renders one row of a lazy list of Drive folders. It looks up the row at the given index and
 * attaches the shared focus requester to index 0 only. It then wraps onToggle and onNavigateInto
 * into no-argument click lambdas bound to that row. Each wrapper is stored in the composer and
 * rebuilt only when its callback or the row changes, so later recompositions reuse the same
 * instance. The row, the modifier and both wrappers then go to GoogleDriveFolderItem.
 */
package com.welsaza.tv.ui.folders

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import kotlin.jvm.internal.Lambda

class GoogleDriveFolderItemContent(
    internal val items: List<GoogleDriveFolderRow>,
    internal val focusRequester: FocusRequester,
    internal val onToggle: (GoogleDriveFolderRow) -> Unit,
    internal val onNavigateInto: (GoogleDriveFolderRow) -> Unit
) : Lambda<Unit>(4), Function4<LazyItemScope, Int, Composer, Int, Unit> {

    /**
     * Adds the composer's change checks for scope and index to dirty. When the masked bits equal
     * 146 and the composer reports skipping, the whole group is skipped and items is never read.
     */
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C188@8866L26:LazyDsl.kt#428nma")
        var dirty = changed
        if ((changed and 6) == 0) {
            dirty = dirty or (if (composer.changed(scope)) 4 else 2)
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 0x20 else 16)
        }
        if ((dirty and 0x93) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-1091073711, dirty, -1, "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:188)")
        }
        // Throws IndexOutOfBoundsException if index falls outside items.
        val folder = this.items[index]
        composer.startReplaceGroup(276036026)
        // Only the first row requests focus
        val modifier = if (index == 0) Modifier.focusRequester(this.focusRequester) else Modifier
        composer.startReplaceGroup(1255836641)
        // Uses or, not ||, so both changed calls always run and the composer's stored values are
        // read in the same order on every pass.
        val toggleInvalid = composer.changed(this.onToggle) or composer.changed(folder)
        var toggleValue: Any? = composer.rememberedValue()
        // Composer.Empty means nothing has been stored in this slot yet, as on the first
        // composition.
        if (toggleInvalid || toggleValue === Composer.Empty) {
            val onToggle = this.onToggle
            toggleValue = { onToggle(folder) }
            composer.updateRememberedValue(toggleValue)
        }
        @Suppress("UNCHECKED_CAST")
        val onToggleClick = toggleValue as () -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(1255838663)
        val navigateInvalid = composer.changed(this.onNavigateInto) or composer.changed(folder)
        var navigateValue: Any? = composer.rememberedValue()
        if (navigateInvalid || navigateValue === Composer.Empty) {
            val onNavigateInto = this.onNavigateInto
            navigateValue = { onNavigateInto(folder) }
            composer.updateRememberedValue(navigateValue)
        }
        @Suppress("UNCHECKED_CAST")
        val onNavigateIntoClick = navigateValue as () -> Unit
        composer.endReplaceGroup()
        GoogleDriveFolderItem(modifier, folder, onToggleClick, onNavigateIntoClick, composer, 0, 0)
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
