/*
 * Declares a file-private log tag for the local network connection view model.
 */
package com.welsaza.tv.ui.settings

private const val TAG = "ConnectLocalNetworkVM"
