/*
 * Builds the shared Compose pieces of the debrid connect screens: a QR pairing view, an API-key
 * entry view, a status view and a helper for leaving after a connect. Both entry views start with
 * the same private header (app logo, swap icon, service logo and a caption), then fill the rest of
 * the space with their own content. The views hold no pairing state. The caller passes the URL,
 * the typed key, the error text and the busy flag, and gets callbacks back, so a parent decides
 * which view shows at any time. After a successful connect the parent calls leaveConnectScreen to
 * choose where to go.
 */
package com.welsaza.tv.ui.settings

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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
import androidx.navigation.NavController
import com.github.alexzhirkevich.customqrgenerator.QrData
import com.github.alexzhirkevich.customqrgenerator.vector.QrCodeDrawable
import com.google.accompanist.drawablepainter.DrawablePainter
import com.welsaza.tv.R
import com.welsaza.tv.ui.components.ButtonPrimary
import com.welsaza.tv.ui.components.ButtonSecondary
import com.welsaza.tv.ui.theme.slate700

/**
 * The QR and API-key views of the Real-Debrid and Premiumize connect screens, which have no
 * sub-views of their own, laid out as TorBox's and AllDebrid's are; plus what all four
 * route-level connect screens share.
 */
@Composable
internal fun DebridQrCodeView(
    @DrawableRes logo: Int,
    serviceName: String,
    pairingUrl: String,
    onEnterApiKey: () -> Unit,
) {
    // The header takes its natural height, and the middle row takes all the height left over
    // through weight, which keeps the manual-entry button at the bottom of the padded column.
    Column(modifier = Modifier.padding(32.dp)) {
        DebridHeader(logo, serviceName)
        Spacer(Modifier.height(24.dp))
        Row(
            modifier = Modifier.fillMaxWidth().weight(1f),
            horizontalArrangement = Arrangement.spacedBy(64.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Keyed on the QR data, remember keeps one drawable across recompositions and builds a
            // new one only when the key changes, so the code is not regenerated on each
            // recomposition.
            val qrData = QrData.Url(pairingUrl)
            val qrCodeDrawable = remember(qrData) { QrCodeDrawable(qrData) }
            // The white background with 4 dp of inner padding draws a light margin around the code
            // so it stands out from the dark screen.
            Image(
                painter = DrawablePainter(qrCodeDrawable),
                contentDescription = "Scan to connect $serviceName",
                modifier = Modifier.size(280.dp).background(Color.White).padding(4.dp),
            )
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text("Go to", color = Color.LightGray, style = MaterialTheme.typography.bodyMedium)
                Spacer(Modifier.height(4.dp))
                Text(
                    text = pairingUrl.substringAfter("://").substringBefore("?"),
                    color = Color.White,
                    style = MaterialTheme.typography.headlineSmall,
                )
                Spacer(Modifier.height(16.dp))
                Text("and use the code:", color = Color.LightGray, style = MaterialTheme.typography.bodyMedium)
                Spacer(Modifier.height(8.dp))
                // Reads the code from the session_id query value, keeps its first 8 characters and
                // splits them into groups of 4, so session_id=ABCD1234EF gives ABCD 1234.
                Text(
                    text = pairingUrl.substringAfter("session_id=").take(8).chunked(4).joinToString(" "),
                    color = Color.White,
                    style = MaterialTheme.typography.displayMedium,
                )
            }
        }
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
            ButtonSecondary(text = "Enter API key manually", onClick = onEnterApiKey)
        }
    }
}

/**
 * A stateless entry form: the caller owns the key text and the connecting flag, and onSubmit is
 * reached either from the Connect button or from the keyboard Done action.
 */
