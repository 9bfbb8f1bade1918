package com.cynotro.divernote.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DrawerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SheetState
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.cynotro.divernote.data.Task
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The screen inside the drawer: top bar, task list, add button, the task sheet, the Settings and Info
 * dialogs and the snackbars. All state is TaskScreen's; changes go back through the setters.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ScreenBody(
    backgroundGradient: Brush,
    isDarkMode: Boolean,
    scope: CoroutineScope,
    drawerState: DrawerState,
    snackbarHostState: SnackbarHostState,
    editingTask: Task?,
    onEditingTaskChange: (Task?) -> Unit,
    showSheet: Boolean,
    onShowSheetChange: (Boolean) -> Unit,
    tasks: List<Task>,
    viewModel: TaskViewModel,
    sheetState: SheetState,
    showInfoDialog: Boolean,
    onShowInfoDialogChange: (Boolean) -> Unit,
    showSettingsDialog: Boolean,
    onShowSettingsDialogChange: (Boolean) -> Unit
) {
    val accent = if (isDarkMode) Color(0xFF3B82F6) else Color(0xFF1E40AF)
    Scaffold(
        modifier = Modifier.fillMaxSize().background(backgroundGradient),
        containerColor = Color.Transparent,
        snackbarHost = { SnackbarHost(snackbarHostState) },
        topBar = {
            Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = { scope.launch { openTaskScreenDrawer(drawerState) } }) {
                    Icon(Icons.Default.Menu, contentDescription = "Menu", tint = accent)
                }
                Spacer(Modifier.width(8.dp))
                TaskScreenTitle(isDarkMode)()
            }
        },
        floatingActionButton = {
            FloatingActionButton(
                onClick = {
                    onEditingTaskChange(null)
                    onShowSheetChange(true)
                },
                containerColor = accent,
                contentColor = Color.White
            ) { Icon(Icons.Default.Add, contentDescription = "Adicionar") }
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            items(
                count = tasks.size,
                key = LazyItemKeyLookup({ (it as Task).id }, tasks),
                contentType = LazyItemContentTypeLookup(LazyItemDefaultContentType, tasks)
            ) { index ->
                val task = tasks[index]
                TaskCard(
                    task = task,
                    isDarkMode = isDarkMode,
                    onToggle = { viewModel.toggleTaskCompletion(task) },
                    onDelete = { viewModel.deleteTask(task) },
                    onEdit = {
                        onEditingTaskChange(task)
                        onShowSheetChange(true)
                    }
                )
            }
        }
    }

    if (showSheet) {
        ModalBottomSheet(
            onDismissRequest = { onShowSheetChange(false) },
            sheetState = sheetState,
            containerColor = if (isDarkMode) Color(0xFF1E293B) else Color.White
        ) {
            // Saving copies the form onto the stored task, which holds the viewed date set since the
            // sheet opened.
            val stored = tasks.find { it.id == editingTask?.id } ?: editingTask
            TaskSheetContent(isDarkMode, viewModel, HoistedState(stored, onEditingTaskChange), HoistedState(showSheet, onShowSheetChange))
        }
    }

    if (showSettingsDialog) {
        AlertDialog(
            onDismissRequest = { onShowSettingsDialogChange(false) },
            title = { Text("Configurações") },
            text = { TaskDarkModeContent(isDarkMode, viewModel) },
            confirmButton = { TextButton(onClick = { onShowSettingsDialogChange(false) }) { Text("FECHAR") } }
        )
    }

    if (showInfoDialog) {
        AlertDialog(
            onDismissRequest = { onShowInfoDialogChange(false) },
            title = { Text("Sobre o Divernote") },
            text = { Text("Divernote ajuda a seguir a rotina do dia: cada tarefa tem horário, ícone, cor e alarme. Toque num card para marcá-lo como feito; a cada novo dia as tarefas voltam a ficar pendentes.") },
            confirmButton = { TextButton(onClick = { onShowInfoDialogChange(false) }) { Text("OK") } }
        )
    }
}

// A value hoisted in TaskScreen and its setter, for the pieces that take a MutableState.
internal class HoistedState<T>(private val current: T, private val onChange: (T) -> Unit) : MutableState<T> {
    override var value: T
        get() = current
        set(value) = onChange(value)

    override fun component1(): T = current

    override fun component2(): (T) -> Unit = onChange
}
