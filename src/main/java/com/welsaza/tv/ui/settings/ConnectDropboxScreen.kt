/*
 * Drives the Dropbox connect screen from the view model's UI state. Entering the screen starts a
 * pairing session, and each new state picks one of two layouts. A plain message layout covers the
 * error, connected and starting states. The pairing layout shows a QR code for the pairing URL
 * beside the code to type, plus a button for browser sign-in. Both layouts open with the same
 * private header of app logo, swap icon and Dropbox logo.
 */
package com.welsaza.tv.ui.settings

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.github.alexzhirkevich.customqrgenerator.QrData
import com.github.alexzhirkevich.customqrgenerator.vector.QrCodeDrawable
import com.google.accompanist.drawablepainter.DrawablePainter
import com.welsaza.tv.R
import com.welsaza.tv.ui.components.ButtonPrimary
import androidx.navigation.NavHostController

/**
 * The connect_dropbox route: starts the pairing session and shows its QR code and code while
 * [ConnectDropboxViewModel] polls. The route (AppNav) moves on to select_folders on the view
 * model's navigateNext, through AppNavConnectDropboxCollector. The alternative entry signs in in
 * the browser ([onSignInWithBrowser]); its redirect comes back to MainActivity.
 */
@Composable
fun ConnectDropboxScreen(
    navController: NavHostController,
    viewModel: ConnectDropboxViewModel = hiltViewModel(),
    onSignInWithBrowser: () -> Unit = {},
) {
    // Collection runs only while the screen's lifecycle is at least started, so polling results
    // recompose the screen only while it is visible.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Keyed on the view model, startPairing runs once when the screen enters composition and is
    // not called again on recompositions. It runs again only if the screen leaves and re-enters
    // composition or gets a different view model.
    LaunchedEffect(viewModel) { viewModel.startPairing() }

    // Local copies of the two nullable fields let the smart cast in the when pass them as
    // non-null, which the delegated uiState property does not allow.
    val url = uiState.pairingUrl
    val code = uiState.pairingCode
    // Branch order sets priority: an error wins even if a code exists, and connected comes next.
    // The pairing view needs both URL and code. Anything else, including a state with only one of
    // them, shows the starting message.
    when {
        uiState.error != null -> DropboxMessage(uiState.error!!)
        uiState.isConnected -> DropboxMessage("Connected to Dropbox")
        url != null && code != null -> DropboxPairing(url, code, onSignInWithBrowser)
        else -> DropboxMessage("Starting pairing…")
    }
}

@Composable
private fun DropboxMessage(message: String) {
    Column(
        modifier = Modifier.padding(32.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        DropboxHeader()
        Spacer(Modifier.height(48.dp))
        Text(text = message, color = Color.White, style = MaterialTheme.typography.bodyLarge)
    }
}

@Composable
private fun DropboxPairing(pairingUrl: String, code: String, onSignInWithBrowser: () -> Unit) {
    Column(
        modifier = Modifier.padding(32.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        DropboxHeader()
        Spacer(Modifier.height(24.dp))
        // Two columns of equal weight split the width in half with 64 dp between them, and each
        // centres its content vertically in the full height.
        Row(
            modifier = Modifier.fillMaxHeight(),
            horizontalArrangement = Arrangement.spacedBy(64.dp),
            verticalAlignment = Alignment.Top
        ) {
            Column(
                modifier = Modifier.fillMaxHeight().weight(1f),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                val qrData = QrData.Url(pairingUrl)
                // The drawable is remembered per QR data, so recompositions from polling updates
                // reuse it, and a new one is built only when the key changes.
                val qrDrawable = remember(qrData) { QrCodeDrawable(qrData) }
                Image(
                    painter = DrawablePainter(qrDrawable),
                    contentDescription = "Scan to connect Dropbox",
                    modifier = Modifier
                        .size(280.dp)
                        .background(Color.White)
                        .padding(4.dp)
                )
            }
            Column(
                modifier = Modifier.fillMaxHeight().weight(1f),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(text = "Go to", color = Color.LightGray, style = MaterialTheme.typography.bodyMedium)
                Spacer(Modifier.height(4.dp))
                Text(text = "pairing-host.example/pair/dropbox", color = Color.White, style = MaterialTheme.typography.headlineLarge)
                Spacer(Modifier.height(16.dp))
                Text(text = "and use the code:", color = Color.LightGray, style = MaterialTheme.typography.bodyMedium)
                Spacer(Modifier.height(8.dp))
                // Groups the code in blocks of 4 for reading: ABCDEFGH shows as ABCD EFGH, and a
                // 10-character code ends with a short group of 2.
                Text(
                    text = code.chunked(4).joinToString(" "),
                    color = Color.White,
                    style = MaterialTheme.typography.displayMedium,
                    modifier = Modifier.padding(top = 4.dp)
                )
                Spacer(Modifier.height(24.dp))
                // This is the layout's only control, and it hands control to the caller's browser
                // sign-in callback, which defaults to doing nothing.
                ButtonPrimary(onClick = onSignInWithBrowser, text = "Sign in with a browser instead")
            }
        }
    }
}

@Composable
private fun DropboxHeader() {
    // The header is two rows emitted into the caller's column, and both layouts call it first so
    // their tops line up.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(id = R.drawable.app_logo),
            contentDescription = "Welsaza Logo",
            modifier = Modifier.height(32.dp)
        )
        Icon(
            imageVector = Icons.Default.SwapHoriz,
            contentDescription = "Connecting",
            modifier = Modifier
                .padding(horizontal = 24.dp)
                .size(32.dp),
            tint = Color.LightGray
        )
        Image(
            painter = painterResource(id = R.drawable.dropbox_logo),
            contentDescription = "Dropbox Logo",
            modifier = Modifier.height(32.dp)
        )
    }
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center
    ) {
        Text(
            text = "Connect your Dropbox account",
            color = Color.LightGray,
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.padding(top = 16.dp)
        )
    }
}
