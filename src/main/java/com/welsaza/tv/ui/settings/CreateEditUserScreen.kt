/*
 * Builds the profile create or edit form: a name field beside an avatar preview, a row of avatar
 * colours, an Admin toggle and, for non-admins, age-limit pills. All of these are bound to the
 * ViewModel's uiState and setters. Editing loads the profile by id once, and saving is reported
 * back through state.isSaved, which pops the screen. The body waits until the user count is
 * resolved, then shows either an admin-only notice or the form, depending on canEdit and
 * isFirstUser. The private composables below change their border, background or text colour while
 * they hold focus.
 */
package com.welsaza.tv.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.welsaza.tv.ui.components.AvatarImage
import com.welsaza.tv.ui.components.ButtonPrimary
import com.welsaza.tv.ui.components.ButtonSecondary
import com.welsaza.tv.ui.components.SwitchPrimary
import com.welsaza.tv.ui.components.avatarColor
import com.welsaza.tv.ui.components.avatarIds
import com.welsaza.tv.ui.components.primaryClickable
import com.welsaza.tv.ui.theme.slate700

/**
 * Age limits offered for a non-admin profile; null is no limit. The values are the minimum ages
 * CertificationMapper gives.
 */
private val AGE_RESTRICTION_LEVELS: List<Int?> = listOf(null, 0, 7, 13, 16)

/**
 * Create a profile (userId null) or edit the one with userId. Only an admin may do either, except
 * for the very first profile, which anyone creates. Leaves the screen once the profile is saved.
 */
@Composable
fun CreateEditUserScreen(
    navController: NavController,
    userId: String?,
    canEdit: Boolean,
    model: CreateEditUserViewModel = hiltViewModel(),
) {
    val state by model.uiState.collectAsState()
    // isFirstUser and countResolved are separate flows from uiState, and they control whether the
    // form is shown at all.
    val isFirstUser by model.isFirstUser.collectAsState()
    val countResolved by model.countResolved.collectAsState()

    // Only an existing id triggers a load. A null id keeps the ViewModel's initial state for a new
    // profile, and keying on userId stops recomposition from reloading it.
    LaunchedEffect(userId) {
        if (userId != null) model.loadUser(userId)
    }
    // Keyed on isSaved, so the pop happens once when save flips it to true, not on every
    // recomposition.
    LaunchedEffect(state.isSaved) {
        if (state.isSaved) navController.popBackStack()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 80.dp, vertical = 48.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = if (userId != null) "Edit profile" else "Add a profile",
            color = Color.White,
            style = MaterialTheme.typography.headlineLarge
        )
        Spacer(Modifier.height(32.dp))

        // Nothing is shown until the user count is known, so the first profile never flashes the
        // admin-only message.
        if (!countResolved) return@Column
        // The form is blocked only when both are false. For example, canEdit false with
        // isFirstUser true still shows the full form.
        if (!canEdit && !isFirstUser) {
            Text(
                text = "Only an admin can add or edit profiles.",
                color = Color.LightGray,
                style = MaterialTheme.typography.bodyMedium
            )
            Spacer(Modifier.height(24.dp))
            ButtonSecondary(text = "Back", onClick = { navController.popBackStack() })
            // Returning here ends the column's content, so none of the form below is composed.
            return@Column
        }

        Row(verticalAlignment = Alignment.CenterVertically) {
            // The preview follows the selected avatar id and the typed name together, updating as
            // either changes in state.
            AvatarImage(
                avatarId = state.selectedAvatarId,
                displayName = state.displayName,
                modifier = Modifier.size(96.dp),
                style = MaterialTheme.typography.headlineLarge
            )
            Spacer(Modifier.width(32.dp))
            // The keyboard's Done action calls model.save, the same action as the Save button.
            NameField(
                name = state.displayName,
                onNameChange = model::setDisplayName,
                onDone = model::save
            )
        }

        Spacer(Modifier.height(32.dp))
        FormLabel("Avatar")
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            // Each id in avatarIds becomes one circle in its own colour, marked selected by
            // equality with state.selectedAvatarId. A tap only records the id in the ViewModel.
            avatarIds.forEach { avatarId ->
                AvatarOption(
                    color = avatarColor(avatarId),
                    selected = avatarId == state.selectedAvatarId,
                    onClick = { model.setSelectedAvatarId(avatarId) }
                )
            }
        }

        Spacer(Modifier.height(32.dp))
        // The whole row toggles isAdmin, and turning it on hides the age section below.
        ToggleRow(label = "Admin", checked = state.isAdmin, onCheckedChange = model::setIsAdmin)

        // Admins see everything, so the limit applies to other profiles only.
        if (!state.isAdmin) {
            Spacer(Modifier.height(24.dp))
            FormLabel("Age restriction")
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Each level becomes a pill: null reads "No limit" and 13 reads "13+". A pill is
                // selected when it equals state.ageRestrictionLevel, so a null level marks "No
                // limit".
                AGE_RESTRICTION_LEVELS.forEach { level ->
                    ChoicePill(
                        label = if (level == null) "No limit" else "$level+",
                        selected = level == state.ageRestrictionLevel,
                        onClick = { model.setAgeRestrictionLevel(level) }
                    )
                }
            }
        }

        Spacer(Modifier.height(40.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            ButtonSecondary(text = "Cancel", onClick = { navController.popBackStack() })
            // Enabled only for a name with a non-space character, so "   " leaves Save disabled.
            ButtonPrimary(
                text = "Save",
                onClick = model::save,
                enabled = state.displayName.isNotBlank()
            )
        }
    }
}

