/*
 * Shows the first-run source picker. It lays out two rows of equal-width tiles, storage types
 * above and debrid services below, plus a Continue or Skip button. The caller supplies flags and
 * callbacks, and the screen only reports choices back through them. Which set of source types is
 * connected decides which tiles are muted and inert. A single effect moves initial D-pad focus to
 * the first tile, or to Continue once a source exists.
 */
package com.welsaza.tv.ui.dashboard

import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material3.Icon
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
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.welsaza.tv.R
import com.welsaza.tv.data.db.entities.SourceType
import com.welsaza.tv.ui.components.ButtonPrimary
import com.welsaza.tv.ui.components.ButtonSecondary
import com.welsaza.tv.ui.components.primaryClickable
import kotlinx.coroutines.android.awaitFrame

/**
 * Clicking a tile leads to one of two outcomes, chosen by isAdmin: admins get onNavigateToRoute
 * with the tile's route, and everyone else gets a toast. Both Continue and Skip call the same
 * onProceed callback, so the caller cannot tell them apart.
 */
@Composable
fun EmptyLibraryScreen(
    isAdmin: Boolean,
    onNavigateToRoute: (String) -> Unit,
    hasSource: Boolean,
    onProceed: () -> Unit,
    modifier: Modifier = Modifier,
    /** Source types already connected. Connected tiles render muted and are not clickable. */
    connectedSourceTypes: Set<SourceType> = emptySet(),
) {
    // Captured during composition so the click lambdas can show the toast later.
    val context = LocalContext.current

    // Attached only to the very first tile of the first row.
    val firstTileFocusRequester = remember { FocusRequester() }
    // Attached only to the Continue button, which exists only while hasSource is true.
    val proceedFocusRequester = remember { FocusRequester() }

    // Two rows: storage on top, debrid below.
    val storageOptions = remember {
        // Each route string is passed verbatim to onNavigateToRoute. A tile can stand for several
        // source types, so the network tile counts as connected when either SMB or WEBDAV is
        // present.
        listOf(
            SourceTypeOption(
                name = "Network storage",
                description = "Connect to a NAS, Synology, or any SMB / WebDAV server",
                logoRes = R.drawable.network_logo,
                route = "protocol_picker",
                sourceTypes = setOf(SourceType.SMB, SourceType.WEBDAV),
            ),
            SourceTypeOption(
                name = "Local storage",
                description = "Browse a USB drive or internal storage",
                logoRes = R.drawable.usb_logo,
                route = "connect_local_storage",
                sourceTypes = setOf(SourceType.LOCAL),
            ),
            SourceTypeOption(
                name = "Dropbox",
                description = "Sync video files from your Dropbox",
                logoRes = R.drawable.dropbox_logo,
                route = "connect_dropbox",
                sourceTypes = setOf(SourceType.DROPBOX),
            ),
            SourceTypeOption(
                name = "Google Drive",
                description = "Sync video files from your Google Drive",
                logoRes = R.drawable.google_drive_logo,
                route = "connect_google_drive?reauth=false",
                sourceTypes = setOf(SourceType.GOOGLE_DRIVE),
            ),
        )
    }
    // Same shape as the storage list. The remembered lists are built once per composition entry
    // and never change.
    val debridOptions = remember {
        listOf(
            SourceTypeOption(
                name = "Real-Debrid",
                description = "Stream your Real-Debrid torrents and downloads",
                logoRes = R.drawable.realdebrid_logo,
                route = "connect_realdebrid?reauth=false",
                sourceTypes = setOf(SourceType.REALDEBRID),
            ),
            SourceTypeOption(
                name = "TorBox",
                description = "Stream your TorBox torrents and downloads",
                logoRes = R.drawable.torbox_logo,
                route = "connect_torbox?reauth=false",
                sourceTypes = setOf(SourceType.TORBOX),
            ),
            SourceTypeOption(
                name = "Premiumize",
                description = "Stream your Premiumize cloud and downloads",
                logoRes = R.drawable.premiumize_logo,
                route = "connect_premiumize?reauth=false",
                sourceTypes = setOf(SourceType.PREMIUMIZE),
            ),
            SourceTypeOption(
                name = "AllDebrid",
                description = "Stream your AllDebrid magnets and links",
                logoRes = R.drawable.alldebrid_logo,
                route = "connect_alldebrid?reauth=false",
                sourceTypes = setOf(SourceType.ALLDEBRID),
            ),
        )
    }
    // The outer list order is the on-screen row order, and the inner order runs left to right.
    val optionGroups = remember(storageOptions, debridOptions) {
        listOf(storageOptions, debridOptions)
    }

    // Keyed on hasSource, so the effect restarts when a source is first added and focus jumps from
    // the first tile to Continue.
    LaunchedEffect(hasSource) {
        val target = if (hasSource) proceedFocusRequester else firstTileFocusRequester
        // The target may not be attached yet, so wait a frame before each attempt and
        // retry up to 10 times.
        repeat(10) {
            // Waiting a frame first gives the newly composed target a chance to be attached before
            // requestFocus is called.
            awaitFrame()
            try {
                target.requestFocus()
                // Leaves the whole effect after the first request that does not throw. A throw is
                // swallowed and retried, and after ten failed frames focus is left wherever it
                // was.
                return@LaunchedEffect
            } catch (_: Exception) {
            }
        }
    }

    // Fixed side insets of 64dp frame the content on a TV screen.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black)
            .padding(start = 64.dp, top = 60.dp, end = 64.dp, bottom = 32.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Caps the heading block at 720dp so long text wraps into a centered column rather
            // than spanning the full width.
            Column(
                modifier = Modifier.widthIn(max = 720.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = "Connect a source",
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.headlineSmall,
                )
                Spacer(Modifier.height(8.dp))
                Text(
                    text = "Lumora organises movies and shows automatically regardless of its source. Any folder structure works (or not at all). Visit docs.lumora.example for help.",
                    color = Color.White.copy(alpha = 0.65f),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }

            Spacer(Modifier.height(36.dp))

            // The tile rows stretch to full width, unlike the capped heading above them.
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // A plain local counter, reset on every recomposition, that runs across both rows:
                // the storage tiles take 0 to 3 and the debrid tiles take 4 to 7.
                var optionIndex = 0
                optionGroups.forEach { group ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        group.forEach { option ->
                            val isFirst = optionIndex == 0
                            // A tile counts as connected if any one of its types is in the
                            // connected set. For example, connectedSourceTypes = {WEBDAV} marks
                            // the network storage tile connected.
                            val connected = option.sourceTypes.any { it in connectedSourceTypes }
                            // Equal weights split each row evenly: four tiles share the width left
                            // after three 12dp gaps.
                            var cardModifier = Modifier.weight(1f)
                            // Only index 0, the network storage tile, receives the requester, so
                            // the initial focus target never depends on the row contents.
                            if (isFirst) cardModifier = cardModifier.focusRequester(firstTileFocusRequester)
                            SourceTypeCard(
                                option = option,
                                onClick = {
                                    if (!isAdmin) {
                                        // Non-admins still see and can focus the tiles, but a
                                        // click only explains why nothing happens.
                                        Toast.makeText(context, "Only the admin can add new sources.", Toast.LENGTH_SHORT).show()
                                    } else {
                                        onNavigateToRoute(option.route)
                                    }
                                },
                                modifier = cardModifier,
                                connected = connected,
                            )
                            // Incremented after the card so that isFirst was judged on the
                            // pre-increment value.
                            optionIndex++
                        }
                    }
                }
            }

            Spacer(Modifier.height(28.dp))

            // Continue carries the focus requester used by the effect, while Skip for now has
            // none, so focus starts on the tiles in that case.
            if (hasSource) {
                ButtonPrimary(
                    onClick = onProceed,
                    text = "Continue",
                    focusRequester = proceedFocusRequester,
                )
            } else {
                // Shown while no source exists, letting the user leave without connecting
                // anything.
                ButtonSecondary(
                    onClick = onProceed,
                    text = "Skip for now",
                )
            }
        }
    }
}

