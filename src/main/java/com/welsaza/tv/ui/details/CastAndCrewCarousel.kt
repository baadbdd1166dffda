/*
 * Renders a details-screen row of people: a section label over horizontally scrolling cards, each
 * with a circular avatar, a name and an optional caption, where focus drives both the section's
 * opacity and each avatar's ring. CastAndCrewCarousel keeps one FocusRequester per credit id,
 * hands each to CastAndCrewItem, and can move focus back onto one of them when its trigger value
 * changes. CastAndCrewItem tracks its own focus flag and passes it to PersonAvatar, which animates
 * the ring and shows either a remote image or initials from personInitials.
 */
package com.welsaza.tv.ui.details

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.shape.CircleShape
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
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.welsaza.tv.data.db.entities.MediaItemCreditWithPerson
import com.welsaza.tv.data.repository.TmdbRepository
import com.welsaza.tv.ui.theme.sectionLabelStyle
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.android.awaitFrame
import kotlinx.coroutines.delay

/**
 * Horizontal carousel of cast and crew.
 *
 * One card per person — fixed-size circular avatar (Coil async image),
 * with the name below and the character/job caption under that. The whole
 * strip is dimmed until it holds focus, and the focused avatar's border
 * brightens.
 *
 * Each item carries a [FocusRequester] that gets registered on its root
 * Column. To restore focus to a specific person, the parent passes
 * [restoreFocusCreditId] and an incrementing [restoreFocusTrigger] counter;
 * each new positive trigger value refocuses the requested item (or the
 * first item when the requested one is unknown).
 */
