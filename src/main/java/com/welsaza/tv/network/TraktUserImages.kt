/*
 * Wraps a user's avatar image, which defaults to null when not given.
 */
package com.welsaza.tv.network

data class TraktUserImages(
    val avatar: TraktAvatar? = null
)
