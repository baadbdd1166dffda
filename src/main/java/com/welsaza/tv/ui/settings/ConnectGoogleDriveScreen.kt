/*
 * Renders the Google Drive connect screen from the view model's UI state, which is a QR pairing
 * view, a success message or an error message. While pairing, the QR code encodes the pairing URL,
 * and the session id is shown as the code to type. On success the screen also runs a one-time
 * navigation: a reauth entry pops back, and a first connection replaces this screen with the
 * folder picker. An error shows a retry button that restarts the view model and takes focus at
 * once. Each layout begins with the same private header.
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
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.github.alexzhirkevich.customqrgenerator.QrData
import com.github.alexzhirkevich.customqrgenerator.vector.QrCodeDrawable
import com.google.accompanist.drawablepainter.DrawablePainter
import com.welsaza.tv.R
import androidx.navigation.NavHostController
import com.welsaza.tv.ui.components.ButtonPrimary

/**
 * The connect_google_drive route: shows the pairing QR code and code while
 * [ConnectGoogleDriveViewModel] polls. A first connection goes on to select_google_drive_folders;
 * a re-authentication (reauth=true) returns to where it came from.
 */
@Composable
fun ConnectGoogleDriveScreen(
    navController: NavHostController,
    viewModel: ConnectGoogleDriveViewModel = hiltViewModel(),
) {
    // The state is collected only while the lifecycle is at least started, and binding it to state
    // in the when lets each branch smart cast to its own type.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    when (val state = uiState) {
        is ConnectGoogleDriveUiState.ShowQrCode -> GoogleDrivePairing(state.pairingUrl, state.sessionId)
        // The success message is composed in the same pass that starts the navigation effect, so
        // it is what shows until the navigation lands.
        ConnectGoogleDriveUiState.Success -> {
            GoogleDriveMessage("Connected to Google Drive")
            // Success carries no data and is matched as a single value, so the effect keyed on it
            // starts once on entering this branch and is not restarted by recompositions while the
            // state stays Success.
            LaunchedEffect(state) {
                // The flag comes from the current entry's arguments. A missing key reads as false,
                // and a missing entry or bundle gives null, which the == true check also treats as
                // a first connection.
                val reauth = navController.currentBackStackEntry?.arguments?.getBoolean("reauth") == true
                if (reauth) {
                    // A reauth only refreshes the credentials, so it returns to the screen that
                    // asked for it instead of opening the folder picker.
                    navController.popBackStack()
                } else {
                    // The popUpTo route must match this screen's route template exactly, reauth
                    // placeholder included, for the pairing entry to be found and removed from
                    // under the picker.
                    navController.navigate("select_google_drive_folders") {
                        // Back from the folder picker skips the finished pairing.
                        popUpTo("connect_google_drive?reauth={reauth}") { inclusive = true }
                    }
                }
            }
        }
        is ConnectGoogleDriveUiState.Error -> GoogleDriveMessage(state.message, onRetry = viewModel::restart)
    }
}

@Composable
private fun GoogleDriveMessage(message: String, onRetry: (() -> Unit)? = null) {
    Column(
        modifier = Modifier.padding(32.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        GoogleDriveHeader()
        Spacer(Modifier.height(48.dp))
        Text(text = message, color = Color.White, style = MaterialTheme.typography.bodyLarge)
        // Only the error branch passes onRetry, so the success message shows no button.
        if (onRetry != null) {
            Spacer(Modifier.height(24.dp))
            // The view's only control takes the focus as it shows, so Center retries at once.
            val retryFocus = remember { FocusRequester() }
            ButtonPrimary(onClick = onRetry, text = "Try again", focusRequester = retryFocus)
            // The request runs in an effect, after composition has attached the requester to the
            // button. Keyed on Unit, it fires once each time the button enters composition.
            LaunchedEffect(Unit) { retryFocus.requestFocus() }
        }
    }
}

@Composable
private fun GoogleDrivePairing(pairingUrl: String, code: String) {
    Column(
        modifier = Modifier.padding(32.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        GoogleDriveHeader()
        Spacer(Modifier.height(24.dp))
        // The QR column and the text column each take half the width, with 64 dp between them.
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
                // Remembered per QR data, the drawable survives recompositions and is rebuilt only
                // when the key changes.
                val qrDrawable = remember(qrData) { QrCodeDrawable(qrData) }
                Image(
                    painter = DrawablePainter(qrDrawable),
                    contentDescription = "Scan to connect Google Drive",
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
                Text(text = "tvapp.example/pair/google-drive", color = Color.White, style = MaterialTheme.typography.headlineLarge)
                Spacer(Modifier.height(16.dp))
                Text(text = "and use the code:", color = Color.LightGray, style = MaterialTheme.typography.bodyMedium)
                Spacer(Modifier.height(8.dp))
                // The session id serves as the code to type and is shown whole in groups of 4, so
                // ABCD1234 reads as ABCD 1234.
                Text(
                    text = code.chunked(4).joinToString(" "),
                    color = Color.White,
                    style = MaterialTheme.typography.displayMedium,
                    modifier = Modifier.padding(top = 4.dp)
                )
            }
        }
    }
}

@Composable
private fun GoogleDriveHeader() {
    // Both the message and pairing layouts call this first, so the logos and caption sit at the
    // same place whichever state shows.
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
            painter = painterResource(id = R.drawable.google_drive_logo),
            contentDescription = "Google Drive Logo",
            modifier = Modifier.height(32.dp)
        )
    }
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center
    ) {
        Text(
            text = "Connect your Google Drive account",
            color = Color.LightGray,
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.padding(top = 16.dp)
        )
    }
}
