package com.welsaza.tv.data.db.entities

/**
 * Coarse resolution bucket.
 */
enum class ResolutionClass { SD, P360, P480, HD, FHD, UHD }
