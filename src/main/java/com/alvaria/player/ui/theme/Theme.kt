/*
 * Builds the app's Material 3 theme from brand colors, a dark and a light color scheme, a resized
 * typography set and rounded shapes. AlvaRiaTheme first resolves dark or light from the ThemeMode,
 * then picks either the system's dynamic scheme or one of the brand schemes, and wraps the content
 * in MaterialTheme. Dark or light is decided first because both color branches depend on it. The
 * content also gets onBackground from the chosen scheme as its default content color.
 */
package com.alvaria.player.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alvaria.player.data.prefs.ThemeMode

/**
 * These public brand values are fixed constants, so they keep the same color even when a dynamic
 * or light scheme is active.
 */
val NeonViolet = Color(0xFFB15CFF)
val NeonGlow = Color(0xFFA020FF)
val OnBrand = Color.White
/**
 * With no start or end given, the gradient runs diagonally from the top-left to the bottom-right
 * of whatever area it fills.
 */
val BrandGradient: Brush = Brush.linearGradient(
    colors = listOf(Color(0xFF7B2FF7), Color(0xFFC026D3)),
)

/**
 * Roles not named here, such as onError, keep the darkColorScheme defaults.
 */
private val DarkColors = darkColorScheme(
    primary = NeonViolet,
    onPrimary = Color(0xFF16002B),
    primaryContainer = Color(0xFF3B1466),
    onPrimaryContainer = Color(0xFFF0DBFF),
    secondary = Color(0xFFFF6BE6),
    onSecondary = Color(0xFF2E0029),
    secondaryContainer = Color(0xFF2A1840),
    onSecondaryContainer = Color(0xFFF3DAFF),
    tertiary = Color(0xFFFF4FD8),
    onTertiary = Color(0xFF2E0029),
    background = Color(0xFF07060A),
    onBackground = Color(0xFFF4EEFB),
    surface = Color(0xFF07060A),
    onSurface = Color(0xFFF4EEFB),
    surfaceVariant = Color(0xFF221B2D),
    onSurfaceVariant = Color(0xFFC9BFD6),
    error = Color(0xFFFF8A9E),
    outline = Color(0xFF5A4E6B),
    outlineVariant = Color(0xFF2E2639),
    surfaceContainer = Color(0xFF15111D),
    surfaceContainerHigh = Color(0xFF1C1726),
    surfaceContainerHighest = Color(0xFF251E31),
    surfaceContainerLow = Color(0xFF0F0C15),
    surfaceContainerLowest = Color(0xFF030205),
)

/**
 * Fewer roles are set than in the dark scheme, so onBackground and onSurface come from the
 * lightColorScheme defaults; the theme's default text color uses that onBackground.
 */
private val LightColors = lightColorScheme(
    primary = Color(0xFF7B2FF7),
    onPrimary = Color.White,
    primaryContainer = Color(0xFFEBDCFF),
    onPrimaryContainer = Color(0xFF2A0055),
    secondary = Color(0xFFA0179A),
    secondaryContainer = Color(0xFFFFD7F5),
    tertiary = Color(0xFFC026D3),
    background = Color(0xFFFBF8FF),
    surface = Color(0xFFFBF8FF),
    surfaceVariant = Color(0xFFEDE5F6),
    surfaceContainer = Color(0xFFEFE8F7),
    surfaceContainerHigh = Color(0xFFE9E1F2),
    surfaceContainerHighest = Color(0xFFE2D9EC),
    surfaceContainerLow = Color(0xFFF5F0FB),
)

/**
 * Sets size and line height in sp, forces letter spacing to zero and keeps the style's own weight
 * when no weight is passed. For example, bodyLarge.sized(18, 26) gives 18sp on 26sp lines with
 * bodyLarge's default weight and font family.
 */
private fun TextStyle.sized(
    size: Int,
    lineHeight: Int,
    weight: FontWeight? = null,
): TextStyle = copy(
    fontSize = size.sp,
    lineHeight = lineHeight.sp,
    letterSpacing = 0.sp,
    fontWeight = weight ?: fontWeight,
)

/**
 * Starts from the default Typography and overrides 13 styles; displayLarge and displayMedium keep
 * their default values.
 */
private val AppTypography = Typography().run {
    copy(
        displaySmall = displaySmall.sized(36, 44, FontWeight.Black),
        headlineLarge = headlineLarge.sized(32, 40, FontWeight.ExtraBold),
        headlineMedium = headlineMedium.sized(28, 36, FontWeight.ExtraBold),
        headlineSmall = headlineSmall.sized(24, 32, FontWeight.Bold),
        titleLarge = titleLarge.sized(22, 28, FontWeight.Bold),
        titleMedium = titleMedium.sized(18, 24, FontWeight.SemiBold),
        titleSmall = titleSmall.sized(16, 22, FontWeight.SemiBold),
        bodyLarge = bodyLarge.sized(18, 26),
        bodyMedium = bodyMedium.sized(16, 23),
        bodySmall = bodySmall.sized(14, 20),
        labelLarge = labelLarge.sized(16, 22, FontWeight.SemiBold),
        labelMedium = labelMedium.sized(14, 19, FontWeight.Medium),
        labelSmall = labelSmall.sized(13, 17, FontWeight.Medium),
    )
}

/**
 * Corner radii grow from 8dp to 32dp as the shape size class goes up.
 */
private val AppShapes = Shapes(
    extraSmall = RoundedCornerShape(8.dp),
    small = RoundedCornerShape(12.dp),
    medium = RoundedCornerShape(18.dp),
    large = RoundedCornerShape(24.dp),
    extraLarge = RoundedCornerShape(32.dp),
)

/**
 * Theme composable.
 * - [dynamicColor]: on Android 12+ the system's dynamic colors replace the brand scheme.
 */
@Composable
fun AlvaRiaTheme(
    themeMode: ThemeMode,
    dynamicColor: Boolean,
    content: @Composable () -> Unit,
) {
    // Only SYSTEM reads the device setting; LIGHT and DARK ignore it.
    val darkTheme = when (themeMode) {
        ThemeMode.SYSTEM -> isSystemInDarkTheme()
        ThemeMode.LIGHT -> false
        ThemeMode.DARK -> true
    }

    val colors = when {
        // Both conditions must hold, so on devices below API 31 the dynamicColor flag has no
        // effect and the brand schemes are used.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            // The context is read only in this branch, because only the dynamic scheme builders
            // need it.
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }
        darkTheme -> DarkColors
        else -> LightColors
    }

    MaterialTheme(
        colorScheme = colors,
        shapes = AppShapes,
        typography = AppTypography,
    ) {
        // Make normal surface text follow the theme; Material components keep their semantic roles.
        CompositionLocalProvider(LocalContentColor provides colors.onBackground) {
            content()
        }
    }
}
