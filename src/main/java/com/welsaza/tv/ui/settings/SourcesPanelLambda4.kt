/*
 * Packages the arguments of one SourcesPanelContent call as a (Composer, Int) -> Unit function
 * object, so it can be handed on wherever a composable lambda of that shape is expected. The
 * constructor captures every value once as a read-only property, so each invocation renders with
 * the same inputs and new values need a new instance. Every service instance parameter is a
 * non-null SourceInstance, so the caller must have one for each service before building it.
 */
package com.welsaza.tv.ui.settings

import androidx.compose.runtime.Composer
import androidx.compose.ui.focus.FocusRequester
import androidx.navigation.NavController
import com.welsaza.tv.data.db.entities.SourceInstance

// Forwards the captured arguments, plus the composer and change flags, to the panel content.
class SourcesPanelLambda4(
    private val navController: NavController,
    private val sources: List<Any>,
    private val items: List<Any>,
    private val folders: List<Any>,
    private val dropboxEnabled: Boolean,
    private val dropboxStatus: DropboxHealthStatus,
    private val dropboxInstance: SourceInstance,
    private val dropboxConnected: Boolean,
    private val dropboxError: String,
    private val realDebridInstance: SourceInstance,
    private val realDebridEnabled: Boolean,
    private val realDebridError: String,
    private val torboxStatus: TorboxHealthStatus,
    private val torboxInstance: SourceInstance,
    private val torboxEnabled: Boolean,
    private val torboxError: String,
    private val alldebridStatus: AlldebridHealthStatus,
    private val alldebridInstance: SourceInstance,
    private val alldebridEnabled: Boolean,
    private val alldebridError: String,
    private val premiumizeStatus: PremiumizeHealthStatus,
    private val premiumizeInstance: SourceInstance,
    private val premiumizeEnabled: Boolean,
    private val googleDriveStatus: GoogleDriveHealthStatus,
    private val googleDriveInstance: SourceInstance,
    private val googleDriveEnabled: Boolean,
    private val focusRequester: FocusRequester,
    private val onClick: (Any?) -> Unit,
    private val index: Int,
    private val count: Int,
    private val selected: Int
) : (Composer, Int) -> Unit {
    /**
     * Captured values go first in constructor order; composer and changed are passed through last
     * and are not read here.
     */
    override fun invoke(composer: Composer, changed: Int) {
        SourcesPanelContent(navController, sources, items, folders, dropboxEnabled, dropboxStatus,
            dropboxInstance, dropboxConnected, dropboxError, realDebridInstance, realDebridEnabled,
            realDebridError, torboxStatus, torboxInstance, torboxEnabled, torboxError, alldebridStatus,
            alldebridInstance, alldebridEnabled, alldebridError, premiumizeStatus, premiumizeInstance,
            premiumizeEnabled, googleDriveStatus, googleDriveInstance, googleDriveEnabled,
            focusRequester, onClick, index, count, selected, composer, changed)
    }
}
