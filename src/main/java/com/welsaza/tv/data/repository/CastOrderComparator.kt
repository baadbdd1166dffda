package com.welsaza.tv.data.repository

import com.welsaza.tv.data.model.TmdbAggregateCastMember

/** Orders aggregate-credits cast by `order`; entries without an order go last. */
internal class CastOrderComparator : Comparator<TmdbAggregateCastMember> {
    /**
     * A missing order becomes Int.MAX_VALUE, so it ties with the largest real order.
     */
    override fun compare(a: TmdbAggregateCastMember, b: TmdbAggregateCastMember): Int =
        compareValues(a.order ?: Int.MAX_VALUE, b.order ?: Int.MAX_VALUE)
}
