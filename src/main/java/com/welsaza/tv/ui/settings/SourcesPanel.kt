/*
 * Builds the sources part of the settings screen as four labelled groups separated by 28dp gaps:
 * network storage instances, local storage instances, two cloud services and four debrid services.
 * Each row works out a status line and a coloured dot from several inputs: the source's enabled
 * flag, its last connection status, per-folder failures taken from allFolders, and health or plan
 * values that the caller passes in. Every click is gated on isAdmin. Non-admins get a toast, while
 * admins either open the existing source through onSourceClick or go to a connect route. The first
 * network or local row also takes the caller's focus requester.
 */
package com.welsaza.tv.ui.settings

import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.welsaza.tv.R
import com.welsaza.tv.data.db.entities.ConnectionStatus
import com.welsaza.tv.data.db.entities.SourceInstance
import com.welsaza.tv.data.db.entities.SyncedFolderV2

/**
 * Text of the short toast that every click handler in the panel shows when isAdmin is false.
 */
private const val ADMIN_ONLY_MESSAGE = "This action is restricted to Administrators"

/**
 * Emits the rows directly into the caller's layout without a container of its own, so the caller
 * decides scrolling and arrangement. Each network and local instance gets one row, followed by an
 * add row for that group. Each cloud and debrid service gets exactly one row, which opens the
 * source when connected and the connect flow when not. The connected flag and the source instance
 * are passed separately, so a service can be reported as connected while its source is still null,
 * and every branch below handles that case.
 */
