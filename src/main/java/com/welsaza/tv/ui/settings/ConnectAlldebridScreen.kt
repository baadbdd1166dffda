/*
 * Builds the Compose UI for linking an AllDebrid account: a QR pairing view, a manual API key
 * entry view, and a route-level composable that picks between them from the view model's state.
 * The two views share a logo header. They hold no state of their own beyond field focus and hand
 * every user action back through callbacks. The route composable keeps the typed key in local
 * state seeded from the ManualApiKey state and passes it to submitApiKey. On Success it navigates
 * away once through a launched effect.
 */
package com.welsaza.tv.ui.settings

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import com.welsaza.tv.ui.theme.Slate700
import com.github.alexzhirkevich.customqrgenerator.QrData
import com.github.alexzhirkevich.customqrgenerator.vector.QrCodeDrawable
import com.google.accompanist.drawablepainter.DrawablePainter

/**
 * Stateless pairing view: the QR code and the typed pairing code both come from pairingUrl, so
 * they always describe the same session. The only action it exposes is switching to manual key
 * entry through onEnterApiKey.
 */
@Composable
fun ConnectAlldebridScreen(
    pairingUrl: String,
    onEnterApiKey: () -> Unit,
) {
    Column(modifier = Modifier.padding(32.dp)) {
        AlldebridHeader()

        Spacer(modifier = Modifier.height(24.dp))

        // weight(1f) lets this row take whatever height is left after the header and the bottom
        // button row. Each inner column also uses weight(1f), so the QR side and the code side
        // split the width equally around the fixed 16dp divider.
        Row(
            modifier = Modifier
                .fillMaxHeight()
                .weight(1f),
            horizontalArrangement = Arrangement.spacedBy(64.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .weight(1f),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                val data = QrData.Url(pairingUrl)
                // remember keyed on data rebuilds the QR drawable only when the key changes by
                // equals. Without the key, a later pairingUrl would keep showing the first code.
                val qrDrawable =
                    remember(data) { QrCodeDrawable(data) }
                // background comes before padding, so the whole 280dp box is white and the code is
                // drawn 4dp inside it, leaving a white margin around the pattern.
                Image(
                    painter = DrawablePainter(qrDrawable),
                    contentDescription = "Scan to connect AllDebrid",
                    modifier = Modifier
                        .size(280.dp)
                        .background(Color.White)
                        .padding(4.dp),
                )
            }

            OrDivider()

            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .weight(1f),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = "Go to",
                    color = Color.LightGray,
                    style = MaterialTheme.typography.bodyMedium,
                )
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = "vistora.example/pair/alldebrid",
                    color = Color.White,
                    style = MaterialTheme.typography.headlineLarge,
                )
                Spacer(modifier = Modifier.height(16.dp))
                Text(
                    text = "and use the code:",
                    color = Color.LightGray,
                    style = MaterialTheme.typography.bodyMedium,
                )
                Spacer(modifier = Modifier.height(8.dp))
                // First 8 characters of the session id, shown as two groups of 4
                val codePart = pairingUrl.substringAfter("session_id=").take(8)
                // For a URL ending in session_id=ab12cd34ef, codePart is ab12cd34 and this gives
                // ab12 cd34. A six-character id ab12cd gives ab12 cd. If the URL has no
                // session_id=, substringAfter returns the whole URL, so its first 8 characters are
                // shown instead.
                val formattedCode =
                    codePart.chunked(4).joinToString(" ")
                Text(
                    text = formattedCode,
                    modifier = Modifier.padding(top = 4.dp),
                    color = Color.White,
                    style = MaterialTheme.typography.displayMedium,
                )
            }
        }

        // Sits outside the weighted row, so it stays pinned under the two columns at its natural
        // height.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top,
        ) {
            ButtonSecondary(
                onClick = onEnterApiKey,
                text = "Enter API key manually",
            )
        }
    }
}

/**
 * Manual API key entry: a text field for the key plus Cancel / Connect buttons.
 */
