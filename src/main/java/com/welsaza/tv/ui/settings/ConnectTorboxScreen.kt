/*
 * Renders the screens for linking a TorBox account on a TV-style layout. The route-level
 * ConnectTorboxScreen collects ConnectTorboxViewModel.uiState and shows one view per state.
 * ShowQrCode gets the QR pairing view. ManualApiKey gets the API-key entry view. Error and Loading
 * get ConnectStatusView, and Success runs leaveConnectScreen. The two public views are stateless:
 * they draw what they are given and report clicks and edits through callbacks. In manual entry,
 * keystrokes live in local Compose state and reach the view model only on submit. TorboxHeader and
 * OrDivider are private layout pieces shared by the views.
 */
package com.welsaza.tv.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welsaza.tv.R
import com.welsaza.tv.ui.components.ButtonPrimary
import com.welsaza.tv.ui.components.ButtonSecondary
import com.welsaza.tv.ui.theme.slate700
import com.github.alexzhirkevich.customqrgenerator.QrData
import com.github.alexzhirkevich.customqrgenerator.vector.QrCodeDrawable
import com.google.accompanist.drawablepainter.DrawablePainter
import kotlin.text.chunked
import kotlin.text.substringAfter
import kotlin.text.take

/**
 * Initial pairing screen — shows QR code and manual-key fallback button.
 */
@Composable
fun ConnectTorboxScreen(
    pairingUrl: String,
    onEnterApiKey: () -> Unit,
) {
    Column(
        modifier = Modifier
            .padding(32.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        TorboxHeader()
        Spacer(Modifier.height(24.dp))
        // fillMaxHeight plus weight(1f) makes this Row take all the height left in the outer
        // Column after the header. That keeps the manual-key button Row at the bottom of the
        // screen.
        Row(
            modifier = Modifier.fillMaxHeight().weight(1f),
            horizontalArrangement = Arrangement.spacedBy(64.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Left side: QR code
            Column(
                modifier = Modifier.fillMaxHeight().weight(1f),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                val qrCode = QrData.Url(pairingUrl)
                // The drawable is rebuilt only when the remember key changes, not on every
                // recomposition, so the QR matrix isn't regenerated for unrelated state changes.
                val qrCodeDrawable = remember(qrCode) { QrCodeDrawable(qrCode) }
                val qrCodePainter = DrawablePainter(qrCodeDrawable)
                // The white background with 4dp inner padding puts a light margin around the code.
                // Without it, the code would sit against the dark screen this white-on-dark text
                // implies.
                Image(
                    painter = qrCodePainter,
                    contentDescription = "Scan to connect TorBox",
                    modifier = Modifier
                        .size(280.dp)
                        .background(Color.White)
                        .padding(4.dp)
                )
            }

            // "or" divider
            OrDivider()

            // Right side: Pairing URL and short code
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
                // This address is a fixed string and does not come from pairingUrl. Only the short
                // code below is derived from the URL.
                Text(
                    text = "pairing.example/pair/torbox",
                    color = Color.White,
                    style = MaterialTheme.typography.headlineLarge
                )
                Spacer(Modifier.height(16.dp))
                Text(
                    text = "and use the code:",
                    color = Color.LightGray,
                    style = MaterialTheme.typography.bodyMedium
                )
                Spacer(Modifier.height(8.dp))
                // Show a portion of the session_id as a short code
                val shortCode = pairingUrl.substringAfter("session_id=").take(8)
                // chunked(4) splits the code into groups of four joined by spaces, so "abcd1234"
                // displays as "abcd 1234". A 6-character code would display as "abcd 12".
                Text(
                    text = shortCode.chunked(4).joinToString(" "),
                    modifier = Modifier.padding(top = 4.dp),
                    color = Color.White,
                    style = MaterialTheme.typography.displayMedium
                )
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center
        ) {
            // At the route level, this callback is viewModel.showManualEntry, which moves the
            // state to ManualApiKey.
            ButtonSecondary(
                text = "Enter API key manually",
                onClick = onEnterApiKey
            )
        }
    }
}

/**
 * API key entry screen for entering the key manually.
 */
@Composable
fun ConnectTorboxApiKeyScreen(
    apiKey: String,
    onApiKeyChange: (String) -> Unit,
    onSubmit: () -> Unit,
    onCancel: () -> Unit,
    errorMessage: String?,
    isConnecting: Boolean,
) {
    // The caller owns the key text. Each edit is only reported through onApiKeyChange, and the
    // field shows whatever apiKey is passed back in.
    Column(
        modifier = Modifier.padding(32.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Header
        TorboxHeader()

        Spacer(Modifier.height(48.dp))

        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "Go to torbox.app/settings and copy your API key",
                color = Color.LightGray,
                style = MaterialTheme.typography.bodyMedium
            )

            Spacer(Modifier.height(24.dp))

            // API key field — enter/done triggers submit
            var isFocused by remember { mutableStateOf(false) }
            // The border turns white only while the text field inside has focus. It is the only
            // visible focus cue on this pill, which matters when navigating with a D-pad.
            Box(
                modifier = Modifier
                    .fillMaxWidth(0.5f)
                    .background(slate700, RoundedCornerShape(48.dp))
                    .border(
                        width = 2.dp,
                        color = if (isFocused) Color.White else Color.Transparent,
                        shape = RoundedCornerShape(48.dp)
                    )
                    .padding(horizontal = 24.dp, vertical = 12.dp),
                contentAlignment = Alignment.CenterStart
            ) {
                // singleLine with ImeAction.Done makes the keyboard's action key run onDone.
                // onDone submits only when the key has a non-whitespace character, the same test
                // the Connect button uses.
                BasicTextField(
                    value = apiKey,
                    onValueChange = onApiKeyChange,
                    modifier = Modifier
                        .fillMaxWidth()
                        .onFocusChanged { isFocused = it.isFocused },
                    textStyle = TextStyle(
                        color = Color.White,
                        fontSize = 18.sp,
                    ),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = {
                        if (apiKey.isNotBlank()) onSubmit()
                    }),
                    singleLine = true,
                    cursorBrush = SolidColor(Color.White),
                    decorationBox = { innerTextField ->
                        if (apiKey.isEmpty()) {
                            // The placeholder is drawn only while apiKey is empty. innerTextField
                            // is always called after it, so the editable text and cursor still
                            // render over the placeholder.
                            Text(
                                text = "Paste your API key here",
                                style = TextStyle(
                                    color = Color.White.copy(alpha = 0.4f),
                                    fontSize = 18.sp
                                )
                            )
                        }
                        innerTextField()
                    }
                )
            }
            // The spacer and message are added only when errorMessage is non-null. The button row
            // therefore shifts down when an error appears.
            if (errorMessage != null) {
                Spacer(Modifier.height(8.dp))
                Text(
                    text = errorMessage,
                    color = Color(0xFFEF4444),
                    style = MaterialTheme.typography.bodySmall
                )
            }

            Spacer(Modifier.height(24.dp))

            Row(
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top
            ) {
                ButtonSecondary(text = "Cancel", onClick = onCancel)
                // The button is disabled when the key is blank, including whitespace-only, or
                // while a submission is in flight. That stops repeated clicks from sending
                // duplicate submits. The label switches to "Connecting..." during that time.
                ButtonPrimary(
                    text = if (isConnecting) "Connecting..." else "Connect",
                    onClick = onSubmit,
                    enabled = apiKey.isNotBlank() && !isConnecting
                )
            }
        }
    }
}

