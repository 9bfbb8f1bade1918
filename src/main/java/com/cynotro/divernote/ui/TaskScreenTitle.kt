/*
 * Draws the italic screen title in one of two colours chosen by the isDarkMode flag fixed at
 * construction, matching the drawer header colours.
 */
package com.cynotro.divernote.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// Renders the title text on the task screen.
class TaskScreenTitle(
    private val isDarkMode: Boolean,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // The colour is picked once per composition from the constructor flag, so a theme change
        // needs a new instance.
        Text(
            "Divernote",
            color = Color(if (isDarkMode) 0xFFBAE6FD else 0xFF1E40AF),
            fontWeight = FontWeight.Black,
            fontStyle = FontStyle.Italic,
            fontSize = 34.sp
        )
    }
}
