/*
 * Renders one carousel card for a recently added episode, or for a group of episodes, from an
 * EpisodeCarouselItem. One representative episode supplies the thumbnail, the logo, the title and
 * the focus callbacks, and all artwork comes from LocalArtworkResolver. For a group, two tilted
 * FauxStackCard layers are drawn behind the main thumbnail. A caller can pull focus onto the card
 * by setting isFocusPending, and it must reset that flag through onPendingFocusConsumed. On
 * gaining focus the card reports its backdrop and logo through onFocused, and pressing it shrinks
 * it through an animated scale.
 */
package com.welsaza.tv.ui.components

import android.util.Log
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Tv
import androidx.compose.material3.Icon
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
import androidx.compose.ui.zIndex
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.welsaza.tv.ui.dashboard.EpisodeCarouselItem
import com.welsaza.tv.ui.theme.Slate700
import com.welsaza.tv.util.LocalArtworkResolver
import kotlinx.coroutines.delay

/**
 * onFocused and the pending-focus callbacks default to no-ops, so a caller that does not drive the
 * shared backdrop or restore focus can pass only item and onClick.
 */
@Composable
fun RecentlyAddedEpisodeItem(
    item: EpisodeCarouselItem,
    onClick: () -> Unit,
    onFocused: (backdrop: String?, logo: String?) -> Unit = { _, _ -> },
    isFocusPending: Boolean = false,
    onPendingFocusConsumed: () -> Unit = {}
) {
    val artwork = LocalArtworkResolver.current

    // 1. Focus & Scale Logic
    val focusRequester = remember { FocusRequester() }
    // Set only from onFocusChanged; it drives the white border and the zIndex, so a focused card
    // draws above its neighbours.
    var isFocused by remember { mutableStateOf(false) }

    // 2. Interaction Logic (press scale)
    val interactionSource = remember { MutableInteractionSource() }
    // True only while the clickable below, which shares this interaction source, reports a press;
    // indication = null makes the scale the only press feedback.
    val isPressed by interactionSource.collectIsPressedAsState()

    // Animates between 1.0 and 0.90, so a pressed 240dp card draws about 216dp wide; scale changes
    // drawing only, not the layout size.
    val scale by animateFloatAsState(
        targetValue = if (isPressed) 0.90f else 1.0f,
        label = "scale"
    )

    // A group is shown through its representative episode, so every per-episode lookup below works
    // the same for both cases.
    val episode = when (item) {
        is EpisodeCarouselItem.Single -> item.episode
        is EpisodeCarouselItem.Group -> item.representative
    }

    // Keyed on isFocusPending, so the effect runs again only when the flag changes; if the caller
    // never resets it to false, a second true does nothing.
    LaunchedEffect(isFocusPending) {
        if (isFocusPending) {
            // Used only in the failure log below; it is separate from the card's showTitle and
            // reads the episode's own title.
            val showTitle = episode.metadata?.title ?: "?"
            var attempts = 0
            var focused = false
            // The node may not be attached yet, so retry for a few frames
            while (!focused && attempts < 30) {
                // Compose throws IllegalStateException when a FocusRequester is used before its
                // node is attached, so that case counts as a failed attempt rather than a crash.
                focused = try {
                    focusRequester.requestFocus()
                    true
                } catch (_: IllegalStateException) {
                    false
                }
                // At most 30 attempts, 16ms apart, which is about 480ms or about 30 frames at
                // 60Hz.
                if (!focused) {
                    attempts++
                    delay(16)
                }
            }
            if (!focused) {
                Log.e("CarouselNav", "RecentlyAddedEpisodeItem[$showTitle] requestFocus() FAILED after retries")
            }
            // Called whether focus succeeded or not, so the caller can always clear its pending
            // flag.
            onPendingFocusConsumed()
        }
    }

    // 3. Data Resolution
    // Resolve Image
    val imageUrl = artwork.resolveThumb(episode, isAvailable = episode.isAvailable)

    // Determine Titles
    val showTitle = episode.parentMetadata?.title ?: episode.metadata?.title ?: if(item is EpisodeCarouselItem.Single) "Unknown Title" else "Unknown Show"
    // Serves only as the thumbnail's content description; the show title above prefers the
    // parent's title, then the episode's own, then a placeholder that differs between Single and
    // Group.
    val episodeTitle = episode.metadata?.title ?: "Unknown"
    
    // Determine Subtitle / Badge Text
    val subtitle = when (item) {
        is EpisodeCarouselItem.Single -> {
            val s = episode.item.seasonNumber
            val e = episode.item.episodeNumber
            // Zero-padded, so season 3 episode 7 gives "S03 E07"; if either number is missing it
            // falls back to the release year, which may be null and then hides the subtitle line.
            if (s != null && e != null) "S%02d E%02d".format(s, e) 
            else episode.metadata?.releaseYear?.toString()
        }
        is EpisodeCarouselItem.Group -> {
            // The first and last elements become the ends of the range, so [1, 2, 4] gives
            // "S01–S04"; a single season gives "S01" and an empty list drops the season part.
            val seasons = item.seasonNumbers
            val seasonText = if (seasons.isEmpty()) null
                else if (seasons.size == 1) "S%02d".format(seasons.first())
                else "S%02d–S%02d".format(seasons.first(), seasons.last())
            // For example, seasons [1, 2] and 5 episodes give "S01–S02, 5 episodes".
            val episodeText = "${item.episodeCount} episodes"
            if (seasonText != null) "$seasonText, $episodeText" else episodeText
        }
    }

    // The focus requester, focus listener and clickable are all on the outer column, so the image
    // box and the text move and focus as one unit.
    Column(
        modifier = Modifier
            .focusRequester(focusRequester)
            .scale(scale)
            // 4. Card dimensions
            .width(240.dp)
            .height(196.dp) 
            .zIndex(if (isFocused) 1f else 0f)
            .onFocusChanged { 
                // Called on every focus change, including loss, so the border and zIndex clear
                // when focus moves away.
                isFocused = it.isFocused 
                if(it.isFocused) {
                     val title = episode.metadata?.title ?: "?"
                     Log.d("CarouselNav", "RecentlyAddedEpisodeItem focused: $title")
                     // The "as? String" casts pass on only string models; any other model type
                     // reaches onFocused as null.
                     val bd = artwork.resolveBackdrop(episode, isAvailable = episode.isAvailable) as? String
                     val lg = artwork.resolveLogo(episode, isAvailable = episode.isAvailable) as? String
                     onFocused(bd, lg)
                }
            }
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // --- IMAGE CONTAINER ---
        Box(
            modifier = Modifier
                .size(width = 240.dp, height = 144.dp),
            contentAlignment = Alignment.Center
        ) {
            // Only groups get the stacked look: the third and second episodes supply the back and
            // front faux cards, and the representative stands in when the group has fewer
            // episodes.
            if (item is EpisodeCarouselItem.Group) {
                val fauxBackEpisode = item.episodes.getOrNull(2) ?: episode
                val fauxFrontEpisode = item.episodes.getOrNull(1) ?: episode

                // Drawn first, so it sits beneath everything else; its larger tilt and lower alpha
                // make it read as the furthest card.
                FauxStackCard(
                    model = artwork.resolveThumb(
                        fauxBackEpisode,
                        isAvailable = fauxBackEpisode.isAvailable
                    ),
                    rotation = -4f,
                    offsetX = -5.dp,
                    offsetY = 2.dp,
                    alpha = 0.6f,
                )
                FauxStackCard(
                    model = artwork.resolveThumb(
                        fauxFrontEpisode,
                        isAvailable = fauxFrontEpisode.isAvailable
                    ),
                    rotation = 2f,
                    offsetX = 3.dp,
                    offsetY = 1.dp,
                    alpha = 0.8f,
                )
            }

            // Drawn last in the box, so it covers both faux cards; the border is always 2dp wide
            // and only its colour changes, so focus never shifts the geometry.
            Box(
                modifier = Modifier
                    .size(width = 240.dp, height = 144.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .border(
                        width = 2.dp,
                        color = if (isFocused) Color.White else Color.Transparent,
                        shape = RoundedCornerShape(8.dp)
                    ),
                contentAlignment = Alignment.TopStart
            ) {
                // TV Icon Fallback
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(4.dp)
                        .clip(RoundedCornerShape(4.dp))
                        .background(Slate700),
                    contentAlignment = Alignment.Center
                ) {
                    // Shows through while the thumbnail is loading, or if the thumbnail model is
                    // null or fails to load.
                    Icon(
                        imageVector = Icons.Rounded.Tv,
                        contentDescription = "TV Show Icon",
                        modifier = Modifier.size(24.dp),
                        tint = Color.White.copy(alpha = 0.2f)
                    )
                }

                // Thumbnail Image
                AsyncImage(
                    model = imageUrl,
                    contentDescription = episodeTitle,
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(4.dp)
                        .clip(RoundedCornerShape(4.dp)),
                    contentScale = ContentScale.Crop,
                )

                // Logo overlay (if exists)
                val logoUrl = artwork.resolveLogo(episode, isAvailable = episode.isAvailable)
                // The gradient and logo are drawn only when the resolver returns a logo; the
                // gradient darkens the bottom third of the card behind the logo.
                if (logoUrl != null) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .fillMaxHeight(0.33f)
                            .align(Alignment.BottomCenter)
                            .background(
                                brush = Brush.verticalGradient(
                                    colors = listOf(Color.Transparent, Color.Black.copy(alpha = 1.0f))
                                )
                            )
                    )

                    // Logo Image
                    AsyncImage(
                        model = logoUrl,
                        contentDescription = "Logo",
                        modifier = Modifier
                            .align(Alignment.BottomStart)
                            .padding(horizontal = 12.dp, vertical = 12.dp)
                            .heightIn(max = 60.dp)
                            .widthIn(max = 120.dp),
                        contentScale = ContentScale.Fit
                    )
                }

            }
        }

        // Fixed gap between the 144dp artwork and the text, inside the card's 196dp height.
        Spacer(Modifier.height(8.dp))

        // Text below the artwork
        Text(
            text = showTitle,
            style = MaterialTheme.typography.bodySmall.copy(fontSize = 12.sp),
            color = Color.White,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )

        // A null subtitle removes the second line rather than leaving an empty row.
        if (subtitle != null) {
            Text(
                text = subtitle,
                style = MaterialTheme.typography.labelSmall.copy(fontSize = 10.sp),
                color = Color.LightGray,
                maxLines = 1
            )
        }
    }
}

/**
 * Matches the main card's 240x144dp size, and its offsets are applied in graphicsLayer, so the
 * faux cards overlap the main card instead of taking layout space.
 */
@Composable
private fun FauxStackCard(
    model: Any?,
    rotation: Float,
    offsetX: Dp,
    offsetY: Dp,
    alpha: Float
) {
    Box(
        modifier = Modifier
            .size(width = 240.dp, height = 144.dp)
            .graphicsLayer {
                // Rotation is in degrees around the layer's centre; toPx is available because the
                // graphicsLayer block runs with a Density receiver.
                rotationZ = rotation
                translationX = offsetX.toPx()
                translationY = offsetY.toPx()
                // this.alpha is needed because the parameter of the same name would otherwise
                // shadow the layer property.
                this.alpha = alpha
            }
            .clip(RoundedCornerShape(8.dp))
            .background(Slate700),
        contentAlignment = Alignment.TopStart
    ) {
        // With a null model only the Slate700 background is drawn.
        if (model != null) {
            AsyncImage(
                model = model,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }
    }
}
