/*
 * The Google Drive connect screen is in one of three states: a QR pairing link with its session
 * id, success, or an error message.
 */
package com.welsaza.tv.ui.settings

sealed class ConnectGoogleDriveUiState {
    data class ShowQrCode(val pairingUrl: String, val sessionId: String) : ConnectGoogleDriveUiState()
    object Success : ConnectGoogleDriveUiState()
    data class Error(val message: String) : ConnectGoogleDriveUiState()
}
