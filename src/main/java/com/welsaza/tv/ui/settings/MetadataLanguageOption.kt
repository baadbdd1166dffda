package com.welsaza.tv.ui.settings

/**
 * A metadata language option; [code] may be null.
 */
data class MetadataLanguageOption(
    val code: String?,
    val label: String
)
