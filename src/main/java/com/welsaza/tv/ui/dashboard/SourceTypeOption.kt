package com.welsaza.tv.ui.dashboard

import com.welsaza.tv.data.db.entities.SourceType

/**
 * Represents a source type option
 * @param name Display name
 * @param description Subtitle/description
 * @param logoRes Icon resource to display
 * @param route Navigation route
 * @param sourceTypes Set of SourceType values this option covers
 */
data class SourceTypeOption(
    val name: String,
    val description: String,
    val logoRes: Int,
    val route: String,
    val sourceTypes: Set<SourceType>
)
