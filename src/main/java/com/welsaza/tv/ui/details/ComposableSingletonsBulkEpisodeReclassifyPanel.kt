/*
 * Two fixed composable lambdas draw small, dimmed label rows inside a lazy list: one heads
 * episodes that will be split, the other heads episodes skipped because the filename lacks E##. As
 * top-level vals, each is one shared instance.
 */
package com.welsaza.tv.ui.details

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Top padding is only 4.dp here, so this header sits close to the rows above it.
 */
internal val bulkEpisodeWillBeSplitLabel: @Composable (LazyItemScope.() -> Unit) = {
    Text(
        "Will be split",
        modifier = Modifier.padding(top = 4.dp, bottom = 4.dp),
        color = Color.White.copy(alpha = 0.6f),
        style = MaterialTheme.typography.labelSmall
    )
}

/**
 * The 12.dp top padding, three times the split label's, sets this group apart from the rows before
 * it.
 */
internal val bulkEpisodeWillBeSkippedLabel: @Composable (LazyItemScope.() -> Unit) = {
    Text(
        "Will be skipped (no E## in filename)",
        modifier = Modifier.padding(top = 12.dp, bottom = 4.dp),
        color = Color.White.copy(alpha = 0.6f),
        style = MaterialTheme.typography.labelSmall
    )
}
