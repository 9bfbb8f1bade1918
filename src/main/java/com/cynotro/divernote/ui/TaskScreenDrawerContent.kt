/*
 * Fills the navigation drawer's column with a header, four action rows and a creator credit, as a
 * composable object the caller invokes with its ColumnScope. Each action row first launches a
 * coroutine to close the drawer and then either starts a caller-supplied activity-result launcher
 * (export or import) or writes true into a caller-owned dialog flag. The close is launched and not
 * awaited, so the picker or dialog begins while the drawer is still animating shut. The caller
 * holds the launchers and both MutableState flags and reacts to their results and changes.
 */
package com.cynotro.divernote.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material.icons.filled.FileUpload
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.DrawerState
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

// Renders the hamburger drawer contents with navigation actions, settings, info, and creator credit.
class TaskScreenDrawerContent(
    private val isDarkMode: Boolean,
    private val coroutineScope: kotlinx.coroutines.CoroutineScope,
    private val drawerState: DrawerState,
    private val exportLauncher: androidx.activity.compose.ManagedActivityResultLauncher<String, android.net.Uri?>,
    private val importLauncher: androidx.activity.compose.ManagedActivityResultLauncher<Array<String>, android.net.Uri?>,
    private val showSettingsDialog: MutableState<Boolean>,
    private val showInfoDialog: MutableState<Boolean>,
    private val uriHandler: UriHandler,
) : @Composable (ColumnScope) -> Unit {

    @Composable
    override fun invoke(columnScope: ColumnScope) {
        // Working inside the received ColumnScope is what makes the Modifier.weight extension used
        // before the credit resolve; without it that call would not compile.
        with(columnScope) {
            Spacer(modifier = Modifier.height(24.dp))
            // The header colour follows isDarkMode and uses the same two values as the task screen
            // title, so changing one without the other makes them differ.
            Text(
                "Divernote",
                style = MaterialTheme.typography.headlineLarge,
                fontWeight = FontWeight.Black,
                modifier = Modifier.padding(horizontal = 28.dp),
                color = Color(if (isDarkMode) 0xFFBAE6FD else 0xFF1E40AF)
            )
            Spacer(modifier = Modifier.height(24.dp))

            // The string given to launch is the input of the export launcher's contract, used here
            // as the suggested name of the backup file.
            NavigationDrawerItem(
                label = { Text("Export Data (.json)") },
                selected = false,
                onClick = {
                    coroutineScope.launch { drawerState.close() }
                    exportLauncher.launch("backup-divernote.json")
                },
                icon = { Icon(Icons.Default.FileUpload, contentDescription = "Export") }
            )
            // The MIME filter accepts any type, so the picker does not restrict the choice to JSON
            // files.
            NavigationDrawerItem(
                label = { Text("Import Data (.json)") },
                selected = false,
                onClick = {
                    coroutineScope.launch { drawerState.close() }
                    importLauncher.launch(arrayOf("*/*"))
                },
                icon = { Icon(Icons.Default.FileDownload, contentDescription = "Import") }
            )
            // Setting the shared flag to true is the only signal sent; whichever composable reads
            // showSettingsDialog recomposes and shows the dialog.
            NavigationDrawerItem(
                label = { Text("Settings") },
                selected = false,
                onClick = {
                    coroutineScope.launch { drawerState.close() }
                    showSettingsDialog.value = true
                },
                icon = { Icon(Icons.Default.Settings, contentDescription = "Settings") }
            )
            // Works the same way as the settings row, but through the showInfoDialog flag.
            NavigationDrawerItem(
                label = { Text("Info") },
                selected = false,
                onClick = {
                    coroutineScope.launch { drawerState.close() }
                    showInfoDialog.value = true
                },
                icon = {
                    Icon(
                        Icons.Default.Info,
                        contentDescription = "Information"
                    )
                }
            )

            // The weighted spacer takes all remaining height, pushing the credit to the bottom
            // edge; this relies on the drawer column having a bounded height.
            Spacer(modifier = Modifier.weight(1f))

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 24.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Tapping the credit text asks the platform UriHandler to open the author's site
                // in an external app.
                Text(
                    text = "app-author.example",
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Bold,
                    fontSize = 14.sp,
                    modifier = Modifier.clickable { uriHandler.openUri("https://app-author.example") }
                )
            }
        }
    }
}
