package com.welsaza.tv.data.db

/**
 * Enum with two constants, AUTO and USER, in that order.
 */
enum class TmdbIdSource {
    AUTO,
    USER
}
