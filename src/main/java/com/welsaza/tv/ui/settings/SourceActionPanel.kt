/*
 * Renders a fixed-width settings side panel for one source: a header showing its logo, name and
 * optional subline, then toggle rows and action rows, ending with a disconnect row.
 * SourceActionPanel decides which rows exist from its show flags and forwards each row's click to
 * the matching caller callback. Apart from a per-row focus flag used for text colour, it keeps no
 * state. SourceHeader gets its image and text from logoFor, sublineFor and defaultDisplayName,
 * which map each SourceType with a when. The caller supplies initialFocusRequester, which is
 * attached to the library toggle, so it can move focus into the panel.
 */
package com.welsaza.tv.ui.settings

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.welsaza.tv.R
import com.welsaza.tv.data.db.entities.SourceInstance
import com.welsaza.tv.data.db.entities.SourceType
import com.welsaza.tv.ui.components.SwitchPrimary
import com.welsaza.tv.ui.components.primaryClickable
import com.welsaza.tv.ui.theme.Slate950

/**
 * Action panel for a single source: a header, status toggles and one row per action.
 *
 * [focusGroup] on the panel + [focusProperties] exit=Cancel keeps D-pad navigation trapped
 * inside the panel.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun SourceActionPanel(
    source: SourceInstance,
    isEnabled: Boolean,
    showEditDetails: Boolean,
    showEditFolders: Boolean,
    showReconnect: Boolean,
    reconnectLabel: String,
    showSavedLinks: Boolean,
    savedLinksEnabled: Boolean,
    onSavedLinksEnabledChange: (Boolean) -> Unit,
    onEnabledChange: (Boolean) -> Unit,
    onRefresh: () -> Unit,
    onEditDetails: () -> Unit,
    onEditFolders: () -> Unit,
    onReconnect: () -> Unit,
    onDisconnect: () -> Unit,
    initialFocusRequester: FocusRequester,
    modifier: Modifier = Modifier,
) {
    // Modifier order matters here. The first padding is an outer margin applied before clip and
    // background, so it stays outside the rounded shape; its start of 0dp lets the panel sit flush
    // on that side. The second padding comes after the background, so it insets the rows inside
    // the rounded shape. The focus properties come before focusGroup and wrap the whole panel.
    Box(
        modifier = modifier
            .focusProperties { exit = { FocusRequester.Cancel } }
            .focusGroup()
            .padding(start = 0.dp, top = 16.dp, end = 16.dp, bottom = 16.dp)
            .fillMaxHeight()
            .width(320.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(Slate950)
            .padding(horizontal = 24.dp, vertical = 0.dp)
            .clickable(enabled = false, onClick = {}),
    ) {
        // Items appear in declaration order. Hidden rows are left out entirely rather than
        // disabled. With every show flag false the list holds four entries: header, library
        // toggle, refresh and disconnect.
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            item { SourceHeader(source = source) }

            item {
                // This toggle is emitted unconditionally and is the only row given
                // initialFocusRequester, so the requester has a target whatever the show flags
                // are.
                PanelToggleRow(
                    label = "Show content in library",
                    checked = isEnabled,
                    onCheckedChange = onEnabledChange,
                    requester = initialFocusRequester,
                )
            }

            // The saved-links switch reads savedLinksEnabled, which is independent of isEnabled,
            // so it can stay on while the source is hidden from the library.
            if (showSavedLinks) {
                item {
                    PanelToggleRow(
                        label = "Include saved links",
                        checked = savedLinksEnabled,
                        onCheckedChange = onSavedLinksEnabledChange,
                    )
                }
            }

            item { PanelActionRow(label = "Refresh this source", onClick = onRefresh) }

            if (showEditDetails) {
                item { PanelActionRow(label = "Edit connection details", onClick = onEditDetails) }
            }
            if (showEditFolders) {
                item { PanelActionRow(label = "Edit folders", onClick = onEditFolders) }
            }

            if (showReconnect) {
                // The caller supplies the text for this row through reconnectLabel, unlike the
                // fixed labels on the other rows.
                item { PanelActionRow(label = reconnectLabel, onClick = onReconnect) }
            }

            // Disconnect is always the last row and is always shown, drawn with the destructive
            // colours.
            item { PanelDestructiveRow(label = "Disconnect source", onClick = onDisconnect) }
        }
    }
}

/**
 * Logo + display name at the top of the panel, with an optional subline below.
 */
