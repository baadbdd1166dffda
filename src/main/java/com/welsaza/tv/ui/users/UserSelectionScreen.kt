/*
 * Shows a row of profile cards followed by an add-user card, fed by the view model's users and
 * currentUserId flows. When the user list changes, it queues avatar image loads. When the list or
 * the current id changes, it scrolls to the current user's card and focuses it, falling back to
 * the first card. Each ProfileCard tracks centre and Enter key state to tell a short press, which
 * reaches clickable and onClick, from a 600 ms hold, which fires onLongClick and swallows the
 * key-up. Focus requesters are matched to cards by list position.
 */
package com.welsaza.tv.ui.users

import android.view.KeyEvent
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.Coil
import coil.request.ImageRequest
import com.welsaza.tv.data.db.entities.User
import com.welsaza.tv.ui.components.AvatarImage
import com.welsaza.tv.ui.theme.Orange800
import com.welsaza.tv.ui.theme.Slate700
import kotlinx.coroutines.delay

@Composable
fun UserSelectionScreen(
    onNavigateToDashboard: () -> Unit,
    onNavigateToCreateUser: () -> Unit,
    onNavigateToEditUser: (String) -> Unit,
    model: UserSelectionViewModel = hiltViewModel(),
) {
    // Read once per composition: the row's items then see the same list as userCardRequesters.
    val users = model.users.collectAsState().value
    // currentUserId may be null or name an id that is missing from users; the focus effect below
    // sends both cases to index 0.
    val currentUserId by model.currentUserId.collectAsState()
    val context = LocalContext.current

    // Preload avatar images so the cards render without delay
    LaunchedEffect(users) {
        // A new users list re-enqueues a load for every avatar; mapNotNull skips users whose
        // avatarId is null. enqueue does not wait for the loads, so the effect ends right away.
        val imageLoader = Coil.imageLoader(context)
        users.mapNotNull { it.avatarId }.forEach { avatarId ->
            imageLoader.enqueue(
                ImageRequest.Builder(context)
                    .data("https://media.example/avatars/$avatarId.jpg")
                    .build()
            )
        }
    }

    val listState = rememberLazyListState()
    // Keyed on size only, so a reordered list of the same length keeps its requesters, still
    // paired with cards by index. A size change builds a fresh list.
    val userCardRequesters = remember(users.size) { List(users.size) { FocusRequester() } }

    // Runs again whenever users or currentUserId changes. Example: with ids a, b, c and
    // currentUserId b, targetIndex is 1; with x or null it is 0.
    LaunchedEffect(users, currentUserId) {
        if (users.isEmpty()) return@LaunchedEffect
        val targetIndex = if (currentUserId != null) {
            val idx = users.indexOfFirst { it.id == currentUserId }
            if (idx >= 0) idx else 0
        } else 0
        // Scrolling first brings the target card into composition so its requester is attached. A
        // requestFocus on a requester that isn't attached can throw, and the catch below absorbs
        // that.
        listState.scrollToItem(targetIndex)
        delay(150)
        try {
            // getOrNull returns null instead of throwing when targetIndex is past the end of the
            // requester list.
            userCardRequesters.getOrNull(targetIndex)?.requestFocus()
        } catch (_: Exception) {}
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "Who's watching?",
                style = MaterialTheme.typography.headlineLarge,
                color = Color.White,
                fontWeight = FontWeight.Light
            )

            Spacer(modifier = Modifier.height(72.dp))

            // focusGroup makes the cards one focus group for D-pad moves, and the 80 dp content
            // padding keeps the first and last cards off the screen edges.
            LazyRow(
                modifier = Modifier.focusGroup(),
                state = listState,
                contentPadding = PaddingValues(horizontal = 80.dp),
                horizontalArrangement = Arrangement.spacedBy(40.dp)
            ) {
                // Keying items by user id keeps each card's remembered focus and key state with
                // its user across reorders, while the requester is still picked by index.
                itemsIndexed(users, key = { _, it -> it.id }) { index, user ->
                    ProfileCard(
                        user = user,
                        isActive = currentUserId == user.id,
                        requester = userCardRequesters[index],
                        onClick = SelectUserAction(model, user, onNavigateToDashboard),
                        onLongClick = EditUserAction(onNavigateToEditUser, user)
                    )
                }

                // This fixed key must differ from every user id, because LazyRow keys must be
                // unique.
                item(key = "__add_user__") {
                    AddUserCard(onClick = onNavigateToCreateUser)
                }
            }
        }
    }
}

