/*
 * Screen states for connecting Alldebrid: loading, QR pairing, success, error, or manual key
 * entry.
 */
package com.welsaza.tv.ui.settings

sealed class ConnectAlldebridUiState {
    object Loading : ConnectAlldebridUiState()
    data class ShowQrCode(val pairingUrl: String) : ConnectAlldebridUiState()
    object Success : ConnectAlldebridUiState()
    data class Error(val message: String) : ConnectAlldebridUiState()
    /**
     * The defaults describe an empty, idle form with no error shown.
     */
    data class ManualApiKey(val apiKey: String = "", val isSubmitting: Boolean = false, val error: String? = null) : ConnectAlldebridUiState()
}
