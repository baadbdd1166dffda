/*
 * Holds four optional image strings for one item, each null unless set.
 */
package com.welsaza.tv.source.smb

data class LocalAssets(
    val poster: String? = null,
    val backdrop: String? = null,
    val logo: String? = null,
    val thumb: String? = null
)
