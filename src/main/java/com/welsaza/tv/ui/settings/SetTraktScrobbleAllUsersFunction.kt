/*
 * Boolean callback object forwarding each value to the view model's setTraktScrobbleAllUsers.
 */
package com.welsaza.tv.ui.settings

private class SetTraktScrobbleAllUsersFunction(
    private val viewModel: SettingsViewModel,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        viewModel.setTraktScrobbleAllUsers(value)
    }
}
