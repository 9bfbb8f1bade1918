package com.cynotro.divernote.ui.theme

import androidx.compose.ui.graphics.Color

// Card colours by the theme keys that TaskForm offers: light shades that keep the dark-blue title readable.
fun getThemeColorsMap(): Map<String, Color> = mapOf(
    "default" to Color.White,
    "blue" to Color(0xFFDBEAFE),
    "green" to Color(0xFFDCFCE7),
    "yellow" to Color(0xFFFEF9C3),
    "purple" to Color(0xFFF3E8FF),
    "pink" to Color(0xFFFCE7F3)
)
