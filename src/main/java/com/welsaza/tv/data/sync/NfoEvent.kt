package com.welsaza.tv.data.sync

/**
 * One NFO event.
 *
 * - [Found]: an NFO file was detected, with a content fingerprint.
 *
 * - [Removed]: there is no longer an NFO at this path.
 *
 * Both variants carry the full `(sourceInstanceId, path, pathLower,
 * filename)` tuple.
 */
sealed class NfoEvent {
    abstract val sourceInstanceId: String
    abstract val path: String
    abstract val pathLower: String
    abstract val filename: String

    data class Found(
        override val sourceInstanceId: String,
        override val path: String,
        override val pathLower: String,
        override val filename: String,
        val fingerprint: String,
    ) : NfoEvent()

    /**
     * Removed has no fingerprint, since there is no file content left to fingerprint.
     */
    data class Removed(
        override val sourceInstanceId: String,
        override val path: String,
        override val pathLower: String,
        override val filename: String,
    ) : NfoEvent()
}
