package com.cynotro.divernote.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cynotro.divernote.ui.theme.getThemeColorsMap

// The tappable choices of TaskForm.

@Composable
fun IconChoice(icon: String, isDarkMode: Boolean, selectedIcon: String, onSelect: (String) -> Unit) {
    val background = when {
        icon == selectedIcon -> Color(0xFF93C5FD)
        isDarkMode -> Color(0xFF334155)
        else -> Color(0xFFF1F5F9)
    }
    Box(
        modifier = Modifier.size(52.dp).clip(RoundedCornerShape(12.dp)).background(background).clickable { onSelect(icon) },
        contentAlignment = Alignment.Center
    ) { Text(icon, fontSize = 28.sp) }
}

@Composable
fun ColorChoice(theme: String, isDarkMode: Boolean, selectedTheme: String, onSelect: (String) -> Unit) {
    val outline = if (isDarkMode) Color.White else Color(0xFF1E40AF)
    Box(
        modifier = Modifier
            .size(44.dp)
            .clip(CircleShape)
            .background(getThemeColorsMap()[theme] ?: Color.White)
            .border(if (theme == selectedTheme) 4.dp else 1.dp, outline, CircleShape)
            .clickable { onSelect(theme) }
            .semantics { contentDescription = theme }
    )
}

@Composable
fun SoundChoice(sound: String, onSelect: (String) -> Unit, onPlayPreview: (String) -> Unit) {
    Text(
        text = sound,
        color = Color(0xFF1E3A8A),
        modifier = Modifier
            .clip(RoundedCornerShape(16.dp))
            .background(Color(0xFFDBEAFE))
            .clickable {
                onSelect(sound)
                onPlayPreview(sound)
            }
            .padding(horizontal = 16.dp, vertical = 8.dp)
    )
}
