/*
 * Holds two fixed item lambdas for a lazy list that draw the section headers for reassigned items
 * and for skipped items.
 */
package com.welsaza.tv.ui.settings.bulk

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object ComposableSingletonsBulkReassignPanel {
    val sectionHeaderItem: @Composable LazyItemScope.() -> Unit = {
        SectionHeader("Will be reassigned")
    }

    /**
     * Adds 8 dp of space above the skipped header to set it apart from the rows before it.
     */
    val skippedSectionHeaderItem: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(8.dp))
        SectionHeader("Will not be moved (no episode markers)")
    }
}
