/*
 * Shows a full-screen black welcome page with the logo, a headline, a description and one "Get
 * started" button that calls onGetStarted. On first composition a coroutine repeatedly asks for
 * focus on that button. The loop stops once the Box around the button reports focus inside it.
 */
package com.welsaza.tv.ui.onboarding

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.welsaza.tv.R
import com.welsaza.tv.ui.components.ButtonPrimary
import kotlinx.coroutines.delay

@Composable
fun WelcomeScreen(onGetStarted: () -> Unit, modifier: Modifier = Modifier) {
    // Remembered so the requester given to the button and the one the effect calls stay the same
    // instance across recompositions.
    val focusRequester = remember { FocusRequester() }
    // Set only by onFocusChanged on the button's wrapper Box; the retry loop reads it to stop
    // early.
    var ctaFocused by remember { mutableStateOf(false) }
    // Retry focusing the call-to-action until it holds focus or the attempts run out
    LaunchedEffect(Unit) {
        // 20 attempts with a 50 ms pause give roughly one second of tries before giving up
        // silently.
        repeat(20) {
            if (ctaFocused) return@LaunchedEffect
            // requestFocus throws if the requester is not yet attached to a laid-out node, so
            // failures are swallowed and the next pass retries.
            try { focusRequester.requestFocus() } catch (_: Exception) {}
            delay(50)
        }
    }
    Box(modifier.fillMaxSize().background(Color.Black).padding(64.dp), contentAlignment = Alignment.Center) {
        // Caps the column at 720 dp so the centred text keeps a readable line length on wide
        // screens.
        Column(modifier = Modifier.widthIn(max = 720.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            Image(painter = painterResource(R.drawable.app_logo), contentDescription = "Welsaza", modifier = Modifier.height(32.dp))
            Spacer(Modifier.height(28.dp))
            Text("Your media. Your sources.\nOne cinematic library.", style = MaterialTheme.typography.headlineMedium, color = Color.White, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            Spacer(Modifier.height(14.dp))
            Text("Welsaza gathers your movies and shows from local networks, cloud storage, and debrid services you already use into one private library. No servers to run, no disappearing content, no subscriptions. Just your personal library, beautifully organized.",
                style = MaterialTheme.typography.bodyLarge, color = Color.White.copy(alpha = 0.65f), textAlign = TextAlign.Center)
            Spacer(Modifier.height(36.dp))
            // Uses hasFocus rather than isFocused because focus lands on the button inside this
            // Box, not on the Box itself.
            Box(modifier = Modifier.onFocusChanged { ctaFocused = it.hasFocus }, contentAlignment = Alignment.TopStart) {
                ButtonPrimary(text = "Get started", onClick = onGetStarted, focusRequester = focusRequester)
            }
        }
    }
}
