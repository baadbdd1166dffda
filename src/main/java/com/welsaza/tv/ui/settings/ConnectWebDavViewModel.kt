package com.welsaza.tv.ui.settings

/**
 * At 15 characters, this tag fits the 23-character limit that older Android versions enforce for
 * log tags.
 */
private val TAG = "ConnectWebDavVM"
