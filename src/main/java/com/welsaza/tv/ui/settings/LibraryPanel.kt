/*
 * Renders a library settings panel as a flat run of composables: stat cards, sync toggles,
 * metadata actions and rows that open item-management pages. Every count, flag and action comes
 * from the caller as parameters and callbacks, and the panel keeps only focus-related state of its
 * own. A zero-height anchor at the top is scrolled into view when the first toggle gains focus. A
 * saved page key moves focus back to the last-opened management row when the panel is composed
 * again. LibraryStatItem draws each count card.
 */
package com.welsaza.tv.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.unit.dp
import com.welsaza.tv.ui.theme.Slate700
import kotlinx.coroutines.launch

/**
 * Emits its rows directly with no container of its own, so the caller's layout decides how they
 * stack. The caller passes in metadataLanguageRowFocusRequester and can use it to move focus to
 * the language row.
 */
@Composable
fun LibraryPanel(
    metadataCount: Int,
    libraryCount: Int,
    moviesCount: Int,
    showsCount: Int,
    episodesCount: Int,
    isRefreshing: Boolean,
    refreshProgress: Int,
    refreshTotal: Int,
    hiddenItemCount: Int,
    noMetadataItemCount: Int,
    unavailableItemCount: Int,
    autoRefreshLibrary: Boolean,
    keepUnavailableItems: Boolean,
    hideAdditionalDetails: Boolean,
    currentLanguageCode: String?,
    onAutoRefreshLibraryChanged: (Boolean) -> Unit,
    onKeepUnavailableItemsChanged: (Boolean) -> Unit,
    onHideAdditionalDetailsDataChanged: (Boolean) -> Unit,
    onMetadataLanguageRowClicked: () -> Unit,
    metadataLanguageRowFocusRequester: FocusRequester,
    onRefreshMetadata: () -> Unit,
    onResetMetadataOverrides: () -> Unit,
    onHiddenItemsClick: () -> Unit,
    onNoMetadataItemsClick: () -> Unit,
    onUnavailableItemsClick: () -> Unit,
) {
    // Zero-height anchor at the top of the panel; focusing the first row
    // brings it into view so the section header stays visible.
    val panelTop = remember { BringIntoViewRequester() }
    // bringIntoView is a suspend call, so the focus callback below has to launch it in this scope
    // rather than call it directly.
    val scope = rememberCoroutineScope()
    Spacer(
        modifier = Modifier
            .height(0.dp)
            .bringIntoViewRequester(panelTop)
    )


    SettingsSectionLabel("Library stats")

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 8.dp, end = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // Each of the three cards gets weight 1f, so they share the row width equally after the
        // 16.dp gaps.
        LibraryStatItem(label = "Movies", count = moviesCount, modifier = Modifier.weight(1f))
        LibraryStatItem(label = "Shows", count = showsCount, modifier = Modifier.weight(1f))
        LibraryStatItem(label = "Episodes", count = episodesCount, modifier = Modifier.weight(1f))
    }

    Spacer(modifier = Modifier.height(28.dp))


    SettingsSectionLabel("Sync")

    // This is the only row that scrolls panelTop into view on focus, so moving up to it also
    // reveals the header above it.
    SettingsToggleItem(
        text = "Auto-refresh library",
        checked = autoRefreshLibrary,
        onCheckedChange = onAutoRefreshLibraryChanged,
        modifier = Modifier.onFocusChanged { if (it.isFocused) scope.launch { panelTop.bringIntoView() } },
        subtitle = "Sync all connected sources every time the app is started",
    )

    SettingsToggleItem(
        text = "Keep unavailable items in library",
        checked = keepUnavailableItems,
        onCheckedChange = onKeepUnavailableItemsChanged,
        subtitle = "Keep items visible when the file disappears from its source",
    )

    Spacer(modifier = Modifier.height(28.dp))


    SettingsSectionLabel("Metadata")

    // Shows "Auto" when no entry in METADATA_LANGUAGE_OPTIONS has a code equal to
    // currentLanguageCode.
    val currentLanguageLabel =
        METADATA_LANGUAGE_OPTIONS.firstOrNull { it.code == currentLanguageCode }?.label ?: "Auto"
    SettingsItem(
        text = "Preferred metadata language",
        onClick = onMetadataLanguageRowClicked,
        modifier = Modifier.focusRequester(metadataLanguageRowFocusRequester),
        trailingContent = {
            Text(
                text = currentLanguageLabel,
                style = MaterialTheme.typography.bodySmall,
            )
        },
    )

    SettingsToggleItem(
        text = "Hide additional data on details screen",
        checked = hideAdditionalDetails,
        onCheckedChange = onHideAdditionalDetailsDataChanged,
        subtitle = "Hide the \"Cast and Crew\" and \"You might also like\" sections on movies and shows details pages",
    )

    // While isRefreshing is true, the trailing text shows refreshProgress over refreshTotal, for
    // example "(12/40)". Otherwise it shows metadataCount over libraryCount. This row stays
    // clickable during a refresh.
    SettingsItem(
        text = "Force refresh metadata",
        trailingContent = {
            val progress = if (isRefreshing) refreshProgress else metadataCount
            val total = if (isRefreshing) refreshTotal else libraryCount
            Text(
                text = "($progress/$total)",
                style = MaterialTheme.typography.bodySmall,
            )
        },
        onClick = onRefreshMetadata,
        subtitle = "Re-fetch artwork and details from TMDb for every item, keeping your manual fixes",
    )

    // Disabled while isRefreshing is true, so a reset cannot start while a refresh is running.
    SettingsItem(
        text = "Reset all overrides and re-scan",
        onClick = onResetMetadataOverrides,
        enabled = !isRefreshing,
        subtitle = "Clear every manual metadata fix and re-match the whole library from scratch",
    )

    Spacer(modifier = Modifier.height(28.dp))


    SettingsSectionLabel("Manage items")

    // The items page opened from here is saved across the trip, so Back from it gives its row the
    // focus again (else focus fell to the top bar and Down entered the rail at Sources).
    var openedPage by rememberSaveable { mutableStateOf("") }
    // One requester serves all three management rows, and rowOf attaches it only to the row whose
    // key matches openedPage.
    val openedPageRow = remember { FocusRequester() }
    // Keyed on Unit, so it runs once each time the panel enters composition. An empty openedPage
    // means no page was opened, and then no focus request is made.
    LaunchedEffect(Unit) { if (openedPage.isNotEmpty()) openedPageRow.requestFocus() }
    // The keys tested here must be the same strings assigned in the onClick handlers below, or no
    // row gets the requester and focus is not restored.
    fun rowOf(page: String) = if (page == openedPage) Modifier.focusRequester(openedPageRow) else Modifier

    // Each handler stores its key before calling the navigation callback, so the saved value is
    // already set when the page opens.
    SettingsItem(
        text = "Hidden items",
        trailingContent = {
            Text(
                text = "$hiddenItemCount items",
                style = MaterialTheme.typography.bodySmall,
            )
        },
        onClick = { openedPage = "hidden"; onHiddenItemsClick() },
        modifier = rowOf("hidden"),
    )

    SettingsItem(
        text = "Items without metadata",
        trailingContent = {
            Text(
                text = "$noMetadataItemCount items",
                style = MaterialTheme.typography.bodySmall,
            )
        },
        onClick = { openedPage = "no_metadata"; onNoMetadataItemsClick() },
        modifier = rowOf("no_metadata"),
    )

    SettingsItem(
        text = "Unavailable items",
        trailingContent = {
            Text(
                text = "$unavailableItemCount items",
                style = MaterialTheme.typography.bodySmall,
            )
        },
        onClick = { openedPage = "unavailable"; onUnavailableItemsClick() },
        modifier = rowOf("unavailable"),
    )
}

/**
 * Draws the count in large type above its label, centred on a rounded Slate700 card. The caller's
 * modifier comes first in the chain, so a weight passed in sizes the whole card, background
 * included.
 */
@Composable
private fun LibraryStatItem(label: String, count: Int, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .background(Slate700, RoundedCornerShape(6.dp))
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = count.toString(),
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.titleLarge,
        )
        Text(
            text = label,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
