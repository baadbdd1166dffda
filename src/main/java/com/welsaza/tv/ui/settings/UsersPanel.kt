/*
 * Renders the Profiles settings section: a focusable row per user with avatar, name, badges and an
 * Edit chip while focused, then an Add button. Clicking a row or the Add button first records a
 * pending focus key through onPendingFocusKeyChange and then calls the edit or add callback, so
 * the caller can keep that key while another screen is shown. When the panel composes with a key
 * set, a LaunchedEffect moves focus to the matching row and then clears the key. Each row tracks
 * its own focus in local state, which drives its text, badge and chip colors.
 */
package com.welsaza.tv.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.welsaza.tv.data.db.entities.User
import com.welsaza.tv.ui.components.AvatarImage
import com.welsaza.tv.ui.components.ButtonSecondary
import com.welsaza.tv.ui.components.primaryClickable
import com.welsaza.tv.ui.theme.orange800
import kotlinx.coroutines.android.awaitFrame
import kotlinx.coroutines.delay

/**
 * Recorded as the pending key when Add is clicked. The restore effect looks keys up only among
 * user ids, so with no matching id it clears this key without moving focus.
 */
private const val ADD_BUTTON_KEY = "__add__"

@Composable
fun UsersPanel(
    users: List<User>,
    onAddUser: () -> Unit,
    onEditUser: (User) -> Unit,
    pendingFocusKey: String? = null,
    onPendingFocusKeyChange: (String?) -> Unit = {}
) {
    SettingsSectionLabel("Profiles")

    // Focus requester for each user row (id → FocusRequester)
    val focusRequesters = remember(users) {
        users.associate { it.id to FocusRequester() }
    }
    val focusManager = LocalFocusManager.current

    // Restore focus to the pending row, retrying a few times until it succeeds.
    LaunchedEffect(pendingFocusKey, focusRequesters) {
        if (pendingFocusKey == null) return@LaunchedEffect
        // A key with no matching row is cleared so the effect does not wait on it.
        val requester = focusRequesters[pendingFocusKey] ?: run {
            onPendingFocusKeyChange(null); return@LaunchedEffect
        }
        // Wait one frame so the rows are composed
        awaitFrame()
        // requestFocus throws while the requester is not yet attached to a composed focus target,
        // so each failure waits 50 ms and tries again: up to 10 tries, about 500 ms of waiting
        // before giving up.
        repeat(10) {
            try {
                // Forced clear drops the current focus even if its holder would refuse, so the
                // request starts from no focused element.
                focusManager.clearFocus(force = true)
                requester.requestFocus()
                onPendingFocusKeyChange(null)
                return@LaunchedEffect
            } catch (_: Exception) {
                delay(50)
            }
        }
        // The key is cleared even after every try fails, so later compositions do not retry the
        // focus move.
        onPendingFocusKeyChange(null)
    }

    if (users.isEmpty()) {
        Text(
            "No users found.",
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.4f),
            style = MaterialTheme.typography.bodySmall
        )
    } else {
        users.forEach { user ->
            val requester = focusRequesters[user.id]
            UserRow(
                user = user,
                onEdit = {
                    onPendingFocusKeyChange(user.id)
                    onEditUser(user)
                },
                requester = requester
            )
        }
    }
    Spacer(Modifier.height(16.dp))
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start
    ) {
        ButtonSecondary(
            onClick = {
                onPendingFocusKeyChange(ADD_BUTTON_KEY)
                onAddUser()
            },
            text = "Add a new user"
        )
    }
}

@Composable
private fun UserRow(
    user: User,
    onEdit: () -> Unit,
    requester: FocusRequester? = null
) {
    // Held per row and lost if the row leaves composition; onFocusChanged below keeps it in step.
    var isFocused by remember { mutableStateOf(false) }
    // Shared by the name and the Edit chip, so both switch color together.
    val textColor = if (isFocused) Color.Black else MaterialTheme.colorScheme.onSurface

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .onFocusChanged { isFocused = it.isFocused }
            .primaryClickable(
                shape = RoundedCornerShape(6.dp),
                focusRequester = requester,
                onClick = onEdit
            )
            .padding(horizontal = 20.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        AvatarImage(
            avatarId = user.avatarId,
            displayName = user.displayName,
            modifier = Modifier.size(44.dp).clip(CircleShape),
            style = MaterialTheme.typography.titleSmall
        )
        Spacer(Modifier.width(16.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(user.displayName, color = textColor, style = MaterialTheme.typography.bodyMedium)
            // The badge row is composed only when at least one badge applies, so rows without
            // badges get no extra top padding.
            if (user.isAdmin || user.ageRestrictionLevel != null) {
                Row(
                    modifier = Modifier.padding(top = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    if (user.isAdmin) {
                        UserBadge("Admin", orange800)
                    }
                    if (user.ageRestrictionLevel != null) {
                        // For a level of 13 the label reads Age 13+; its color follows focus like
                        // the name.
                        UserBadge(
                            "Age ${user.ageRestrictionLevel}+",
                            if (isFocused) Color.Black.copy(alpha = 0.7f)
                            else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
                        )
                    }
                }
            }
        }
        // The Edit chip shows only on the focused row, on a background of textColor at 12% alpha.
        if (isFocused) {
            Spacer(Modifier.width(12.dp))
            Box(
                modifier = Modifier
                    .background(textColor.copy(alpha = 0.12f), RoundedCornerShape(4.dp))
                    .padding(horizontal = 14.dp, vertical = 6.dp)
            ) {
                Text(
                    "Edit",
                    color = textColor,
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = FontWeight.Medium
                )
            }
        }
    }
}

@Composable
private fun UserBadge(text: String, color: Color) {
    // Background uses the given color at 15% alpha behind text drawn at full color.
    Box(
        modifier = Modifier
            .background(color.copy(alpha = 0.15f), RoundedCornerShape(4.dp))
            .padding(horizontal = 6.dp, vertical = 2.dp)
    ) {
        Text(
            text,
            color = color,
            style = MaterialTheme.typography.labelSmall
        )
    }
}