@Composable
internal fun DebridApiKeyView(
    @DrawableRes logo: Int,
    serviceName: String,
    hint: String,
    apiKey: String,
    onApiKeyChange: (String) -> Unit,
    onSubmit: () -> Unit,
    onCancel: () -> Unit,
    errorMessage: String?,
    isConnecting: Boolean,
) {
    Column(modifier = Modifier.padding(32.dp)) {
        DebridHeader(logo, serviceName)
        Spacer(Modifier.height(48.dp))
        Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(hint, color = Color.LightGray, style = MaterialTheme.typography.bodyMedium)
            Spacer(Modifier.height(24.dp))
            // BasicTextField draws no border of its own, so this flag, set from the field's focus
            // changes, drives the white outline on the surrounding box; it starts unfocused.
            var isFocused by remember { mutableStateOf(false) }
            Box(
                modifier = Modifier
                    .fillMaxWidth(0.5f)
                    .background(slate700, RoundedCornerShape(48.dp))
                    .border(2.dp, if (isFocused) Color.White else Color.Transparent, RoundedCornerShape(48.dp))
                    .padding(horizontal = 24.dp, vertical = 12.dp),
                contentAlignment = Alignment.CenterStart,
            ) {
                // The Done action submits only a non-blank key, the same rule that enables the
                // Connect button, so an empty or whitespace-only key is not sent from the
                // keyboard.
                BasicTextField(
                    value = apiKey,
                    onValueChange = onApiKeyChange,
                    modifier = Modifier.fillMaxWidth().onFocusChanged { isFocused = it.isFocused },
                    textStyle = TextStyle(color = Color.White, fontSize = 18.sp),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = { if (apiKey.isNotBlank()) onSubmit() }),
                    singleLine = true,
                    cursorBrush = SolidColor(Color.White),
                    decorationBox = { innerTextField ->
                        if (apiKey.isEmpty()) {
                            // The hint is drawn only while the key is empty, and innerTextField is
                            // called after it, so the cursor sits over the hint until the first
                            // character replaces it.
                            Text(
                                text = "Paste your API key here",
                                style = TextStyle(color = Color.White.copy(alpha = 0.4f), fontSize = 18.sp),
                            )
                        }
                        innerTextField()
                    },
                )
            }
            // The error line and its spacer appear only when a message is passed, so with a null
            // error the buttons sit closer to the field.
            if (errorMessage != null) {
                Spacer(Modifier.height(8.dp))
                Text(errorMessage, color = Color(0xFFEF4444), style = MaterialTheme.typography.bodySmall)
            }
            Spacer(Modifier.height(24.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                ButtonSecondary(text = "Cancel", onClick = onCancel)
                // While the flag is set, the label changes and the button is disabled, which
                // blocks a second tap until the caller clears the flag; a blank key also keeps it
                // disabled.
                ButtonPrimary(
                    text = if (isConnecting) "Connecting..." else "Connect",
                    onClick = onSubmit,
                    enabled = apiKey.isNotBlank() && !isConnecting,
                )
            }
        }
    }
}

@Composable
private fun DebridHeader(@DrawableRes logo: Int, serviceName: String) {
    // The header is a row and a caption emitted straight into the caller's column, so both views
    // stack them the same way.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(painterResource(R.drawable.app_logo), "Welsaza Logo", Modifier.height(32.dp))
        Icon(
            imageVector = Icons.Default.SwapHoriz,
            contentDescription = "Connecting",
            modifier = Modifier.padding(horizontal = 24.dp).size(32.dp),
            tint = Color.LightGray,
        )
        Image(painterResource(logo), "$serviceName Logo", Modifier.height(32.dp))
    }
    Text(
        text = "Connect your $serviceName account",
        modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
        color = Color.LightGray,
        style = MaterialTheme.typography.bodyMedium,
        textAlign = androidx.compose.ui.text.style.TextAlign.Center,
    )
}

/** Loading (no message) or a pairing error with a way back to the QR code. */
@Composable
internal fun ConnectStatusView(message: String?, onRetry: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // With a null message the column stays empty, so the loading state shows a blank screen
        // with no control to focus.
        if (message != null) {
            Text(message, color = Color.White, style = MaterialTheme.typography.bodyLarge)
            Spacer(Modifier.height(24.dp))
            ButtonPrimary(text = "Try again", onClick = onRetry)
        }
    }
}

/**
 * After a connect: back to the screen that opened this one, or, opened as the root, to the
 * dashboard (as SelectPremiumizeFoldersEntry leaves).
 */
internal fun leaveConnectScreen(navController: NavController) {
    // A previous entry means another screen opened this one, so popping returns there.
    if (navController.previousBackStackEntry != null) {
        navController.popBackStack()
    } else {
        // When this screen is the root there is nothing to pop, so it navigates to the dashboard.
        // popUpTo on the graph id, inclusive, clears the whole back stack, so BACK from the
        // dashboard cannot return to the connect screen.
        navController.navigate("dashboard") { popUpTo(navController.graph.id) { inclusive = true } }
    }
}