@Composable
internal fun ProfileCard(
    user: User,
    isActive: Boolean,
    requester: FocusRequester,
    onClick: () -> Unit,
    onLongClick: () -> Unit = {},
) {
    // Tracks whether this card has focus and drives its alpha, border and label weight.
    var focused by remember { mutableStateOf(false) }
    // True while centre or Enter is held down on this card; the long-press effect below is keyed
    // on it.
    var selectDown by remember { mutableStateOf(false) }
    // Set once a hold has fired onLongClick, so the matching key-up can be consumed.
    var longPressHandled by remember { mutableStateOf(false) }

    // The card is fully opaque when focused or when it is the current user, and dimmed to 0.55
    // otherwise.
    val alpha by animateFloatAsState(
        targetValue = if (focused || isActive) 1f else 0.55f,
        label = "cardAlpha"
    )

    // Each change of selectDown restarts this effect and cancels a pending delay. Example: a
    // release at 300 ms cancels the wait, so no long click fires and clickable gets the press.
    // Holding past 600 ms fires onLongClick once.
    LaunchedEffect(selectDown) {
        if (selectDown) {
            // Cleared on each new press so a previous long press can't make this key-up get
            // swallowed.
            longPressHandled = false
            delay(600L)
            // The check runs again after the wait, so onLongClick only fires if the key is still
            // down.
            if (selectDown) {
                longPressHandled = true
                onLongClick()
            }
        }
    }

    Column(
        modifier = Modifier
            .width(160.dp)
            .alpha(alpha)
            .focusRequester(requester)
            .onFocusChanged {
                focused = it.isFocused
                // Losing focus mid-press clears both flags, which cancels the pending long press
                // and keeps this card from treating a later key-up as its own.
                if (!it.isFocused) {
                    selectDown = false
                    longPressHandled = false
                }
            }
            .onPreviewKeyEvent { event ->
                val code = event.nativeKeyEvent.keyCode
                // Only centre and Enter are tracked. Every other key returns false and passes on
                // unchanged.
                if (code == KeyEvent.KEYCODE_DPAD_CENTER || code == KeyEvent.KEYCODE_ENTER) {
                    when (event.nativeKeyEvent.action) {
                        // Key-down returns false so clickable still receives it and can start its
                        // own press.
                        KeyEvent.ACTION_DOWN -> { selectDown = true; false }
                        KeyEvent.ACTION_UP -> {
                            selectDown = false
                            // Swallow the key-up that ended a long press so it doesn't also click
                            val wasLong = longPressHandled
                            longPressHandled = false
                            // Returning true consumes the key-up after a long press, so clickable
                            // never completes a click. After a short press it returns false and
                            // the click goes through.
                            wasLong
                        }
                        else -> false
                    }
                } else false
            }
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onClick
            ),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The avatar's border follows focus; see AvatarCircle.
        AvatarCircle(user, focused, isActive)
        Spacer(modifier = Modifier.height(20.dp))
        Text(
            text = user.displayName,
            style = MaterialTheme.typography.bodyLarge,
            color = Color.White,
            fontWeight = if (focused) FontWeight.SemiBold else FontWeight.Normal,
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        Spacer(modifier = Modifier.height(8.dp))
        // ProfileBadge always takes up vertical space, either a pill or a 26 dp spacer, so the
        // cards keep a steady height.
        ProfileBadge(user)
    }
}

/**
 * Mirrors ProfileCard's layout but has no key handling or requester, so it is reached only by
 * D-pad movement and selected through clickable.
 */
@Composable
internal fun AddUserCard(onClick: () -> Unit) {
    var focused by remember { mutableStateOf(false) }
    val alpha by animateFloatAsState(
        targetValue = if (focused) 1f else 0.55f,
        label = "addUserCardAlpha"
    )
    // Fades the circle's border in to white on focus and out to transparent on blur.
    val borderColor by animateColorAsState(
        targetValue = if (focused) Color.White else Color.Transparent,
        label = "addUserBorderColor"
    )

    Column(
        modifier = Modifier
            .width(160.dp)
            .alpha(alpha)
            .onFocusChanged { focused = it.isFocused }
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onClick
            ),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier
                .size(128.dp)
                .background(Slate700, CircleShape)
                .border(width = 2.dp, color = borderColor, shape = CircleShape),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = Icons.Filled.Add,
                contentDescription = null,
                modifier = Modifier.size(48.dp),
                tint = Color.White
            )
        }
        Spacer(modifier = Modifier.height(20.dp))
        Text(
            text = "Add a user…",
            style = MaterialTheme.typography.bodyLarge,
            color = Color.White,
            fontWeight = if (focused) FontWeight.SemiBold else FontWeight.Normal,
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        // Together with the next spacer this adds 34 dp, which matches ProfileCard's 8 dp spacer
        // plus the 26 dp spacer it shows when there is no badge.
        Spacer(modifier = Modifier.height(8.dp))
        Spacer(modifier = Modifier.height(26.dp))
    }
}

@Composable
private fun AvatarCircle(user: User, focused: Boolean, isActive: Boolean) {
    // Animates between white when focused and transparent otherwise.
    val borderColor by animateColorAsState(
        targetValue = if (focused) Color.White else Color.Transparent,
        label = "borderColor"
    )
    Box(
        modifier = Modifier
            .size(128.dp)
            .border(width = 2.dp, color = borderColor, shape = CircleShape)
    ) {
        AvatarImage(
            avatarId = user.avatarId,
            displayName = user.displayName,
            modifier = Modifier.fillMaxSize(),
            style = MaterialTheme.typography.headlineLarge
        )
    }
}

@Composable
private fun ProfileBadge(user: User) {
    // Admin wins over age restriction. Example: a non-admin with ageRestrictionLevel 13 gets a
    // "13+" pill, and a user with neither gets an empty 26 dp spacer.
    when {
        user.isAdmin -> BadgePill("Admin", Orange800)
        // The pill takes this half-transparent white for its text and derives its faint background
        // from it.
        user.ageRestrictionLevel != null -> BadgePill("${user.ageRestrictionLevel}+", Color.White.copy(alpha = 0.45f))
        else -> Spacer(modifier = Modifier.height(26.dp))
    }
}

@Composable
private fun BadgePill(label: String, color: Color) {
    // The background uses the same colour as the text at 0.18 alpha, so each pill is a faint tint
    // of its label colour.
    Box(
        modifier = Modifier
            .background(color.copy(alpha = 0.18f), RoundedCornerShape(6.dp))
            .padding(horizontal = 12.dp, vertical = 4.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            text = label,
            style = MaterialTheme.typography.labelMedium,
            color = color,
            fontWeight = FontWeight.SemiBold
        )
    }
}