@Composable
private fun SourceHeader(source: SourceInstance) {
    // The type-based fallback is used only when displayName is null. Any non-null value, even a
    // blank one, is shown as given.
    val dn = source.displayName ?: defaultDisplayName(source.sourceType)
    val subline = sublineFor(source)
    Column(
        modifier = Modifier.padding(start = 20.dp, top = 32.dp, end = 20.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // GOOGLE_DRIVE and OTHER map to null, so no image is drawn and the name starts at the
            // row's left edge.
            val logo = logoFor(source.sourceType)
            if (logo != null) {
                Image(
                    painter = painterResource(logo),
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                )
            }
            // A single line with an ellipsis keeps a long name from pushing the header taller.
            Text(
                text = dn,
                color = Color.White,
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.titleMedium,
            )
        }
        // When sublineFor returns null, both the spacer and the text are skipped, so the header
        // does not reserve space for an absent subline.
        if (subline != null) {
            Spacer(Modifier.height(4.dp))
            // A start padding of 32dp equals the 20dp logo plus the 12dp row spacing, so the
            // subline lines up under the name rather than under the logo.
            Text(
                text = subline,
                modifier = Modifier.padding(start = 32.dp),
                color = Color.White.copy(alpha = 0.55f),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * A compact label + [SwitchPrimary] row. Clicking anywhere on the row toggles. [requester],
 * when given, is attached to the row so the caller can move focus to it.
 */
@Composable
private fun PanelToggleRow(
    label: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    requester: FocusRequester? = null,
) {
    // Focus is tracked per row and only changes the label colour: black when focused, white
    // otherwise.
    var isFocused by remember { mutableStateOf(false) }
    // The row holds no checked state of its own. A row click sends the negation of checked (true
    // gives false), and the switch reports its own new value to the same callback. The switch
    // moves only once the caller passes back an updated checked. The focus requester is attached
    // only when one is given.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (requester != null) Modifier.focusRequester(requester) else Modifier)
            .onFocusChanged { isFocused = it.isFocused }
            .primaryClickable(
                shape = RoundedCornerShape(6.dp),
                onClick = { onCheckedChange(!checked) },
            )
            .padding(horizontal = 20.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = label,
            modifier = Modifier.weight(1f),
            color = if (isFocused) Color.Black else Color.White,
            style = MaterialTheme.typography.bodyMedium,
        )
        SwitchPrimary(
            checked = checked,
            onCheckedChange = onCheckedChange,
        )
    }
}

/**
 * A plain action row with the same width, padding and shape as the toggle row, so labels line up
 * down the panel.
 */
@Composable
private fun PanelActionRow(label: String, onClick: () -> Unit) {
    var isFocused by remember { mutableStateOf(false) }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .onFocusChanged { isFocused = it.isFocused }
            .primaryClickable(
                shape = RoundedCornerShape(6.dp),
                onClick = onClick,
            )
            .padding(horizontal = 20.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = label,
            color = if (isFocused) Color.Black else Color.White,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * Text colours for PanelDestructiveRow: DestructiveText when unfocused and DestructiveFocus when
 * focused.
 */
private val DestructiveText = Color(0xFFFF6B6B)
private val DestructiveFocus = Color(0xFFB42323)

/**
 * Same layout and click handling as PanelActionRow. Only the label colour (taken from the two
 * constants above) and the medium weight differ.
 */
@Composable
private fun PanelDestructiveRow(label: String, onClick: () -> Unit) {
    var isFocused by remember { mutableStateOf(false) }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .onFocusChanged { isFocused = it.isFocused }
            .primaryClickable(
                shape = RoundedCornerShape(6.dp),
                onClick = onClick,
            )
            .padding(horizontal = 20.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = label,
            color = if (isFocused) DestructiveFocus else DestructiveText,
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * The when has no else branch, so adding a SourceType value will not compile until this mapping
 * handles it. SMB and WEBDAV share one drawable, and a null result means no logo.
 */
private fun logoFor(type: SourceType): Int? = when (type) {
    SourceType.REALDEBRID -> R.drawable.realdebrid_logo
    SourceType.TORBOX -> R.drawable.torbox_logo
    SourceType.ALLDEBRID -> R.drawable.alldebrid_logo
    SourceType.PREMIUMIZE -> R.drawable.premiumize_logo
    SourceType.DROPBOX -> R.drawable.dropbox_logo
    SourceType.SMB, SourceType.WEBDAV -> R.drawable.network_logo
    SourceType.LOCAL -> R.drawable.usb_logo
    SourceType.GOOGLE_DRIVE, SourceType.OTHER -> null
}

/**
 * LOCAL prefers rootPath and falls back to host. SMB and WEBDAV show host. If the chosen value is
 * null, no subline is rendered.
 */
private fun sublineFor(source: SourceInstance): String? = when (source.sourceType) {
    SourceType.SMB, SourceType.WEBDAV -> source.host
    SourceType.LOCAL -> source.rootPath ?: source.host
    else -> null // cloud + debrid sources don't render a subline
}

/**
 * Used only when a source has a null displayName. The exhaustive when means each SourceType needs
 * its own default name here.
 */
private fun defaultDisplayName(type: SourceType): String = when (type) {
    SourceType.REALDEBRID -> "Real-Debrid"
    SourceType.TORBOX -> "TorBox"
    SourceType.ALLDEBRID -> "AllDebrid"
    SourceType.PREMIUMIZE -> "Premiumize"
    SourceType.DROPBOX -> "Dropbox"
    SourceType.SMB -> "Network source"
    SourceType.WEBDAV -> "WebDAV source"
    SourceType.LOCAL -> "Local drive"
    SourceType.GOOGLE_DRIVE -> "Google Drive"
    SourceType.OTHER -> "Source"
}
