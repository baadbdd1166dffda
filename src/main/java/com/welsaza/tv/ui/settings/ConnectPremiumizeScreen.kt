/*
 * Renders the Premiumize connect flow from the ViewModel's uiState. It shows a QR pairing view, a
 * manual API key form, and a status view for Loading and Error. On Success it performs a single
 * navigation. The form keeps its text locally, seeded from the state, and sends it through
 * submitApiKey. Cancel, and the action shown after an error, both return to the QR view, and
 * reauth only changes where Success leads.
 */
package com.welsaza.tv.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.welsaza.tv.R

/**
 * Route connect_premiumize?reauth={reauth}: pairs by QR code or takes the customer API key. A
 * first connect goes on to the folder choice (none chosen means a flat scan of every item); a
 * reconnect returns to where it was opened.
 */
@Composable
fun ConnectPremiumizeScreen(
    navController: NavController,
    reauth: Boolean = false,
    viewModel: ConnectPremiumizeViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsState()
    when (val s = state) {
        is ConnectPremiumizeUiState.ShowQrCode -> DebridQrCodeView(
            logo = R.drawable.premiumize_logo,
            serviceName = "Premiumize",
            pairingUrl = s.pairingUrl,
            onEnterApiKey = viewModel::showManualEntry,
        )
        is ConnectPremiumizeUiState.ManualApiKey -> {
            // Keyed on s, so each new ManualApiKey state, such as one carrying an error, resets
            // the field to that state's apiKey. Typing changes only this local value until Submit.
            var apiKey by remember(s) { mutableStateOf(s.apiKey) }
            DebridApiKeyView(
                logo = R.drawable.premiumize_logo,
                serviceName = "Premiumize",
                hint = "Go to premiumize.me/account and copy your API key",
                apiKey = apiKey,
                onApiKeyChange = { apiKey = it },
                onSubmit = { viewModel.submitApiKey(apiKey) },
                onCancel = viewModel::showQrCode,
                errorMessage = s.error,
                isConnecting = s.isSubmitting,
            )
        }
        // LaunchedEffect(Unit) navigates once while Success stays composed, rather than on every
        // recomposition.
        ConnectPremiumizeUiState.Success -> LaunchedEffect(Unit) {
            if (reauth) {
                leaveConnectScreen(navController)
            } else {
                // popUpTo with inclusive removes this connect route too, so Back from the folder
                // screen does not land on pairing again. The string must match the registered
                // route pattern exactly.
                navController.navigate("select_premiumize_folders") {
                    popUpTo("connect_premiumize?reauth={reauth}") { inclusive = true }
                }
            }
        }
        is ConnectPremiumizeUiState.Error -> ConnectStatusView(s.message, viewModel::showQrCode)
        // Loading reuses the status view with no message and an action that does nothing.
        ConnectPremiumizeUiState.Loading -> ConnectStatusView(null) {}
    }
}
