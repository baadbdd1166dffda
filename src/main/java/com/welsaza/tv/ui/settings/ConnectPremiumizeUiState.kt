/*
 * Enumerates the connection states: loading, a pairing URL, manual key entry, success or error.
 */
package com.welsaza.tv.ui.settings

sealed class ConnectPremiumizeUiState {
    object Loading : ConnectPremiumizeUiState()
    data class ShowQrCode(val pairingUrl: String) : ConnectPremiumizeUiState()
    /**
     * By default, the key is empty, nothing is submitting and there is no error message.
     */
    data class ManualApiKey(
        val apiKey: String = "",
        val isSubmitting: Boolean = false,
        val error: String? = null
    ) : ConnectPremiumizeUiState()
    object Success : ConnectPremiumizeUiState()
    data class Error(val message: String) : ConnectPremiumizeUiState()
}
