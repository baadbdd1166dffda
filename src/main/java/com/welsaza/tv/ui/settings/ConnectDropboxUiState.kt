/*
 * Dropbox pairing screen state, whose defaults describe an idle, unconnected screen with no code
 * or error.
 */
package com.welsaza.tv.ui.settings

data class ConnectDropboxUiState(
    val pairingCode: String? = null,
    val pairingUrl: String? = null,
    val isLoading: Boolean = false,
    val isConnected: Boolean = false,
    val error: String? = null
)
