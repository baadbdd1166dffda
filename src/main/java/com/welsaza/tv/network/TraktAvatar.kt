/*
 * Avatar holder with a single nullable field, full.
 */
package com.welsaza.tv.network

data class TraktAvatar(
    val full: String? = null,
)
