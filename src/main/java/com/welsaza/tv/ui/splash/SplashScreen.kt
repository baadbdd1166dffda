/*
 * Draws the start-up screen, which is a Slate950 background filling the screen with the splash
 * logo centred at a fixed 96 dp.
 */
package com.welsaza.tv.ui.splash

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.welsaza.tv.R
import com.welsaza.tv.ui.theme.Slate950

/** Shown while the start-up checks run, continuing the system splash (Theme.App.Starting). */
@Composable
fun SplashScreen() {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Slate950),
        contentAlignment = Alignment.Center,
    ) {
        // The content description is null, so accessibility services treat the logo as decoration
        // and skip it.
        Image(
            painter = painterResource(R.drawable.ic_splash_logo),
            contentDescription = null,
            modifier = Modifier.size(96.dp),
        )
    }
}
