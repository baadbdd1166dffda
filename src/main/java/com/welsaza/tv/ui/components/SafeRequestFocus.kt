package com.welsaza.tv.ui.components

import androidx.compose.ui.focus.FocusRequester

/**
 * Requests focus, returning false instead of throwing when the requester is not attached to a
 * composed node yet.
 */
fun FocusRequester.safeRequestFocus(): Boolean = try {
    requestFocus()
    true
} catch (e: IllegalStateException) {
    false
}
