/*
 * Carries user settings, which here hold only the user's profile.
 */
package com.welsaza.tv.network

data class TraktUserSettings(
    val user: TraktUser
)
