/*
 * States of a Trakt connect screen: loading, a user code with its verification link, success with
 * an optional username, expiry, or an error message.
 */
package com.welsaza.tv.ui.settings

sealed class ConnectTraktUiState {
    object Loading : ConnectTraktUiState()

    data class ShowQrCode(
        val userCode: String,
        val verificationUrl: String
    ) : ConnectTraktUiState()

    data class Success(val username: String?) : ConnectTraktUiState()

    object Expired : ConnectTraktUiState()

    data class Error(val message: String) : ConnectTraktUiState()
}