@Composable
fun ConnectAlldebridApiKeyScreen(
    apiKey: String,
    onApiKeyChange: (String) -> Unit,
    onSubmit: () -> Unit,
    onCancel: () -> Unit,
    errorMessage: String?,
    isConnecting: Boolean,
) {
    Column(modifier = Modifier.padding(32.dp)) {
        AlldebridHeader()

        Spacer(Modifier.height(48.dp))

        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = "Go to alldebrid.com/apikeys and copy your API key",
                color = Color.LightGray,
                style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(Modifier.height(24.dp))

            // Local focus flag, used only to draw the white border around the field while it has
            // focus.
            var isFocused by remember { mutableStateOf(false) }
            // The border is drawn before the inner padding, so it traces the outer 48dp rounded
            // edge of the slate background rather than hugging the text.
            Box(
                modifier = Modifier
                    .fillMaxWidth(0.5f)
                    .background(Slate700, RoundedCornerShape(48.dp))
                    .border(
                        width = 2.dp,
                        color = if (isFocused) Color.White else Color.Transparent,
                        shape = RoundedCornerShape(48.dp),
                    )
                    .padding(horizontal = 24.dp, vertical = 12.dp),
                contentAlignment = Alignment.CenterStart,
            ) {
                // Controlled field: it shows apiKey and reports every edit through onApiKeyChange,
                // so typed text only appears once the caller feeds it back. The Done key calls
                // onSubmit only when the key is not blank.
                BasicTextField(
                    value = apiKey,
                    onValueChange = onApiKeyChange,
                    modifier = Modifier
                        .fillMaxWidth()
                        .onFocusChanged { isFocused = it.isFocused },
                    singleLine = true,
                    textStyle = TextStyle(color = Color.White, fontSize = 18.sp),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = {
                        if (apiKey.isNotBlank()) onSubmit()
                    }),
                    cursorBrush = SolidColor(Color.White),
                    decorationBox = { innerTextField ->
                        if (apiKey.isEmpty()) {
                            // The placeholder shows only while the value is truly empty.
                            // Whitespace hides it, even though the Connect button stays disabled
                            // for blank input.
                            Text(
                                text = "Paste your API key here",
                                style = TextStyle(color = Color.White.copy(alpha = 0.4f), fontSize = 18.sp),
                            )
                        }
                        innerTextField()
                    },
                )
            }

            // Rows for the error are added only when errorMessage is non-null, so the layout does
            // not reserve space when there is no error.
            if (errorMessage != null) {
                Spacer(Modifier.height(8.dp))
                Text(
                    text = errorMessage,
                    color = Color(0xFFEF4444),
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            Spacer(Modifier.height(24.dp))

            Row(
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top,
            ) {
                ButtonSecondary(onClick = onCancel, text = "Cancel")
                // Enabled only for a non-blank key while no submission is running. The label
                // switches to Connecting... during submission, which blocks double submits from
                // this button.
                ButtonPrimary(
                    onClick = onSubmit,
                    text = if (isConnecting) "Connecting..." else "Connect",
                    enabled = apiKey.isNotBlank() && !isConnecting,
                )
            }
        }
    }
}

/**
 * Shared header showing the app logo, a swap icon and the AllDebrid logo in one centred row, with
 * the caption in a second row below. Both screens use it, so they start with the same header
 * layout.
 */
@Composable
private fun AlldebridHeader() {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(
            painter = painterResource(R.drawable.app_logo),
            contentDescription = "Vistora Logo",
            modifier = Modifier.height(32.dp),
        )
        Icon(
            imageVector = Icons.Default.SwapHoriz,
            contentDescription = "Connecting",
            modifier = Modifier
                .padding(horizontal = 24.dp)
                .size(32.dp),
            tint = Color.LightGray,
        )
        Image(
            painter = painterResource(R.drawable.alldebrid_logo),
            contentDescription = "AllDebrid Logo",
            modifier = Modifier.height(32.dp),
        )
    }

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = "Connect your AllDebrid account",
            modifier = Modifier.padding(top = 16.dp),
            color = Color.LightGray,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * Narrow 16dp column: two 64dp vertical lines with the word or between them, centred over the full
 * row height.
 */
@Composable
private fun OrDivider() {
    Column(
        modifier = Modifier
            .fillMaxHeight()
            .width(16.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .height(64.dp)
                .width(1.dp)
                .background(Color.DarkGray),
        )
        Text(
            text = "or",
            modifier = Modifier.padding(vertical = 8.dp),
            color = Color.LightGray,
            style = MaterialTheme.typography.bodySmall,
        )
        Box(
            modifier = Modifier
                .height(64.dp)
                .width(1.dp)
                .background(Color.DarkGray),
        )
    }
}

/**
 * Route connect_alldebrid?reauth={reauth}: binds [ConnectAlldebridViewModel] (which reads reauth from the route) to
 * the QR and API-key views above; once connected the screen is left.
 */
@Composable
fun ConnectAllDebridScreen(
    navController: NavController,
    viewModel: ConnectAlldebridViewModel = hiltViewModel(),
) {
    // The screen recomposes with every new uiState emission; each state maps to exactly one branch
    // below.
    val state by viewModel.uiState.collectAsState()
    when (val s = state) {
        is ConnectAlldebridUiState.ShowQrCode -> ConnectAlldebridScreen(pairingUrl = s.pairingUrl, onEnterApiKey = viewModel::showManualEntry)
        is ConnectAlldebridUiState.ManualApiKey -> {
            // The typed key is keyed on s. Whenever a ManualApiKey state arrives that differs by
            // equals, such as one with a changed isSubmitting or error, the field resets to that
            // state's apiKey and any unsent local edits are dropped.
            var apiKey by remember(s) { mutableStateOf(s.apiKey) }
            ConnectAlldebridApiKeyScreen(
                apiKey = apiKey,
                onApiKeyChange = { apiKey = it },
                onSubmit = { viewModel.submitApiKey(apiKey) },
                onCancel = viewModel::showQrCode,
                errorMessage = s.error,
                isConnecting = s.isSubmitting,
            )
        }
        // The Unit key starts the navigation once when this branch enters composition. It does not
        // restart on recomposition while the state stays Success.
        ConnectAlldebridUiState.Success -> LaunchedEffect(Unit) { leaveConnectScreen(navController) }
        is ConnectAlldebridUiState.Error -> ConnectStatusView(s.message, viewModel::showQrCode)
        // Loading passes no message and a no-op callback, so the status view has no action to
        // trigger while waiting.
        ConnectAlldebridUiState.Loading -> ConnectStatusView(null) {}
    }
}