/**
 * Emits two Rows with no wrapping container: the logos with a swap icon, then the subtitle. They
 * stack because both call sites place this inside a Column.
 */
@Composable
private fun TorboxHeader() {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(R.drawable.app_logo),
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
            painter = painterResource(R.drawable.torbox_logo),
            contentDescription = "TorBox Logo",
            modifier = Modifier.height(32.dp)
        )
    }
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = "Connect your TorBox account",
            modifier = Modifier.padding(top = 16.dp),
            color = Color.LightGray,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

/**
 * A fixed 16dp-wide column that fills the parent Row's height. With vertical centering, the two
 * 64dp lines and the "or" label sit mid-height between the QR code and the pairing text.
 */
@Composable
private fun OrDivider() {
    Column(
        modifier = Modifier
            .fillMaxHeight()
            .width(16.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier
                .height(64.dp)
                .width(1.dp)
                .background(Color.DarkGray)
        )
        Text(
            text = "or",
            modifier = Modifier.padding(vertical = 8.dp),
            color = Color.LightGray,
            style = MaterialTheme.typography.bodySmall
        )
        Box(
            modifier = Modifier
                .height(64.dp)
                .width(1.dp)
                .background(Color.DarkGray)
        )
    }
}

/**
 * Route connect_torbox?reauth={reauth}: binds [ConnectTorboxViewModel] (which reads reauth from the route) to
 * the QR and API-key views above; once connected the screen is left.
 */
@Composable
fun ConnectTorboxScreen(
    navController: NavController,
    viewModel: ConnectTorboxViewModel = hiltViewModel(),
) {
    // collectAsState recomposes this screen whenever the view model emits a new uiState. The when
    // below then swaps the whole view.
    val state by viewModel.uiState.collectAsState()
    when (val s = state) {
        is ConnectTorboxUiState.ShowQrCode -> ConnectTorboxScreen(pairingUrl = s.pairingUrl, onEnterApiKey = viewModel::showManualEntry)
        is ConnectTorboxUiState.ManualApiKey -> {
            // The local text is keyed on the state object s. When the view model emits a different
            // ManualApiKey, for example with an error or a changed isSubmitting flag, the field
            // resets to s.apiKey. Until then, typing stays local and is sent only through
            // submitApiKey.
            var apiKey by remember(s) { mutableStateOf(s.apiKey) }
            ConnectTorboxApiKeyScreen(
                apiKey = apiKey,
                onApiKeyChange = { apiKey = it },
                onSubmit = { viewModel.submitApiKey(apiKey) },
                onCancel = viewModel::showQrCode,
                errorMessage = s.error,
                isConnecting = s.isSubmitting,
            )
        }
        // LaunchedEffect(Unit) calls leaveConnectScreen once when Success enters composition. It
        // does not call it again on each recomposition while the state stays Success.
        ConnectTorboxUiState.Success -> LaunchedEffect(Unit) { leaveConnectScreen(navController) }
        is ConnectTorboxUiState.Error -> ConnectStatusView(s.message, viewModel::showQrCode)
        // Loading reuses the status view with no message and a no-op callback. Error passes its
        // message and showQrCode, which returns to the QR view.
        ConnectTorboxUiState.Loading -> ConnectStatusView(null) {}
    }
}
