/*
 * Renders the Real-Debrid connect flow from the ViewModel's uiState. It shows QR pairing, a manual
 * token form, and a status view for Loading and Error. On Success it makes a single call to
 * leaveConnectScreen. Unlike the Premiumize screen it takes no reauth argument and has no folder
 * step, so every Success leaves the screen.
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
 * Route connect_realdebrid?reauth={reauth}: the ViewModel reads reauth from the route and pairs by
 * QR code or takes a typed API key; once connected the screen is left.
 */
@Composable
fun ConnectRealDebridScreen(
    navController: NavController,
    viewModel: ConnectRealdebridViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsState()
    when (val s = state) {
        is ConnectRealdebridUiState.ShowQrCode -> DebridQrCodeView(
            logo = R.drawable.realdebrid_logo,
            serviceName = "Real-Debrid",
            pairingUrl = s.pairingUrl,
            onEnterApiKey = viewModel::showManualEntry,
        )
        is ConnectRealdebridUiState.ManualApiKey -> {
            // Keyed on s, so a new ManualApiKey state replaces any typed text with that state's
            // apiKey.
            var apiKey by remember(s) { mutableStateOf(s.apiKey) }
            DebridApiKeyView(
                logo = R.drawable.realdebrid_logo,
                serviceName = "Real-Debrid",
                hint = "Go to real-debrid.com/apitoken and copy your API token",
                apiKey = apiKey,
                onApiKeyChange = { apiKey = it },
                onSubmit = { viewModel.submitApiKey(apiKey) },
                onCancel = viewModel::showQrCode,
                errorMessage = s.error,
                isConnecting = s.isSubmitting,
            )
        }
        // Runs once while Success stays composed, so leaving is not repeated on recomposition.
        ConnectRealdebridUiState.Success -> LaunchedEffect(Unit) { leaveConnectScreen(navController) }
        is ConnectRealdebridUiState.Error -> ConnectStatusView(s.message, viewModel::showQrCode)
        // No message, and the action is a no-op while loading.
        ConnectRealdebridUiState.Loading -> ConnectStatusView(null) {}
    }
}
