/*
 * Shows a full-screen black page where the user picks SMB or WebDAV as the protocol for a new
 * network source. The NavController overload maps each choice to a navigation route and hands
 * those callbacks to the callback overload, which draws the page itself. That page has a left
 * column with logos and a title, and a right column listing two selectable protocol items. Each
 * item keeps its own focus flag and uses it to switch its text colors, while click handling and
 * the rounded 6 dp shape come from primaryClickable.
 */
package com.welsaza.tv.ui.settings

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.welsaza.tv.R
import com.welsaza.tv.ui.components.primaryClickable

/** The protocol picker of the protocol_picker route: SMB and WebDAV lead to their connect screens. */
@Composable
fun ProtocolPickerScreen(navController: NavController) {
    // Each lambda runs only when its item is clicked; the two route strings must name destinations
    // in the navigation graph, since NavController.navigate fails for an unknown route.
    ProtocolPickerScreen(
        onSmbSelected = { navController.navigate("connect_local_network") },
        onWebDavSelected = { navController.navigate("connect_webdav") },
    )
}

/**
 * Holds no navigation logic: it only forwards each item's click to the matching callback, so it
 * needs no NavController.
 */
@Composable
fun ProtocolPickerScreen(onSmbSelected: () -> Unit, onWebDavSelected: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .padding(32.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // The weights 1f and 2f split the width left after the 32 dp outer padding one third to
        // the left column and two thirds to the right; the left column's 32 dp end padding is
        // taken from inside its third.
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Left column — logos and title
            Column(
                modifier = Modifier.weight(1f).fillMaxHeight().padding(end = 32.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Image(
                        painter = painterResource(R.drawable.app_logo),
                        contentDescription = "Welsaza Logo",
                        modifier = Modifier.height(32.dp),
                    )
                    // A null contentDescription marks the swap arrow as decorative, while both
                    // logos carry descriptions; its 24 dp horizontal padding spaces it evenly
                    // between the two 32 dp high logos.
                    Icon(
                        Icons.Default.SwapHoriz,
                        contentDescription = null,
                        modifier = Modifier
                            .padding(horizontal = 24.dp)
                            .size(32.dp),
                        tint = Color.LightGray,
                    )
                    Image(
                        painter = painterResource(R.drawable.network_logo),
                        contentDescription = "Network Logo",
                        modifier = Modifier.height(32.dp),
                    )
                }
                Spacer(modifier = Modifier.height(32.dp))
                Text(
                    "Add a network source",
                    color = Color.White,
                    style = MaterialTheme.typography.headlineLarge,
                )
                // Only 8 dp separates the title from its subtitle, against 32 dp between the logo
                // row and the title, so the two lines read as one block.
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    "Access media stored on a network device",
                    color = Color.White.copy(alpha = 0.7f),
                    style = MaterialTheme.typography.bodyLarge,
                )
            }

            // Right column — protocol picker
            Column(
                modifier = Modifier.weight(2f).fillMaxHeight(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The 4 dp start inset nudges the label slightly right of the column edge.
                Text(
                    "Select a protocol:",
                    color = Color.White.copy(alpha = 0.6f),
                    style = MaterialTheme.typography.labelMedium,
                    modifier = Modifier.padding(start = 4.dp, bottom = 12.dp),
                )
                // Items appear top to bottom in the order listed here, SMB above WebDAV, separated
                // by an 8 dp gap.
                ProtocolItem(
                    name = "SMB",
                    description = "Windows and macOS file sharing over your local network",
                    onClick = onSmbSelected,
                )
                Spacer(modifier = Modifier.height(8.dp))
                ProtocolItem(
                    name = "WebDAV",
                    description = "Synology, QNAP, TrueNAS, or any server with WebDAV enabled",
                    onClick = onWebDavSelected,
                )
            }
        }
    }
}

// ── Protocol item ──────────────────────────────────────────────────────────────────────────────

@Composable
private fun ProtocolItem(name: String, description: String, onClick: () -> Unit) {
    // Remembered per item, so each item tracks focus independently, and the flag starts false each
    // time the item enters composition.
    var isFocused by remember { mutableStateOf(false) }
    // Focused: name solid black, description black at 70% alpha; unfocused: name onSurface at full
    // alpha, description onSurface at 50% alpha.
    val nameColor = if (isFocused) Color.Black else MaterialTheme.colorScheme.onSurface
    val descriptionColor = if (isFocused) Color.Black.copy(alpha = 0.7f) else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)

    // Modifier order matters here: padding comes after primaryClickable, so the clickable, shaped
    // area includes the 20 dp by 14 dp inset around the text, and onFocusChanged, placed earlier,
    // reports focus of targets further along the chain.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .onFocusChanged { isFocused = it.isFocused }
            .primaryClickable(shape = RoundedCornerShape(6.dp), onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The name uses bodyMedium above a 4 dp gap, and the description below uses the smaller
        // bodySmall with its dimmer color.
        Text(name, color = nameColor, style = MaterialTheme.typography.bodyMedium)
        Spacer(modifier = Modifier.height(4.dp))
        Text(description, color = descriptionColor, style = MaterialTheme.typography.bodySmall)
    }
}
