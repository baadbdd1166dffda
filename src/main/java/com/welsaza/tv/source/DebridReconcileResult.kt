package com.welsaza.tv.source

/**
 * Result of reconciling a debrid source's library against its freshly discovered files.
 * At most one of the two counts is non-zero per call, depending on the caller's setting.
 */
data class DebridReconcileResult(
    /** Files flagged as unavailable. */
    val markedUnavailable: Int,
    /** Files removed from the library entirely instead. */
    val deleted: Int,
)
