package com.welsaza.tv.ui.settings

/**
 * File-private, so same-named constants in other files of this package do not clash.
 */
private const val TAG = "ConnectTorboxVM"
