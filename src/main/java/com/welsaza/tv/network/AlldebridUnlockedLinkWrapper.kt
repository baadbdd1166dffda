/*
 * Describes an unlocked link; streaming elements are typed Any, so each needs a type check before
 * use.
 */
package com.welsaza.tv.network

data class AlldebridUnlockedLinkWrapper(
    val link: String? = null,
    val filename: String? = null,
    val host: String? = null,
    val streaming: List<Any>? = null,
    val paws: Boolean? = null,
    val filesize: Long? = null
)
