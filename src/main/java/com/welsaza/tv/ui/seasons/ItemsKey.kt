package com.welsaza.tv.ui.seasons

class ItemsKey(private val key: Function1<Any?, Any>, private val items: List<Any?>) : Function1<Int?, Any?> {
    /**
     * The index must be non-null and within items, otherwise this throws.
     */
    override fun invoke(p1: Int?): Any = key.invoke(items.get(p1!!))
}
