package com.welsaza.tv.ui.settings

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welsaza.tv.data.db.entities.ConnectionStatus
import com.welsaza.tv.data.db.entities.SourceInstance
import com.welsaza.tv.data.db.entities.SourceType
import com.welsaza.tv.data.repository.MediaSourceRepository
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.source.alldebrid.AlldebridRepo
import com.welsaza.tv.source.googledrive.GoogleDriveRepo
import com.welsaza.tv.source.premiumize.PremiumizeRepo
import com.welsaza.tv.source.smb.SmbRepo
import com.welsaza.tv.source.webdav.WebDavRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class SettingsViewModel(
    private val alldebridRepo: AlldebridRepo,
    private val premiumizeRepo: PremiumizeRepo,
    private val googleDriveRepo: GoogleDriveRepo,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val mediaSourceRepository: MediaSourceRepository,
    private val smbRepo: SmbRepo,
    private val webDavRepo: WebDavRepo,
) : ViewModel() {

    /**
     * Fetch Alldebrid account info to store its subscription plan and expiration.
     */
    private fun fetchAlldebridUser() {
        viewModelScope.launch {
            // With no user returned, nothing is stored and any earlier plan is kept.
            val user = alldebridRepo.getUser() ?: return@launch
            userPreferencesRepository.setAlldebridUserPlan(alldebridRepo.describePlan(user))
            // Expiration is written only when it can be formatted, so a null leaves the previously
            // stored value.
            alldebridRepo.formatExpiration(user)?.let { expiration ->
                userPreferencesRepository.setAlldebridUserExpiration(expiration)
            }
        }
    }

    // ── Health Check ────────────────────────────────────────────────────

    /**
     * Check Alldebrid health by calling getUser() API.
     */
    fun checkAlldebridHealth() {
        viewModelScope.launch {
            // When the source is not connected, no status row is written, so the last stored
            // connection status stays as it was.
            if (!isAlldebridConnected.value) {
                _alldebridHealthStatus.value = AlldebridHealthStatus.NotConnected
                return@launch
            }
            _alldebridHealthStatus.value = AlldebridHealthStatus.Checking

            // A null user is shown as Expired and recorded as FAILED, whatever caused the null.
            val user = alldebridRepo.getUser()
            _alldebridHealthStatus.value = if (user != null) {
                AlldebridHealthStatus.Connected
            } else {
                AlldebridHealthStatus.Expired
            }
            val status = if (user != null) ConnectionStatus.HEALTHY else ConnectionStatus.FAILED
            // This fixed id must match the stored id of the Alldebrid source row, or the update
            // will not reach it.
            mediaSourceRepository.updateSourceConnectionStatus(
                sourceId = "alldebrid",
                status = status,
                checkedAt = System.currentTimeMillis(),
            )
        }
    }

    /**
     * Check Premiumize health by calling AccountInfo API.
     */
    fun checkPremiumizeHealth() {
        viewModelScope.launch {
            if (!isPremiumizeConnected.value) {
                _premiumizeHealthStatus.value = PremiumizeHealthStatus.NotConnected
                return@launch
            }
            _premiumizeHealthStatus.value = PremiumizeHealthStatus.Checking

            val accountInfo = premiumizeRepo.getAccountInfo()
            // Only an exact "success" status counts. A null response or any other status is
            // treated as Expired.
            _premiumizeHealthStatus.value = if (accountInfo?.status == "success") {
                PremiumizeHealthStatus.Connected
            } else {
                PremiumizeHealthStatus.Expired
            }
            val status = if (accountInfo?.status == "success") ConnectionStatus.HEALTHY else ConnectionStatus.FAILED
            mediaSourceRepository.updateSourceConnectionStatus(
                sourceId = "premiumize",
                status = status,
                checkedAt = System.currentTimeMillis(),
            )
        }
    }

    /**
     * Check Google Drive health by probing the configured Drive source.
     */
    fun checkGoogleDriveHealth() {
        viewModelScope.launch {
            if (!isGoogleDriveConnected.value) {
                _googleDriveHealthStatus.value = GoogleDriveHealthStatus.NotConnected
                return@launch
            }
            _googleDriveHealthStatus.value = GoogleDriveHealthStatus.Checking

            // A missing Drive source counts as not accessible
            val driveSource = getGoogleDriveSource().value
            // The Drive probe likewise signals failure only by throwing. If it returns normally,
            // the source is accessible.
            val accessible = if (driveSource != null) {
                try {
                    googleDriveRepo.probeSource(driveSource)
                    true
                } catch (e: Exception) {
                    Log.w("SettingsViewModel", "Google Drive health check failed: ${e.message}")
                    false
                }
            } else false

            _googleDriveHealthStatus.value = if (accessible) {
                GoogleDriveHealthStatus.Connected
            } else {
                GoogleDriveHealthStatus.Expired
            }
            val status = if (accessible) ConnectionStatus.HEALTHY else ConnectionStatus.FAILED
            mediaSourceRepository.updateSourceConnectionStatus(
                sourceId = "googledrive",
                status = status,
                checkedAt = System.currentTimeMillis(),
            )
        }
    }

    /**
     * Check health of all local network sources (SMB/WebDAV).
     */
    fun checkLocalNetworkSourcesHealth() {
        // Runs on the IO dispatcher and probes sources one at a time. A failure is caught per
        // source, so one bad source never stops the rest from being checked and recorded.
        viewModelScope.launch(Dispatchers.IO) {
            // Reads a snapshot of the current list. Sources added later are not checked, and an
            // empty list writes no status at all.
            val sources = getLocalNetworkSources().value
            for (instance in sources) {
                val isHealthy = try {
                    // The SMB probe signals failure only by throwing, so returning counts as
                    // healthy. Every non-SMB type goes to WebDAV, whose Boolean result is used
                    // directly as the health value.
                    when (instance.sourceType) {
                        SourceType.SMB -> {
                            smbRepo.probeSource(instance)
                            true
                        }
                        else -> webDavRepo.probeSource(instance)
                    }
                } catch (e: Exception) {
                    Log.w("SettingsViewModel", "Health check failed for ${instance.id}: ${e.message}")
                    false
                }
                val status = if (isHealthy) ConnectionStatus.HEALTHY else ConnectionStatus.FAILED
                mediaSourceRepository.updateSourceConnectionStatus(
                    sourceId = instance.id,
                    status = status,
                    checkedAt = System.currentTimeMillis(),
                )
            }
        }
    }
}