/**
 * Grey caption with a 12dp gap below it, placed above the avatar and age rows.
 */
@Composable
private fun FormLabel(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(bottom = 12.dp),
        color = Color.LightGray,
        style = MaterialTheme.typography.bodyMedium
    )
}

/**
 * Single-line text field in a 420dp pill. The white border shows only while the field holds focus,
 * and the placeholder shows only while the name is empty.
 */
@Composable
private fun NameField(name: String, onNameChange: (String) -> Unit, onDone: () -> Unit) {
    // Local focus flag, set by onFocusChanged on the text field and read by the border of the
    // surrounding Box.
    var isFocused by remember { mutableStateOf(false) }
    Box(
        modifier = Modifier
            .width(420.dp)
            .background(slate700, RoundedCornerShape(48.dp))
            .border(
                width = 2.dp,
                color = if (isFocused) Color.White else Color.Transparent,
                shape = RoundedCornerShape(48.dp)
            )
            .padding(horizontal = 24.dp, vertical = 12.dp),
        contentAlignment = Alignment.CenterStart
    ) {
        BasicTextField(
            value = name,
            onValueChange = onNameChange,
            modifier = Modifier
                .fillMaxWidth()
                .onFocusChanged { isFocused = it.isFocused },
            textStyle = TextStyle(color = Color.White, fontSize = 18.sp),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { onDone() }),
            singleLine = true,
            cursorBrush = SolidColor(Color.White),
            decorationBox = { innerTextField ->
                if (name.isEmpty()) {
                    // Drawn before innerTextField and only while name is empty, so it vanishes
                    // with the first character typed.
                    Text(
                        text = "Name",
                        style = TextStyle(color = Color.White.copy(alpha = 0.4f), fontSize = 18.sp)
                    )
                }
                innerTextField()
            }
        )
    }
}

/**
 * The modifier order sets the sizes. The 64dp circle carries the focus ring, 4dp padding leaves a
 * 56dp clickable circle, and 2dp more leaves a 52dp coloured disc inside the ring.
 */
@Composable
private fun AvatarOption(color: Color, selected: Boolean, onClick: () -> Unit) {
    // Set by onFocusChanged, which sits after the outer border in the chain, so a change redraws
    // only the ring colour.
    var isFocused by remember { mutableStateOf(false) }
    Box(
        modifier = Modifier
            .size(64.dp)
            .border(2.dp, if (isFocused) Color.White else Color.Transparent, CircleShape)
            .padding(4.dp)
            .onFocusChanged { isFocused = it.isFocused }
            .primaryClickable(shape = CircleShape, onClick = onClick)
            .padding(2.dp)
            .background(color, CircleShape),
        contentAlignment = Alignment.Center
    ) {
        // The check icon is the only mark of selection, and focus never changes it.
        if (selected) {
            Icon(
                imageVector = Icons.Filled.Check,
                contentDescription = "Selected",
                tint = Color.White
            )
        }
    }
}

/**
 * There are three looks. Selected and unfocused gives a slate background with white text. Focused
 * gives a transparent background with black text whether selected or not. Otherwise the background
 * is transparent with white text.
 */
@Composable
private fun ChoicePill(label: String, selected: Boolean, onClick: () -> Unit) {
    var isFocused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(48.dp)
    Box(
        modifier = Modifier
            .onFocusChanged { isFocused = it.isFocused }
            .primaryClickable(shape = shape, onClick = onClick)
            .background(if (selected && !isFocused) slate700 else Color.Transparent, shape)
            .padding(horizontal = 20.dp, vertical = 8.dp)
    ) {
        Text(
            text = label,
            color = if (isFocused) Color.Black else Color.White,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

/**
 * The whole 420dp row is clickable and calls onCheckedChange with the inverse of checked. The
 * label's weight of 1f pushes the switch to the right edge.
 */
@Composable
private fun ToggleRow(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    var isFocused by remember { mutableStateOf(false) }
    Row(
        modifier = Modifier
            .width(420.dp)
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
        // The switch also calls onCheckedChange directly, so both the row and the switch change
        // the same value.
        SwitchPrimary(checked = checked, onCheckedChange = onCheckedChange)
    }
}
