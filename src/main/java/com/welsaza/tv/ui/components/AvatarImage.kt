/*
 * Renders a circular avatar. When an avatar id is present, Coil loads an image from a fixed base
 * URL. With no id, while the image loads, or after it fails, a colored circle shows the name's
 * first letter. The circle's color comes from a hash of the trimmed, lowercased name, so a given
 * name gets the same color each time under the same locale.
 */
package com.welsaza.tv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImage
import coil.compose.SubcomposeAsyncImageContent
import coil.request.ImageRequest

import java.util.Locale

@Composable
fun AvatarImage(
    avatarId: String?,
    displayName: String,
    modifier: Modifier = Modifier,
    style: TextStyle = MaterialTheme.typography.bodyMedium,
) {
    // Null, empty or whitespace-only ids skip the image request and draw initials directly.
    if (avatarId.isNullOrBlank()) {
        InitialsAvatar(displayName = displayName, modifier = modifier, style = style)
        return
    }

    val context = LocalContext.current
    // The address is the base URL, a slash, the id and ".jpg", so the id "abc" loads
    // ".../abc.jpg". Crossfade fades the loaded image in over the initials.
    val request = ImageRequest.Builder(context)
        .data("$AVATAR_BASE_URL/$avatarId.jpg")
        .crossfade(true)
        .build()
    SubcomposeAsyncImage(
        model = request,
        contentDescription = displayName,
        modifier = modifier.clip(CircleShape),
        contentScale = ContentScale.Crop,
    ) {
        // Initials are shown until the image has loaded, and also when loading fails.
        if (painter.state is AsyncImagePainter.State.Success) {
            SubcomposeAsyncImageContent()
        } else {
            // The caller's modifier is already applied to the outer image, so the fallback only
            // fills those bounds.
            InitialsAvatar(displayName = displayName, modifier = Modifier.fillMaxSize(), style = style)
        }
    }
}

@Composable
private fun InitialsAvatar(
    displayName: String,
    modifier: Modifier = Modifier,
    style: TextStyle = MaterialTheme.typography.bodyMedium,
) {
    // The first non-space character is uppercased, so "  ana" gives "A". An empty or blank name
    // gives "?".
    val initial = displayName.trim().firstOrNull()?.uppercaseChar()?.toString() ?: "?"
    BoxWithConstraints(
        modifier = modifier.clip(CircleShape).background(avatarBackgroundFor(displayName)),
        contentAlignment = Alignment.Center,
    ) {
        // The font is 44% of the smaller side, so a 40dp by 48dp box gives 17.6sp. The dp number
        // is reused as sp, so the letter also follows the user's font scale.
        val base = minOf(maxWidth, maxHeight)
        val fontSize = (base.value * 0.44f).sp
        Text(
            text = initial,
            color = Color.White,
            style = style.copy(fontSize = fontSize, fontWeight = FontWeight.SemiBold),
        )
    }
}

private fun avatarBackgroundFor(displayName: String): Color {
    val key = displayName.trim().lowercase(Locale.getDefault())
    // A blank name would otherwise hash the empty string, so it goes straight to the first color
    // instead.
    if (key.isEmpty()) return AVATAR_FALLBACK_COLORS.first()
    // Masking clears the sign bit, so a negative hash still gives an index from 0 to 7. A hash of
    // -1 becomes 2147483647, and that mod 8 is 7.
    val idx = (key.hashCode() and Int.MAX_VALUE) % AVATAR_FALLBACK_COLORS.size
    return AVATAR_FALLBACK_COLORS[idx]
}

private val AVATAR_FALLBACK_COLORS = listOf(
    Color(0xFF475569),
    Color(0xFF4F46E5),
    Color(0xFF0F766E),
    Color(0xFF9333EA),
    Color(0xFFB45309),
    Color(0xFF0E7490),
    Color(0xFFBE185D),
    Color(0xFF15803D),
)

private const val AVATAR_BASE_URL = "https://media.example/avatars"
