/*
 * Enumerates the connection states: loading, a pairing URL, manual key entry, success or error.
 */
package com.welsaza.tv.ui.settings

sealed class ConnectRealdebridUiState {
    object Loading : ConnectRealdebridUiState()
    data class ShowQrCode(val pairingUrl: String) : ConnectRealdebridUiState()
    /**
     * By default, the key is empty, nothing is submitting and there is no error message.
     */
    data class ManualApiKey(
        val apiKey: String = "",
        val isSubmitting: Boolean = false,
        val error: String? = null
    ) : ConnectRealdebridUiState()
    object Success : ConnectRealdebridUiState()
    data class Error(val message: String) : ConnectRealdebridUiState()
}