@Composable
fun CastAndCrewCarousel(
    items: List<MediaItemCreditWithPerson>,
    modifier: Modifier = Modifier,
    onPersonClick: (MediaItemCreditWithPerson) -> Unit = {},
    restoreFocusCreditId: Long? = null,
    restoreFocusTrigger: Int = 0,
) {
    // Returning before any remember or LaunchedEffect means an empty list draws nothing, not even
    // the label, and no restore effect is set up.
    if (items.isEmpty()) return

    val focusManager = LocalFocusManager.current
    val focusRequesters = remember { mutableMapOf<Long, FocusRequester>() }
    // Runs on every recomposition, but getOrPut only creates requesters for ids not seen before,
    // so existing entries keep the identity their LazyRow item attached.
    items.forEach { focusRequesters.getOrPut(it.id) { FocusRequester() } }

    // Restore only runs when the parent bumps [restoreFocusTrigger].
    // A trigger of 0 is skipped so focus isn't stolen on first composition.
    // After an initial delay, up to 8 attempts are made, waiting 16 ms
    // after each failed one.
    LaunchedEffect(restoreFocusTrigger) {
        if (restoreFocusTrigger <= 0) return@LaunchedEffect
        // If the trigger changes again during this wait, LaunchedEffect cancels this run and
        // starts a new one, so only the latest request acts.
        delay(350)
        // Example: restoreFocusCreditId = 42 with no entry for 42 falls through to items[0]; if
        // that item has no entry either, nothing is attempted.
        val target = restoreFocusCreditId?.let { focusRequesters[it] }
            ?: items.firstOrNull()?.let { focusRequesters[it.id] }
            ?: return@LaunchedEffect
        repeat(8) { attempt ->
            try {
                // Each attempt first clears focus with force and waits one frame, so the request
                // is made with nothing focused.
                focusManager.clearFocus(force = true)
                awaitFrame()
                // requestFocus throws IllegalStateException when the requester is not attached to
                // a node, for example when its LazyRow item is not composed yet; that reaches the
                // catch below and leads to another attempt.
                target.requestFocus()
                // Logging has its own catch-all so a Crashlytics error cannot fall into the outer
                // catch and turn a completed request into a retry.
                try {
                    FirebaseCrashlytics.getInstance().log(
                        "castFocus restore attempt=${attempt + 1} creditId=$restoreFocusCreditId",
                    )
                } catch (_: Throwable) {}
                // Success here means requestFocus returned without throwing.
                return@LaunchedEffect
            } catch (_: Exception) {
                // Each failed attempt costs this pause plus one awaitFrame, so all eight together
                // add only a short wait after the 350 ms delay.
                delay(16)
            }
        }
        // Reached only when every attempt threw; focus stays cleared from the last attempt.
        try {
            FirebaseCrashlytics.getInstance().log(
                "castFocus restore FAILED after 8 attempts creditId=$restoreFocusCreditId",
            )
        } catch (_: Throwable) {}
    }

    // Driven by hasFocus on the section Column, which is true while any card inside it holds
    // focus.
    var sectionFocused by remember { mutableStateOf(false) }
    // Applied inside a graphicsLayer block, so the 150 ms fade between 0.5 and 1 changes layer
    // alpha without recomposing the cards.
    val sectionAlpha by animateFloatAsState(
        targetValue = if (sectionFocused) 1f else 0.5f,
        animationSpec = tween(150),
        label = "castSectionAlpha",
    )

    Column(
        modifier = modifier
            .graphicsLayer { alpha = sectionAlpha }
            .onFocusChanged { sectionFocused = it.hasFocus },
    ) {
        Text(
            text = "Cast and crew",
            style = sectionLabelStyle,
            modifier = Modifier.padding(start = 32.dp),
        )
        Spacer(Modifier.height(24.dp))
        LazyRow(
            contentPadding = PaddingValues(start = 32.dp, end = 48.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Keys are credit ids, so they must be unique; isLast is compared against the same
            // list's lastIndex.
            itemsIndexed(items, key = { _, p -> p.id }) { index, person ->
                CastAndCrewItem(
                    person = person,
                    isLast = index == items.lastIndex,
                    onClick = { onPersonClick(person) },
                    requester = focusRequesters[person.id],
                )
            }
        }
    }
}

@Composable
private fun CastAndCrewItem(
    person: MediaItemCreditWithPerson,
    isLast: Boolean,
    onClick: () -> Unit,
    requester: FocusRequester? = null,
) {
    // Tracks isFocused of this card alone and feeds the avatar ring.
    var focused by remember { mutableStateOf(false) }
    val interactionSource = remember { MutableInteractionSource() }
    // The requester is attached only when the parent supplied one; right = Cancel on the last card
    // stops D-pad right at the row's end; clickable has no indication, so the ring is the only
    // focus feedback.
    Column(
        modifier = Modifier
            .width(120.dp)
            .then(if (requester != null) Modifier.focusRequester(requester) else Modifier)
            .onFocusChanged { focused = it.isFocused }
            .focusProperties { if (isLast) right = FocusRequester.Cancel }
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        PersonAvatar(
            profilePath = person.personProfilePath,
            displayName = person.personName,
            isFocused = focused,
        )
        Spacer(Modifier.height(8.dp))
        Text(
            person.personName,
            color = Color.White,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(horizontal = 4.dp),
            style = MaterialTheme.typography.labelSmall,
        )
        // character wins over job: a null character falls back to job, but a blank non-null
        // character gives a blank caption, which hides the line instead of falling back.
        val caption = person.character ?: person.job
        if (!caption.isNullOrBlank()) {
            Spacer(Modifier.height(2.dp))
            Text(
                caption,
                color = Color.White.copy(alpha = 0.6f),
                textAlign = TextAlign.Center,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(horizontal = 4.dp),
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

/**
 * Circular avatar with focus ring. Falls back to an initials placeholder
 * when no image URL can be built from [profilePath]. The URL comes from
 * [TmdbRepository]'s helper at the w185 size.
 */
@Composable
fun PersonAvatar(
    profilePath: String?,
    displayName: String,
    isFocused: Boolean,
    size: Dp = 96.dp,
) {
    // The ring fades to transparent instead of being removed, so the 2 dp border is always laid
    // out and the avatar does not shift when focus changes.
    val ringColor by animateColorAsState(
        targetValue = if (isFocused) Color.White else Color.Transparent,
        animationSpec = tween(150),
        label = "personAvatarBorder",
    )
    // The border is drawn at full size, padding leaves a 4 dp gap inside it, and only the inner
    // area is clipped and filled black; at the default 96 dp the image is an 88 dp circle.
    Box(
        modifier = Modifier
            .size(size)
            .border(2.dp, ringColor, CircleShape)
            .padding(4.dp)
            .clip(CircleShape)
            .background(Color.Black),
        contentAlignment = Alignment.Center,
    ) {
        val url = TmdbRepository.Helpers.buildTmdbImageUrl(profilePath, "w185")
        // Only a null URL from the helper selects the initials branch.
        if (url != null) {
            AsyncImage(
                model = url,
                contentDescription = displayName,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize(),
            )
        } else {
            Text(
                text = personInitials(displayName),
                color = Color.White,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleMedium,
            )
        }
    }
}

private fun personInitials(name: String): String {
    // Trims and splits on runs of whitespace; the filter drops the single empty string that
    // splitting an empty name yields.
    val parts = name.trim().split("\\s+".toRegex()).filter { it.isNotEmpty() }
    return when {
        parts.isEmpty() -> "?"
        // Examples: "ada" gives "A", "ada lee ray" gives "AR" with middle parts ignored, and a
        // blank name gives "?".
        parts.size == 1 -> parts[0].take(1).uppercase()
        else -> (parts.first().take(1) + parts.last().take(1)).uppercase()
    }
}
