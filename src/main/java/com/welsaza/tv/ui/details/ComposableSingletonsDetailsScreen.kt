/*
 * Fixed title and message lambdas for a hide prompt and a delete prompt, shaped as parameterless
 * composable slots and kept as shared top-level instances.
 */
package com.welsaza.tv.ui.details

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val detailsScreenHideItemTitle: @Composable (() -> Unit) = {
    Text("Hide item?")
}

internal val detailsScreenHideItemMessage: @Composable (() -> Unit) = {
    Text("Are you sure you want to hide this item from your library?")
}

internal val detailsScreenDeleteItemTitle: @Composable (() -> Unit) = {
    Text("Delete item?")
}

/**
 * Each literal but the last ends in a space, so the joined message keeps one space at every join.
 */
internal val detailsScreenDeleteItemMessage: @Composable (() -> Unit) = {
    Text(
        "This permanently removes the item from the database, including its watch history " +
            "and any custom metadata. If the source still has the file, it will reappear on " +
            "the next sync."
    )
}
