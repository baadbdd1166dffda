/*
 * Builds the app's Material 3 theme from two bundled font families, a typography based on
 * Material's defaults with those fonts swapped in, and a dark colour scheme taken from the palette
 * in Color.kt. WelsazaTheme passes both to MaterialTheme, so composables inside it read them
 * through MaterialTheme.typography and MaterialTheme.colorScheme. sectionLabelStyle sits outside
 * the typography, so callers apply it themselves.
 */
package com.welsaza.tv.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.welsaza.tv.R

// The same colours under the lower-case names part of the code uses.
val orange800 = Orange800
val slate700 = Slate700
val slate800 = Slate800
val slate900 = Slate900
val slate950 = Slate950

/**
 * Each family has files only for Normal and SemiBold; a style that keeps another Material default
 * weight, such as Medium on the label styles, is drawn with the nearest file Compose can match.
 */
private val Figtree = FontFamily(
    Font(R.font.figtree_regular, FontWeight.Normal),
    Font(R.font.figtree_semibold, FontWeight.SemiBold),
)

private val Thunder = FontFamily(
    Font(R.font.thunder_lc, FontWeight.Normal),
    Font(R.font.thunder_semibold, FontWeight.SemiBold),
)

/** Header above a carousel or a section of a panel. */
val sectionLabelStyle = TextStyle(
    fontFamily = Figtree,
    fontWeight = FontWeight.SemiBold,
    fontSize = 16.sp,
    color = Color.White,
)

/**
 * Each entry below copies a default style's size, line height and spacing, and changes only the
 * font and, where given, the weight.
 */
private val Base = Typography()

/**
 * Slots not named here, such as displayLarge or labelLarge, keep Material's default font.
 */
private val WelsazaTypography = Typography(
    displayMedium = Base.displayMedium.copy(fontFamily = Thunder),
    headlineLarge = Base.headlineLarge.copy(fontFamily = Thunder, fontWeight = FontWeight.SemiBold),
    headlineMedium = Base.headlineMedium.copy(fontFamily = Thunder, fontWeight = FontWeight.SemiBold),
    titleLarge = Base.titleLarge.copy(fontFamily = Figtree, fontWeight = FontWeight.SemiBold),
    titleMedium = Base.titleMedium.copy(fontFamily = Figtree, fontWeight = FontWeight.SemiBold),
    bodyLarge = Base.bodyLarge.copy(fontFamily = Figtree),
    bodyMedium = Base.bodyMedium.copy(fontFamily = Figtree),
    bodySmall = Base.bodySmall.copy(fontFamily = Figtree),
    labelMedium = Base.labelMedium.copy(fontFamily = Figtree),
    labelSmall = Base.labelSmall.copy(fontFamily = Figtree),
)

/**
 * Any colour role not set here keeps darkColorScheme's default.
 */
private val WelsazaColors = darkColorScheme(
    primary = Orange800,
    onPrimary = Color.White,
    background = Slate950,
    onBackground = Color.White,
    surface = Slate900,
    onSurface = Color.White,
    surfaceVariant = Slate800,
    onSurfaceVariant = Color(0xFFCBD5E1),
)

@Composable
fun WelsazaTheme(content: @Composable () -> Unit) {
    // The scheme is always the dark one and does not follow the system's light or dark setting.
    MaterialTheme(colorScheme = WelsazaColors, typography = WelsazaTypography, content = content)
}
