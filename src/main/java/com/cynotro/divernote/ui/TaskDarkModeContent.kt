/*
 * Renders a settings column with a labeled dark-mode switch and a small gray note below it. The
 * switch shows only the isDarkMode argument, and changing it calls viewModel.toggleDarkMode()
 * instead of setting a value, so the switch flips on screen only when the caller recomposes with a
 * new isDarkMode.
 */
package com.cynotro.divernote.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun TaskDarkModeContent(isDarkMode: Boolean, viewModel: TaskViewModel) {
    Column(
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the label all the row width the Switch leaves, which pushes the
            // Switch to the row's end.
            Text(
                text = "Tema Escuro",
                modifier = Modifier.weight(1f)
            )
            Switch(
                checked = isDarkMode,
                onCheckedChange = { viewModel.toggleDarkMode() }
            )
        }
        Text(
            text = "Mais opções de acessibilidade em breve.",
            color = Color.Gray,
            fontSize = 12.sp
        )
    }
}
