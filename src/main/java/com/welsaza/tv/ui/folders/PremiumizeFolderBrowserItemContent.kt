/*
 * Builds one row of the folder list for a given index, so the list can show each folder with a
 * toggle action and a navigate-into action. It reads the row from the captured items list, gives
 * the first row the focus requester, and keeps one callback per action in the composer's
 * remembered slots. It then hands the row and both callbacks to PremiumizeFolderItem. Its start
 * and end group calls must stay paired for the composer's group structure to remain valid.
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

/* Item content of the folder list; the first row takes the focus requester. */
internal class PremiumizeFolderBrowserItemContent(
    private val items: List<Any?>,
    private val focusRequester: FocusRequester,
    private val onToggle: (PremiumizeFolderRow) -> Unit,
    private val onNavigateInto: (PremiumizeFolderRow) -> Unit
) : Lambda<Unit>(arity = 4), (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C188@8866L26:LazyDsl.kt#428nma")
        // dirty collects the changed flags: for the scope (bits in 6) and the index (bits in
        // 0x30), a value of 4 or 32 means changed and 2 or 16 means unchanged, when the caller has
        // not already said so.
        var dirty = changed
        if ((changed and 6) == 0) {
            dirty = (if (composer.changed(scope)) 4 else 2) or changed
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Skips the row only when bit 0 of dirty is clear and the masked flags read exactly 146
        // (the unchanged values for scope and index plus bit 7); any set bit 0, such as the one
        // SelectPremiumizeFoldersContentLambda adds, forces a full run.
        if ((dirty and 0x93) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1091073711,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:188)"
                )
            }
            // Every entry of items must be a PremiumizeFolderRow; any other type makes this cast
            // throw.
            val folder = items[index] as PremiumizeFolderRow
            composer.startReplaceGroup(-893237227)
            // Only index 0 gets the focus requester, so a caller that requests focus lands on the
            // first folder in the list.
            val modifier = if (index == 0) Modifier.focusRequester(focusRequester) else Modifier
            composer.startReplaceGroup(-1968470521)
            // A new toggle lambda is built only on the first composition (empty slot) or when
            // onToggle or the row changed; otherwise the remembered one is reused, so
            // PremiumizeFolderItem keeps receiving the same callback.
            val toggleChanged = composer.changed(onToggle) or composer.changed(folder)
            var onToggleClick: Any? = composer.rememberedValue()
            if (toggleChanged || onToggleClick === Composer.Empty) {
                onToggleClick = { onToggle(folder) }
                composer.updateRememberedValue(onToggleClick)
            }
            composer.endReplaceGroup()
            composer.startReplaceGroup(-1968468499)
            val navigateChanged = composer.changed(onNavigateInto) or composer.changed(folder)
            var onNavigateClick: Any? = composer.rememberedValue()
            if (navigateChanged || onNavigateClick === Composer.Empty) {
                onNavigateClick = { onNavigateInto(folder) }
                composer.updateRememberedValue(onNavigateClick)
            }
            composer.endReplaceGroup()
            PremiumizeFolderItem(
                modifier,
                folder,
                onToggleClick as () -> Unit,
                onNavigateClick as () -> Unit,
                composer,
                0,
                0
            )
            // Closes the group opened before the modifier was chosen.
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
