/*
 * Holds the connect form's values and change callbacks so the form can be run later as a function
 * of a composer and an int, which are passed straight on to renderConnectForm.
 */
package com.welsaza.tv.ui.settings

import androidx.compose.runtime.Composer

class ConnectWebDavFormLambda(
    private val state: ConnectWebDavUiState,
    private val url: String,
    private val onUrlChange: (String) -> Unit,
    private val username: String,
    private val onUsernameChange: (String) -> Unit,
    private val password: String,
    private val onPasswordChange: (String) -> Unit,
    private val path: String,
    private val onPathChange: (String) -> Unit,
    private val allowInsecure: Boolean,
    private val onAllowInsecureChange: (Boolean) -> Unit,
    private val onConnect: () -> Unit,
    private val changed: Int,
    private val changedDefault: Int
) : Function2<Composer?, Int, Unit> {
    override fun invoke(p1: Composer?, p2: Int) {
        // The captured changed and changedDefault values go before the composer, and the int given
        // at call time goes last; this order must match renderConnectForm.
        renderConnectForm(state, url, onUrlChange, username, onUsernameChange, password, onPasswordChange, path, onPathChange, allowInsecure, onAllowInsecureChange, onConnect, changed, changedDefault, p1, p2)
    }
}
