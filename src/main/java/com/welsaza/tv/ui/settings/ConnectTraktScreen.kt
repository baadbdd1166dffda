/*
 * Shows the Trakt device-code connection flow on a TV screen. The route composable collects the
 * view model's UI state and switches between a message layout and a layout with a QR code and a
 * typed code. Success shows a toast and pops the back stack from a keyed effect, so those side
 * effects stay out of the plain composition. Both layouts start with the shared header. The QR
 * code encodes the verification URL with the user code appended, while the text column shows the
 * code split into groups of four.
 */
package com.welsaza.tv.ui.settings

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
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
import androidx.navigation.NavController
import com.welsaza.tv.R
import com.welsaza.tv.ui.components.ButtonPrimary
import com.github.alexzhirkevich.customqrgenerator.QrData
import com.github.alexzhirkevich.customqrgenerator.vector.QrCodeDrawable
import com.google.accompanist.drawablepainter.DrawablePainter

/**
 * The connect_trakt route: binds [ConnectTraktViewModel] and shows the code to enter while the
 * device flow polls, or the state the flow ended in. On success it returns to Settings.
 */
@Composable
fun ConnectTraktScreen(
    context: Context,
    navController: NavController,
    viewModel: ConnectTraktViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so state
    // changes made while the screen is in the background reach the UI on return.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Copying the delegated property into a local val lets the branches smart-cast to each
    // subtype, which a delegated property cannot do.
    when (val state = uiState) {
        ConnectTraktUiState.Loading -> ConnectTraktMessage("Requesting a code from Trakt…")
        is ConnectTraktUiState.ShowQrCode -> ConnectTraktScreen(state.userCode, state.verificationUrl)
        is ConnectTraktUiState.Success -> {
            // A null username gives "Connected to Trakt"; a username of "sam" gives "Connected to
            // Trakt as sam".
            ConnectTraktMessage("Connected to Trakt" + (state.username?.let { " as $it" } ?: ""))
            // Keyed on the Success state, so the toast and the pop run when this state enters
            // composition, not on every recomposition; they run again only if the key changes.
            LaunchedEffect(state) {
                Toast.makeText(context, "Trakt connected", Toast.LENGTH_SHORT).show()
                navController.popBackStack()
            }
        }
        // Expired and Error are the only branches that pass a retry callback, so only they show
        // the button; Loading and Success show plain text.
        ConnectTraktUiState.Expired ->
            ConnectTraktMessage("The code expired before it was entered.", onRetry = viewModel::retry)
        is ConnectTraktUiState.Error -> ConnectTraktMessage(state.message, onRetry = viewModel::retry)
    }
}

/**
 * Shared message layout: the header, then the message, then a retry button only when a callback is
 * supplied.
 */
@Composable
private fun ConnectTraktMessage(message: String, onRetry: (() -> Unit)? = null) {
    Column(
        modifier = Modifier.padding(32.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        TraktHeader()
        Spacer(Modifier.height(48.dp))
        Text(text = message, color = Color.White, style = MaterialTheme.typography.bodyLarge)
        if (onRetry != null) {
            Spacer(Modifier.height(24.dp))
            ButtonPrimary(onClick = onRetry, text = "Get a new code")
        }
    }
}

/**
 * Overload taking plain strings; Kotlin picks it over the route version by parameter types, so it
 * can be composed without a view model.
 */
@Composable
fun ConnectTraktScreen(userCode: String, verificationUrl: String) {
    // Plain string concatenation with no encoding: URL V and code ABCD1234 give
    // "V?user_code=ABCD1234".
    val authUrl = "$verificationUrl?user_code=$userCode"

    Column(
        modifier = Modifier.padding(32.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        TraktHeader()
        Spacer(Modifier.height(24.dp))

        // After the 16dp divider and two 64dp gaps, the two weight(1f) columns split the remaining
        // width equally.
        Row(
            modifier = Modifier.fillMaxHeight(),
            horizontalArrangement = Arrangement.spacedBy(64.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Styled QR card
            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .weight(1f),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                val qrData = QrData.Url(authUrl)

                // The drawable is cached across recompositions as long as the key compares equal,
                // so the QR code is not rebuilt each frame.
                val qrVector = remember(qrData) { QrCodeDrawable(qrData) }
                // A new painter wraps the cached drawable on every recomposition.
                val painter = DrawablePainter(qrVector)

                // Background comes before padding, so the 280dp box is white and the code draws
                // inside it with a 4dp white margin on each side, about 272dp across.
                androidx.compose.foundation.Image(
                    painter = painter,
                    contentDescription = "Scan to connect Trakt.tv",
                    modifier = Modifier
                        .size(280.dp)
                        .background(Color.White)
                        .padding(4.dp)
                )
            }

            // "X or Y" Section
            OrDividerVertical()

            // Instructions/Code Section
            Column(
                modifier = Modifier.fillMaxHeight().weight(1f),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = "Go to",
                    color = Color.LightGray,
                    style = MaterialTheme.typography.bodyMedium
                )
                Spacer(Modifier.height(4.dp))
                // This address is fixed text and is not read from verificationUrl, unlike the QR
                // code.
                Text(
                    text = "trakt.tv/activate",
                    color = Color.White,
                    style = MaterialTheme.typography.headlineLarge
                )

                Spacer(Modifier.height(16.dp))

                Text(
                    text = "and enter the code:",
                    color = Color.LightGray,
                    style = MaterialTheme.typography.bodyMedium
                )

                Spacer(Modifier.height(8.dp))
                // chunked(4) leaves any remainder as a short last group: "ABCDEFGHIJ" shows as
                // "ABCD EFGH IJ", and an empty code shows nothing.
                Text(
                    text = userCode.chunked(4).joinToString(" "), // e.g. "1234 5678"
                    color = Color.White,
                    style = MaterialTheme.typography.displayMedium,
                    modifier = Modifier.padding(top = 4.dp)
                )
            }
        }
    }
}

/**
 * Emits two rows with no wrapping container: the logo pair, then a caption. The caller's Column
 * stacks them.
 */
@Composable
private fun TraktHeader() {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(id = R.drawable.app_logo),
            contentDescription = "Welsaza Logo",
            modifier = Modifier
                .height(32.dp)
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
            painter = painterResource(id = R.drawable.trakt_logo),
            contentDescription = "Trakt.tv Logo",
            modifier = Modifier
                .height(32.dp)
        )
    }
    // Sibling of the logo row rather than a child, so it lands under it in the parent Column.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = "Connect your Trakt.tv account",
            color = Color.LightGray,
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.padding(top = 16.dp)
        )
    }
}

/**
 * Fixed 16dp wide column, centred vertically in the row's full height: a 64dp line, "or", then
 * another 64dp line.
 */
@Composable
private fun OrDividerVertical() {
    Column(
        modifier = Modifier
            .fillMaxHeight()
            .width(16.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Top Line
        Box(
            modifier = Modifier
                .height(64.dp)
                .width(1.dp)
                .background(Color.DarkGray)
        )

        Text(
            text = "or",
            color = Color.LightGray,
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.padding(vertical = 8.dp)
        )

        // Bottom Line
        Box(
            modifier = Modifier
                .height(64.dp)
                .width(1.dp)
                .background(Color.DarkGray)
        )
    }
}
