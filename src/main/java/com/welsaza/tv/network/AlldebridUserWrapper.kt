/*
 * Wraps a single AlldebridUser under the user key, with no default.
 */
package com.welsaza.tv.network

data class AlldebridUserWrapper(
    val user: AlldebridUser
)