@Composable
internal fun SourcesPanel(
    navController: NavController,
    localNetworkSources: List<SourceInstance>,
    localStorageSources: List<SourceInstance>,
    allFolders: List<SyncedFolderV2>,
    isDropboxConnected: Boolean,
    dropboxHealthStatus: DropboxHealthStatus,
    dropboxSource: SourceInstance?,
    isRealdebridConnected: Boolean,
    realdebridUserType: String?,
    realdebridSource: SourceInstance?,
    isTorboxConnected: Boolean,
    torboxUserPlan: String?,
    torboxHealthStatus: TorboxHealthStatus,
    torboxSource: SourceInstance?,
    isAlldebridConnected: Boolean,
    alldebridUserPlan: String?,
    alldebridHealthStatus: AlldebridHealthStatus,
    alldebridSource: SourceInstance?,
    isPremiumizeConnected: Boolean,
    premiumizeUserPlan: String?,
    premiumizeHealthStatus: PremiumizeHealthStatus,
    premiumizeSource: SourceInstance?,
    isGoogleDriveConnected: Boolean,
    googleDriveHealthStatus: GoogleDriveHealthStatus,
    googleDriveSource: SourceInstance?,
    isAdmin: Boolean,
    sourceRowFocusRequester: FocusRequester,
    onSourceClick: (SourceInstance) -> Unit
) {
    // Read during composition so the toast lambda below can capture it; the lambda itself runs
    // later, on click.
    val context = LocalContext.current
    // One toast lambda is shared by every row and is also used as a remember key for the
    // per-instance click handlers, so those handlers are rebuilt whenever this value changes.
    val toastAdminOnly = {
        Toast.makeText(context, ADMIN_ONLY_MESSAGE, Toast.LENGTH_SHORT).show()
    }

    // This is a plain local, not Compose state, so it starts at false on every composition pass.
    // Within one pass only the first network row, or the first local row when the network list is
    // empty, gets sourceRowFocusRequester. If both lists are empty, no row is attached to it.
    var sourcesFocusRequested = false

    SettingsSectionLabel("Network storage")

    // Each network instance becomes one row. Its health combines the instance's own status with
    // the status of the synced folders that point at it through sourceInstanceId.
    localNetworkSources.forEach { inst ->
        val instFolders = allFolders.filter { it.sourceInstanceId == inst.id }
        // Counts this instance's folders whose last check failed. For example, 1 failed folder out
        // of 3 gives failedCount 1 and, further down, the text "1 of 3 folders unreachable".
        val failedCount = instFolders.count { it.lastConnectionStatus == ConnectionStatus.FAILED }
        val hasPartialFailure = failedCount > 0

        // The order of these checks decides the colour. A disabled instance is always gray,
        // whatever its status. An instance-level failure is red. Any failed folder turns an
        // otherwise healthy instance to the warning colour, because that check comes before
        // HEALTHY. Any remaining status is gray.
        val dotColor = when {
            !inst.isEnabled -> Color.Gray
            inst.lastConnectionStatus == ConnectionStatus.FAILED -> Color.Red
            // This same colour literal marks every partial or plan warning state in the panel.
            hasPartialFailure -> Color(0xFFFFA500)
            inst.lastConnectionStatus == ConnectionStatus.HEALTHY -> Color.Green
            else -> Color.Gray
        }

        // Uses the same branch order as dotColor, so the text and the dot always describe the same
        // case. The pluralisation checks the total folder count, not the failed count: 1 of 1
        // gives "folder", and 2 of 4 gives "folders".
        val statusText = when {
            !inst.isEnabled -> "Hidden"
            inst.lastConnectionStatus == ConnectionStatus.FAILED -> "Disconnected"
            hasPartialFailure -> "$failedCount of ${instFolders.size} folder${if (instFolders.size != 1) "s" else ""} unreachable"
            // For a healthy instance, shows how long ago it was last checked. A null timestamp
            // reads "Recently".
            inst.lastConnectionStatus == ConnectionStatus.HEALTHY -> formatRelativeTime(inst.lastConnectionCheckAt)
            else -> "Checking..."
        }

        // Starts from an empty Modifier so that the focus requester and the dimming can be chained
        // on conditionally.
        var rowMod: Modifier = Modifier
        // Claims the focus requester only once per composition pass, because attaching the same
        // FocusRequester to several rows would make the target ambiguous.
        if (!sourcesFocusRequested) {
            rowMod = rowMod.focusRequester(sourceRowFocusRequester)
            sourcesFocusRequested = true
        }
        // Disabled instances are dimmed to 0.65 alpha for the whole row, and their icon
        // additionally gets 0.5 below.
        rowMod = rowMod.then(if (!inst.isEnabled) Modifier.alpha(0.65f) else Modifier)

        // If displayName is null the row reads "Network source", and the host appears as the
        // subtitle. The remembered click handler is keyed on isAdmin, the callback, the instance
        // and the toast lambda, so a changed instance or a role change produces a fresh handler
        // instead of a stale capture.
        SettingsItem(
            text = inst.displayName ?: "Network source",
            subtitle = inst.host,
            modifier = rowMod,
            onClick = remember(isAdmin, onSourceClick, inst, toastAdminOnly) {
                { if (isAdmin) onSourceClick(inst) else toastAdminOnly() }
            },
            leadingIcon = {
                Image(
                    painter = painterResource(R.drawable.network_logo),
                    contentDescription = null,
                    modifier = Modifier
                        .size(16.dp)
                        .then(if (!inst.isEnabled) Modifier.alpha(0.5f) else Modifier)
                )
            },
            trailingContent = {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // The status text comes first and the 8dp dot last, with a fixed 12dp gap
                    // between them.
                    Text(text = statusText, style = MaterialTheme.typography.bodySmall)
                    Spacer(Modifier.width(12.dp))
                    Box(
                        modifier = Modifier
                            .size(8.dp)
                            .background(dotColor, CircleShape)
                    )
                }
            }
        )
    }

    // The add row is shown to everyone, but only admins reach the protocol_picker route; everyone
    // else gets the toast.
    SettingsItem(
        text = "Add a network source",
        onClick = { if (isAdmin) navController.navigate("protocol_picker") else toastAdminOnly() },
        leadingIcon = { AAILAdd16Icon() }
    )

    Spacer(Modifier.height(28.dp))
    // The local storage group repeats the network logic, differing only in fallback name, subtitle
    // and icon.
    SettingsSectionLabel("Local storage")

    // These rows get the focus requester only when localNetworkSources was empty, because the flag
    // is already set otherwise.
    localStorageSources.forEach { inst ->
        val instFolders = allFolders.filter { it.sourceInstanceId == inst.id }
        // Counts failed folders for this local instance in the same way as the network rows,
        // filtering allFolders by this instance's id.
        val failedCount = instFolders.count { it.lastConnectionStatus == ConnectionStatus.FAILED }
        val hasPartialFailure = failedCount > 0

        // Same precedence as the network dot: disabled first, then instance failure, then partial
        // folder failure, then healthy.
        val dotColor = when {
            !inst.isEnabled -> Color.Gray
            inst.lastConnectionStatus == ConnectionStatus.FAILED -> Color.Red
            hasPartialFailure -> Color(0xFFFFA500)
            inst.lastConnectionStatus == ConnectionStatus.HEALTHY -> Color.Green
            else -> Color.Gray
        }

        // The status text follows the dot's branch order. For example, a healthy drive with 2 of 2
        // folders failed shows "2 of 2 folders unreachable" with the warning colour, not the check
        // age.
        val statusText = when {
            !inst.isEnabled -> "Hidden"
            inst.lastConnectionStatus == ConnectionStatus.FAILED -> "Disconnected"
            hasPartialFailure -> "$failedCount of ${instFolders.size} folder${if (instFolders.size != 1) "s" else ""} unreachable"
            inst.lastConnectionStatus == ConnectionStatus.HEALTHY -> formatRelativeTime(inst.lastConnectionCheckAt)
            else -> "Checking..."
        }

        var rowMod: Modifier = Modifier
        // Shares the same per-pass flag as the network loop, so at most one row across both loops
        // takes focus.
        if (!sourcesFocusRequested) {
            rowMod = rowMod.focusRequester(sourceRowFocusRequester)
            sourcesFocusRequested = true
        }
        rowMod = rowMod.then(if (!inst.isEnabled) Modifier.alpha(0.65f) else Modifier)

        // If displayName is null the row reads "Local drive", and its rootPath appears as the
        // subtitle.
        SettingsItem(
            text = inst.displayName ?: "Local drive",
            subtitle = inst.rootPath,
            modifier = rowMod,
            onClick = remember(isAdmin, onSourceClick, inst, toastAdminOnly) {
                { if (isAdmin) onSourceClick(inst) else toastAdminOnly() }
            },
            leadingIcon = {
                Image(
                    painter = painterResource(R.drawable.usb_logo),
                    contentDescription = null,
                    modifier = Modifier
                        .size(16.dp)
                        .then(if (!inst.isEnabled) Modifier.alpha(0.5f) else Modifier)
                )
            },
            trailingContent = {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    Text(text = statusText, style = MaterialTheme.typography.bodySmall)
                    Spacer(Modifier.width(12.dp))
                    Box(
                        modifier = Modifier
                            .size(8.dp)
                            .background(dotColor, CircleShape)
                    )
                }
            }
        )
    }

    // Admin-only navigation to the local storage connect route; non-admins see the toast.
    SettingsItem(
        text = "Add a local storage",
        onClick = { if (isAdmin) navController.navigate("connect_local_storage") else toastAdminOnly() },
        leadingIcon = { AAILAdd16Icon() }
    )

    Spacer(Modifier.height(28.dp))
    // From here on, each service has a single fixed row instead of a list.
    SettingsSectionLabel("Cloud services")

    // Dropbox
    var dropboxMod: Modifier = Modifier
    // A service counts as hidden only when it is connected, its source exists and that source is
    // disabled. A connected service with a null source is therefore never dimmed and falls through
    // to the health checks.
    val isDropboxHidden = isDropboxConnected && dropboxSource != null && !dropboxSource.isEnabled
    dropboxMod = dropboxMod.then(if (isDropboxHidden) Modifier.alpha(0.65f) else Modifier)

    SettingsItem(
        text = "Dropbox",
        onClick = {
            if (!isAdmin) {
                // The admin check comes first, so a non-admin can neither open nor connect the
                // service.
                toastAdminOnly()
            } else if (isDropboxConnected && dropboxSource != null) {
                // The smart cast to non-null holds because dropboxSource is a function parameter
                // checked in the same condition.
                onSourceClick(dropboxSource)
            } else {
                // Admins reach the connect flow both when the service is not connected and when it
                // is connected but has no source instance.
                navController.navigate("connect_dropbox")
            }
        },
        modifier = dropboxMod,
        leadingIcon = {
            Image(
                painter = painterResource(R.drawable.dropbox_logo),
                contentDescription = null,
                modifier = Modifier
                    .size(16.dp)
                    .then(if (isDropboxHidden) Modifier.alpha(0.5f) else Modifier)
            )
        },
        trailingContent = {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                // A disconnected service shows only "Not connected", with no dot.
                if (isDropboxConnected) {
                    val statusText: String
                    val statusColor: Color
                    // Dropbox folders are matched by the literal instance id "dropbox:main", not
                    // by dropboxSource's id.
                    val instFolders = allFolders.filter { it.sourceInstanceId == "dropbox:main" }
                    val failedCount = instFolders.count { it.lastConnectionStatus == ConnectionStatus.FAILED }
                    val hasPartialFailure = failedCount > 0

                    // The branches are checked in this order: hidden, health check in progress,
                    // expired session, source failure, partial folder failure, then check age. An
                    // expired session therefore wins over a recorded source failure.
                    when {
                        isDropboxHidden -> {
                            statusText = "Hidden"
                            statusColor = Color.Gray
                        }
                        dropboxHealthStatus == DropboxHealthStatus.Checking -> {
                            statusText = "Checking..."
                            statusColor = Color.Gray
                        }
                        dropboxHealthStatus == DropboxHealthStatus.Expired -> {
                            statusText = "Session expired"
                            statusColor = Color.Red
                        }
                        // The safe call makes this branch false when dropboxSource is null, so a
                        // null source falls through to the later branches.
                        dropboxSource?.lastConnectionStatus == ConnectionStatus.FAILED -> {
                            statusText = "Connection failed"
                            statusColor = Color.Red
                        }
                        // This branch is reached only when the source itself did not fail, so it
                        // flags folders that fail while the account works.
                        hasPartialFailure -> {
                            statusText = "$failedCount of ${instFolders.size} folder${if (instFolders.size != 1) "s" else ""} unreachable"
                            statusColor = Color(0xFFFFA500)
                        }
                        else -> {
                            // When the source is null this reads "Recently", because
                            // formatRelativeTime maps a null timestamp to that text.
                            statusText = formatRelativeTime(dropboxSource?.lastConnectionCheckAt)
                            // The age text is shown for any remaining status, but the dot is green
                            // only for HEALTHY; for example, a not-yet-checked source shows its
                            // age with a gray dot.
                            statusColor = if (dropboxSource?.lastConnectionStatus == ConnectionStatus.HEALTHY) {
                                Color.Green
                            } else {
                                Color.Gray
                            }
                        }
                    }
                    Text(text = statusText, style = MaterialTheme.typography.bodySmall)
                    Spacer(Modifier.width(12.dp))
                    Box(modifier = Modifier.size(8.dp).background(statusColor, CircleShape))
                } else {
                    Text(text = "Not connected", style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    )

    // Google Drive
    var gdriveMod: Modifier = Modifier
    // Same hidden rule as Dropbox: connected, the source present, and the source disabled.
    val isGdriveHidden = isGoogleDriveConnected && googleDriveSource != null && !googleDriveSource.isEnabled
    gdriveMod = gdriveMod.then(if (isGdriveHidden) Modifier.alpha(0.65f) else Modifier)

    SettingsItem(
        text = "Google Drive",
        onClick = {
            if (!isAdmin) {
                toastAdminOnly()
            } else if (isGoogleDriveConnected && googleDriveSource != null) {
                onSourceClick(googleDriveSource)
            } else {
                // Navigates with reauth=false, the same connect route pattern the debrid rows use.
                navController.navigate("connect_google_drive?reauth=false")
            }
        },
        modifier = gdriveMod,
        leadingIcon = {
            Image(
                painter = painterResource(R.drawable.google_drive_logo),
                contentDescription = null,
                modifier = Modifier
                    .size(16.dp)
                    .then(if (isGdriveHidden) Modifier.alpha(0.5f) else Modifier)
            )
        },
        trailingContent = {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                if (isGoogleDriveConnected) {
                    val statusText: String
                    val statusColor: Color
                    // Google Drive folders are matched by the literal instance id "googledrive".
                    val instFolders = allFolders.filter { it.sourceInstanceId == "googledrive" }
                    val failedCount = instFolders.count { it.lastConnectionStatus == ConnectionStatus.FAILED }
                    val hasPartialFailure = failedCount > 0

                    // Same precedence as Dropbox, except that an expired health status asks the
                    // user to re-authenticate instead of reporting "Session expired".
                    when {
                        isGdriveHidden -> {
                            statusText = "Hidden"
                            statusColor = Color.Gray
                        }
                        googleDriveHealthStatus == GoogleDriveHealthStatus.Checking -> {
                            statusText = "Checking..."
                            statusColor = Color.Gray
                        }
                        googleDriveHealthStatus == GoogleDriveHealthStatus.Expired -> {
                            statusText = "Re-authenticate"
                            statusColor = Color.Red
                        }
                        // Skipped when googleDriveSource is null, because the safe call then
                        // yields null.
                        googleDriveSource?.lastConnectionStatus == ConnectionStatus.FAILED -> {
                            statusText = "Connection failed"
                            statusColor = Color.Red
                        }
                        hasPartialFailure -> {
                            statusText = "$failedCount of ${instFolders.size} folder${if (instFolders.size != 1) "s" else ""} unreachable"
                            statusColor = Color(0xFFFFA500)
                        }
                        else -> {
                            // When googleDriveSource is null this falls back to "Recently", and
                            // the dot stays gray.
                            statusText = formatRelativeTime(googleDriveSource?.lastConnectionCheckAt)
                            statusColor = if (googleDriveSource?.lastConnectionStatus == ConnectionStatus.HEALTHY) {
                                Color.Green
                            } else {
                                Color.Gray
                            }
                        }
                    }
                    Text(text = statusText, style = MaterialTheme.typography.bodySmall)
                    Spacer(Modifier.width(12.dp))
                    Box(modifier = Modifier.size(8.dp).background(statusColor, CircleShape))
                } else {
                    Text(text = "Not connected", style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    )

    Spacer(Modifier.height(28.dp))
    SettingsSectionLabel("Debrid services")

    // Real-Debrid
    var rdMod: Modifier = Modifier
    // Hidden only when Real-Debrid is connected, its source exists and that source is disabled.
    val isRdHidden = isRealdebridConnected && realdebridSource != null && !realdebridSource.isEnabled
    rdMod = rdMod.then(if (isRdHidden) Modifier.alpha(0.65f) else Modifier)

    SettingsItem(
        text = "Real-Debrid",
        onClick = {
            if (!isAdmin) {
                toastAdminOnly()
            } else if (isRealdebridConnected && realdebridSource != null) {
                onSourceClick(realdebridSource)
            } else {
                // Admins who are not connected, or whose source is null, go to the Real-Debrid
                // connect route with reauth=false.
                navController.navigate("connect_realdebrid?reauth=false")
            }
        },
        modifier = rdMod,
        leadingIcon = {
            Image(
                painter = painterResource(R.drawable.realdebrid_logo),
                contentDescription = null,
                modifier = Modifier
                    .size(16.dp)
                    .then(if (isRdHidden) Modifier.alpha(0.5f) else Modifier)
            )
        },
        trailingContent = {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                if (isRealdebridConnected) {
                    val statusText: String
                    val statusColor: Color
                    // Real-Debrid status comes only from the stored connection status and
                    // realdebridUserType. It has no health-status parameter and no folder check,
                    // so partial folder failures never show here.
                    val healthStatus = realdebridSource?.lastConnectionStatus

                    // The order is hidden, healthy with an expired plan, healthy, failed, and
                    // otherwise "Checking...". A null source therefore shows "Checking...".
                    when {
                        isRdHidden -> {
                            statusText = "Hidden"
                            statusColor = Color.Gray
                        }
                        // A working connection whose user type is exactly "Expired" is still shown
                        // as a warning instead of the green check age.
                        healthStatus == com.welsaza.tv.data.db.entities.ConnectionStatus.HEALTHY && realdebridUserType == "Expired" -> {
                            statusText = "Expired plan"
                            statusColor = Color(0xFFFFA500)
                        }
                        healthStatus == com.welsaza.tv.data.db.entities.ConnectionStatus.HEALTHY -> {
                            statusText = formatRelativeTime(realdebridSource?.lastConnectionCheckAt)
                            statusColor = Color.Green
                        }
                        healthStatus == com.welsaza.tv.data.db.entities.ConnectionStatus.FAILED -> {
                            statusText = "Disconnected"
                            statusColor = Color.Red
                        }
                        else -> {
                            statusText = "Checking..."
                            statusColor = Color.Gray
                        }
                    }
                    Text(text = statusText, style = MaterialTheme.typography.bodySmall)
                    Spacer(Modifier.width(12.dp))
                    Box(modifier = Modifier.size(8.dp).background(statusColor, CircleShape))
                } else {
                    Text(text = "Not connected", style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    )

    // TorBox
    var torboxMod: Modifier = Modifier
    // Same hidden rule as the other services: connected, the source present, and the source
    // disabled.
    val isTorboxHidden = isTorboxConnected && torboxSource != null && !torboxSource.isEnabled
    torboxMod = torboxMod.then(if (isTorboxHidden) Modifier.alpha(0.65f) else Modifier)

    SettingsItem(
        text = "TorBox",
        onClick = {
            if (!isAdmin) {
                toastAdminOnly()
            } else if (isTorboxConnected && torboxSource != null) {
                onSourceClick(torboxSource)
            } else {
                // The connect route for TorBox is opened with reauth=false whenever admins have no
                // usable source.
                navController.navigate("connect_torbox?reauth=false")
            }
        },
        modifier = torboxMod,
        leadingIcon = {
            Image(
                painter = painterResource(R.drawable.torbox_logo),
                contentDescription = null,
                modifier = Modifier
                    .size(16.dp)
                    .then(if (isTorboxHidden) Modifier.alpha(0.5f) else Modifier)
            )
        },
        trailingContent = {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                if (isTorboxConnected) {
                    val statusText: String
                    val statusColor: Color
                    // Holds the source's stored status, which is null when torboxSource is null,
                    // so that the branches below can compare it directly.
                    val connectionStatus = torboxSource?.lastConnectionStatus
                    
                    // The order is hidden, checking, expired, failed, free plan, healthy, and
                    // otherwise the plan name. A plan equal to "Free account" on a healthy
                    // connection becomes "Free plan" with the warning colour.
                    when {
                        isTorboxHidden -> {
                            statusText = "Hidden"
                            statusColor = Color.Gray
                        }
                        // Uses an is-check on the health status type, unlike the equality checks
                        // in the Dropbox and Google Drive rows.
                        torboxHealthStatus is TorboxHealthStatus.Checking -> {
                            statusText = "Checking..."
                            statusColor = Color.Gray
                        }
                        torboxHealthStatus is TorboxHealthStatus.Expired -> {
                            statusText = "Session expired"
                            statusColor = Color.Red
                        }
                        connectionStatus == com.welsaza.tv.data.db.entities.ConnectionStatus.FAILED -> {
                            statusText = "Disconnected"
                            statusColor = Color.Red
                        }
                        connectionStatus == com.welsaza.tv.data.db.entities.ConnectionStatus.HEALTHY && torboxUserPlan == "Free account" -> {
                            statusText = "Free plan"
                            statusColor = Color(0xFFFFA500)
                        }
                        connectionStatus == com.welsaza.tv.data.db.entities.ConnectionStatus.HEALTHY -> {
                            statusText = formatRelativeTime(torboxSource?.lastConnectionCheckAt)
                            statusColor = Color.Green
                        }
                        else -> {
                            // Reached when the stored status is neither FAILED nor HEALTHY, for
                            // example a null source. It shows the plan name, or "Connected" if
                            // there is none.
                            statusText = torboxUserPlan ?: "Connected"
                            // The warning colour appears here only when the plan text is literally
                            // "Free plan". A plan of "Free account" reaching this branch is shown
                            // as-is with a gray dot.
                            statusColor = if (statusText == "Free plan") Color(0xFFFFA500) else Color.Gray
                        }
                    }
                    Text(text = statusText, style = MaterialTheme.typography.bodySmall)
                    Spacer(Modifier.width(12.dp))
                    Box(modifier = Modifier.size(8.dp).background(statusColor, CircleShape))
                } else {
                    Text(text = "Not connected", style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    )

    // AllDebrid
    var alldebridMod: Modifier = Modifier
    // Same hidden rule as the other services: connected, the source present, and the source
    // disabled.
    val isAlldebridHidden = isAlldebridConnected && alldebridSource != null && !alldebridSource.isEnabled
    alldebridMod = alldebridMod.then(if (isAlldebridHidden) Modifier.alpha(0.65f) else Modifier)

    SettingsItem(
        text = "AllDebrid",
        onClick = {
            if (!isAdmin) {
                toastAdminOnly()
            } else if (isAlldebridConnected && alldebridSource != null) {
                onSourceClick(alldebridSource)
            } else {
                // Admins without a usable AllDebrid source go to its connect route with
                // reauth=false.
                navController.navigate("connect_alldebrid?reauth=false")
            }
        },
        modifier = alldebridMod,
        leadingIcon = {
            Image(
                painter = painterResource(R.drawable.alldebrid_logo),
                contentDescription = null,
                modifier = Modifier
                    .size(16.dp)
                    .then(if (isAlldebridHidden) Modifier.alpha(0.5f) else Modifier)
            )
        },
        trailingContent = {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                if (isAlldebridConnected) {
                    val statusText: String
                    val statusColor: Color
                    val connectionStatus = alldebridSource?.lastConnectionStatus

                    // Same precedence as TorBox, with the free-plan case keyed on
                    // alldebridUserPlan being exactly "Free account".
                    when {
                        isAlldebridHidden -> {
                            statusText = "Hidden"
                            statusColor = Color.Gray
                        }
                        alldebridHealthStatus is AlldebridHealthStatus.Checking -> {
                            statusText = "Checking..."
                            statusColor = Color.Gray
                        }
                        alldebridHealthStatus is AlldebridHealthStatus.Expired -> {
                            statusText = "Session expired"
                            statusColor = Color.Red
                        }
                        connectionStatus == com.welsaza.tv.data.db.entities.ConnectionStatus.FAILED -> {
                            statusText = "Disconnected"
                            statusColor = Color.Red
                        }
                        // Only a healthy connection with that exact plan string is relabelled
                        // "Free plan"; any other plan text on a healthy connection shows the check
                        // age.
                        connectionStatus == com.welsaza.tv.data.db.entities.ConnectionStatus.HEALTHY && alldebridUserPlan == "Free account" -> {
                            statusText = "Free plan"
                            statusColor = Color(0xFFFFA500)
                        }
                        connectionStatus == com.welsaza.tv.data.db.entities.ConnectionStatus.HEALTHY -> {
                            statusText = formatRelativeTime(alldebridSource?.lastConnectionCheckAt)
                            statusColor = Color.Green
                        }
                        else -> {
                            // A status other than FAILED or HEALTHY shows the raw plan text, or
                            // "Connected" when the plan is null.
                            statusText = alldebridUserPlan ?: "Connected"
                            statusColor = if (statusText == "Free plan") Color(0xFFFFA500) else Color.Gray
                        }
                    }
                    Text(text = statusText, style = MaterialTheme.typography.bodySmall)
                    Spacer(Modifier.width(12.dp))
                    Box(modifier = Modifier.size(8.dp).background(statusColor, CircleShape))
                } else {
                    Text(text = "Not connected", style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    )

    // Premiumize
    var premiumizeMod: Modifier = Modifier
    // Same hidden rule as the other services: connected, the source present, and the source
    // disabled.
    val isPremiumizeHidden = isPremiumizeConnected && premiumizeSource != null && !premiumizeSource.isEnabled
    premiumizeMod = premiumizeMod.then(if (isPremiumizeHidden) Modifier.alpha(0.65f) else Modifier)

    SettingsItem(
        text = "Premiumize",
        onClick = {
            if (!isAdmin) {
                toastAdminOnly()
            } else if (isPremiumizeConnected && premiumizeSource != null) {
                onSourceClick(premiumizeSource)
            } else {
                // Admins without a usable Premiumize source go to its connect route with
                // reauth=false.
                navController.navigate("connect_premiumize?reauth=false")
            }
        },
        modifier = premiumizeMod,
        leadingIcon = {
            Image(
                painter = painterResource(R.drawable.premiumize_logo),
                contentDescription = null,
                modifier = Modifier
                    .size(16.dp)
                    .then(if (isPremiumizeHidden) Modifier.alpha(0.5f) else Modifier)
            )
        },
        trailingContent = {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                if (isPremiumizeConnected) {
                    val statusText: String
                    val statusColor: Color
                    val connectionStatus = premiumizeSource?.lastConnectionStatus

                    // Same precedence as TorBox and AllDebrid, but the free-plan case matches a
                    // plan string of exactly "Free".
                    when {
                        isPremiumizeHidden -> {
                            statusText = "Hidden"
                            statusColor = Color.Gray
                        }
                        premiumizeHealthStatus is PremiumizeHealthStatus.Checking -> {
                            statusText = "Checking..."
                            statusColor = Color.Gray
                        }
                        premiumizeHealthStatus is PremiumizeHealthStatus.Expired -> {
                            statusText = "Session expired"
                            statusColor = Color.Red
                        }
                        connectionStatus == com.welsaza.tv.data.db.entities.ConnectionStatus.FAILED -> {
                            statusText = "Disconnected"
                            statusColor = Color.Red
                        }
                        // For example, premiumizeUserPlan "Free" on a healthy source gives "Free
                        // plan" with the warning colour, while "Premium" gives the green check
                        // age.
                        connectionStatus == com.welsaza.tv.data.db.entities.ConnectionStatus.HEALTHY && premiumizeUserPlan == "Free" -> {
                            statusText = "Free plan"
                            statusColor = Color(0xFFFFA500)
                        }
                        connectionStatus == com.welsaza.tv.data.db.entities.ConnectionStatus.HEALTHY -> {
                            statusText = formatRelativeTime(premiumizeSource?.lastConnectionCheckAt)
                            statusColor = Color.Green
                        }
                        else -> {
                            // If the status is unknown, the plan text itself is shown. "Free" in
                            // this branch appears as "Free" with a gray dot, because the colour
                            // test below looks only for "Free plan".
                            statusText = premiumizeUserPlan ?: "Connected"
                            statusColor = if (statusText == "Free plan") Color(0xFFFFA500) else Color.Gray
                        }
                    }
                    Text(text = statusText, style = MaterialTheme.typography.bodySmall)
                    Spacer(Modifier.width(12.dp))
                    Box(modifier = Modifier.size(8.dp).background(statusColor, CircleShape))
                } else {
                    Text(text = "Not connected", style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    )
}

// Short human-readable age of a timestamp; a missing timestamp reads as "Recently".
private fun formatRelativeTime(epochMs: Long?, now: Long = System.currentTimeMillis()): String {
    // A null timestamp returns "Recently" before any arithmetic, so callers can pass a nullable
    // lastConnectionCheckAt directly.
    if (epochMs == null) {
        return "Recently"
    }
    // A timestamp later than now is clamped to 0 and reads "Just now". Integer division truncates,
    // so for example 119 seconds gives minutes = 1.
    val seconds = (now - epochMs).coerceAtLeast(0L) / 1000
    val minutes = seconds / 60
    val hours = minutes / 60
    val days = hours / 24
    val weeks = days / 7
    // Months and years use fixed 30-day and 365-day lengths instead of calendar months.
    val months = days / 30
    val years = days / 365
    // Each branch tests the next threshold in turn, so the first unit that fits wins. For example,
    // 5400 seconds gives minutes 90, then hours 1, so the result is "1 hr ago".
    return when {
        seconds < 60L -> "Just now"
        minutes == 1L -> "1 min ago"
        minutes < 60L -> "$minutes min ago"
        hours == 1L -> "1 hr ago"
        hours < 24L -> "$hours hr ago"
        days == 1L -> "1 day ago"
        days < 7L -> "$days days ago"
        weeks == 1L -> "1 week ago"
        // This threshold is on days, not weeks, so 28 or 29 days read "4 weeks ago" and day 30
        // switches to months.
        days < 30L -> "$weeks weeks ago"
        months == 1L -> "1 month ago"
        // Day 360 to 364 give months 12 and read "12 months ago", because the switch to years
        // happens only at day 365.
        days < 365L -> "$months months ago"
        // For example, 400 days gives years 1 and reads "1 year ago"; 730 days gives "2 years
        // ago".
        years == 1L -> "1 year ago"
        else -> "$years years ago"
    }
}

/** The 16dp "add" glyph leading the add-source rows. */
@Composable
internal fun AAILAdd16Icon() {
    // The null content description leaves the row's own text as the only label that accessibility
    // services see.
    Icon(Icons.Filled.Add, contentDescription = null, modifier = Modifier.size(16.dp))
}