/**
 * A connected card drops both its focus listener and primaryClickable, so it neither reacts to
 * focus nor accepts clicks.
 */
@Composable
private fun SourceTypeCard(
    option: SourceTypeOption,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    connected: Boolean = false,
) {
    // Updated only by onFocusChanged, which is attached only to unconnected cards.
    var isFocused by remember { mutableStateOf(false) }

    // When connected, text and logo render muted regardless of focus state, and
    // primaryClickable is dropped so the card can't be clicked.
    val contentColor = when {
        // The connected check comes first, so a muted card keeps its muted colors whatever the
        // focus state says.
        connected -> Color.White.copy(alpha = 0.3f)
        isFocused -> Color.Black
        else -> Color.White
    }
    // A second, dimmer tone used for the description line, following the same precedence as
    // contentColor.
    val subtleContentColor = when {
        connected -> Color.White.copy(alpha = 0.6f)
        isFocused -> Color.Black.copy(alpha = 0.7f)
        else -> Color.White.copy(alpha = 0.5f)
    }

    // Fixed card height so the rows read as a uniform grid.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .height(116.dp)
            .then(
                if (connected) Modifier
                else Modifier
                    .onFocusChanged { isFocused = it.isFocused }
                    .primaryClickable(
                        shape = RoundedCornerShape(8.dp),
                        onClick = onClick,
                    )
            )
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // SpaceBetween pins the logo to the left edge and the check icon, when present, to the
        // right edge.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            // Decorative, so it has no content description, since the name text below already
            // identifies the tile. It is dimmed to 0.3 alpha to match the muted text of connected
            // cards.
            Image(
                painter = painterResource(option.logoRes),
                contentDescription = null,
                modifier = Modifier
                    .size(24.dp)
                    .alpha(if (connected) 0.3f else 1f),
            )
            // The check mark is the only element added for connected cards, and its 0.85 tint
            // keeps it brighter than the muted text.
            if (connected) {
                Icon(
                    imageVector = Icons.Rounded.CheckCircle,
                    contentDescription = "Connected",
                    tint = Color.White.copy(alpha = 0.85f),
                    modifier = Modifier.size(18.dp),
                )
            }
        }

        // Separates the logo row from the name within the fixed 116dp card height.
        Spacer(Modifier.height(10.dp))

        // Names stay on a single line.
        Text(
            text = option.name,
            color = contentColor,
            style = MaterialTheme.typography.bodyMedium,
            maxLines = 1,
        )

        // A tight gap keeps the name and its description reading as one unit.
        Spacer(Modifier.height(2.dp))

        // A connected card replaces its description with the word Connected in the subtle color.
        Text(
            text = if (connected) "Connected" else option.description,
            color = subtleContentColor,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
