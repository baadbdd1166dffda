package com.welsaza.tv.ui.settings

/**
 * Sealed, so every exhaustive when over this state must cover all five cases or add an else
 * branch.
 */
sealed class ConnectTorboxUiState {
    object Loading : ConnectTorboxUiState()

    /** Pairing is in progress; [pairingUrl] is the link the QR code is rendered from. */
    data class ShowQrCode(val pairingUrl: String) : ConnectTorboxUiState()

    object Success : ConnectTorboxUiState()

    data class Error(val message: String) : ConnectTorboxUiState()

    /** Manual API-key entry, with its submit progress and an optional error message. */
    data class ManualApiKey(
        val apiKey: String = "",
        val isSubmitting: Boolean = false,
        val error: String? = null
    ) : ConnectTorboxUiState()
}
