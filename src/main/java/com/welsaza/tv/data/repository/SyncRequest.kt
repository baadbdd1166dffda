package com.welsaza.tv.data.repository

/**
 * A pending sync request, encoded as a single string so the source id and its [force] and
 * [resetOverrides] flags are persisted together.
 */
data class SyncRequest(
    val sourceInstanceId: String?,
    val force: Boolean = false,
    val resetOverrides: Boolean = false
) {
    /**
     * Example: SyncRequest(null, force = true) encodes as "__full_sweep__|@|1|@|0", which decodes
     * back to a null id with force set.
     */
    fun encode(): String =
        listOf(sourceInstanceId ?: FULL_SWEEP_TOKEN, if (force) "1" else "0", if (resetOverrides) "1" else "0")
            .joinToString(FIELD_SEP)

    companion object {
        private const val FIELD_SEP = "|@|"

        /**
         * A null source id is stored as [FULL_SWEEP_TOKEN] and stands for a full sweep of all
         * sources; an empty id decodes the same way. Flags that are absent decode as false.
         */
        fun decode(encoded: String): SyncRequest {
            val parts = encoded.split(FIELD_SEP)
            val key = parts.getOrNull(0)?.takeIf { it.isNotEmpty() && it != FULL_SWEEP_TOKEN }
            // Any value other than exactly "1" decodes as false, as does a missing field.
            val force = parts.getOrNull(1) == "1"
            val resetOverrides = parts.getOrNull(2) == "1"
            return SyncRequest(key, force = force, resetOverrides = resetOverrides)
        }

        private const val FULL_SWEEP_TOKEN = "__full_sweep__"
    }
}
