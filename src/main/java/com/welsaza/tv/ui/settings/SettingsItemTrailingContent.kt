package com.welsaza.tv.ui.settings

import androidx.compose.runtime.Composer

class SettingsItemTrailingContent(
    private val trailingContent: Function2<Composer, Int, Unit>
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // Skip recomposition when nothing changed and the composer allows skipping
        if ((changed and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Forwards 0 as the changed flags, so the wrapped content gets no stability hints from
            // this wrapper.
            trailingContent(composer, 0)
        }
    }
}
