package com.welsaza.tv.data.db.entities

/**
 * Airing status of a TV show.
 */
enum class ShowStatus { RETURNING, ENDED, CANCELED, UNKNOWN }
