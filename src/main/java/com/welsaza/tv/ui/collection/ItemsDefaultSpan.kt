/*
 * Turns a grid index into the span of the item at that index by calling the span function with the
 * grid's span scope as its receiver.
 */
package com.welsaza.tv.ui.collection

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

import com.welsaza.tv.data.db.models.LogicalMediaItem

// Span lambda
internal class ItemsDefaultSpan(
    private val span: (LazyGridItemSpanScope.(LogicalMediaItem) -> GridItemSpan)?,
    private val items: List<LogicalMediaItem>
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {

    /**
     * @param index the index.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        // span!! throws NullPointerException when no span function was given.
        val item = scope.run { items[index].let { span!!(scope, it) } }
        return item
    }
}
