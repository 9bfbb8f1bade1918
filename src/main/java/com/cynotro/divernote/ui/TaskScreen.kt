/*
 * Builds the main task screen: a navigation drawer around a body, the card for a single task, and
 * the form for adding or editing a task. TaskScreen collects the view model's task list and owns
 * the screen-level flags: sheet visibility, the task being edited, and the two dialogs. It passes
 * each flag down with a lambda that writes it back, so ScreenBody and the drawer content never
 * hold their own copies. Backup export and import go through system document pickers; the chosen
 * stream is handed to the view model, and the outcome is shown in a snackbar. TaskForm keeps local
 * editable copies of a task's fields and hands them back through onSave in a fixed positional
 * order.
 */
package com.cynotro.divernote.ui

import android.app.TimePickerDialog
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDrawerState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.cynotro.divernote.data.Task
import com.cynotro.divernote.ui.theme.getThemeColorsMap
import java.time.LocalDate
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TaskScreen(viewModel: TaskViewModel) {
    // Collection pauses while the lifecycle is below STARTED, and the list is empty until the flow
    // first emits, so the body must handle an empty list at startup.
    val tasks by viewModel.allTasks.collectAsStateWithLifecycle(initialValue = emptyList())
    val isDarkMode = viewModel.isDarkMode
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val uriHandler = LocalUriHandler.current
    val snackbarHostState = remember { SnackbarHostState() }

    // The drawer and ScreenBody receive this same state object, so opening or closing the drawer
    // from either side acts on one drawer.
    var drawerState = rememberDrawerState(DrawerValue.Closed)
    var showSheet by remember { mutableStateOf(false) }
    // This stays null while no existing task is selected; ScreenBody reads it and sets it through
    // onEditingTaskChange.
    var editingTask by remember { mutableStateOf<Task?>(null) }
    var showInfoDialog by remember { mutableStateOf(false) }
    var showSettingsDialog by remember { mutableStateOf(false) }
    val sheetState = rememberModalBottomSheetState()

    // Lançadores para Backup/Restore
    val exportLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("application/json")
    ) { uri ->
        if (uri != null) {
            // The try only covers opening the stream and handing it over. An exception from
            // openOutputStream lands in the catch with its own message, while failures inside
            // exportBackup come back through the success flag.
            try {
                val outputStream = context.contentResolver.openOutputStream(uri)
                // showSnackbar is a suspend function that waits until the snackbar is dismissed,
                // so the callback starts it in a coroutine on the composition's scope.
                viewModel.exportBackup(outputStream) { success ->
                    scope.launch {
                        snackbarHostState.showSnackbar(if (success) "Backup exportado com sucesso!" else "Falha ao exportar backup")
                    }
                }
            } catch (e: Exception) {
                scope.launch {
                    snackbarHostState.showSnackbar("Erro ao exportar backup")
                }
            }
        }
    }

    // OpenDocument takes its MIME-type filter when the launcher is launched, not here; the launch
    // happens in the drawer content.
    val importLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri ->
        if (uri != null) {
            try {
                // Opening and reporting mirror the export path: stream-open errors hit the catch,
                // and import errors return as success = false.
                val inputStream = context.contentResolver.openInputStream(uri)
                viewModel.importBackup(inputStream) { success ->
                    scope.launch {
                        snackbarHostState.showSnackbar(if (success) "Backup importado com sucesso!" else "Falha ao importar backup")
                    }
                }
            } catch (e: Exception) {
                scope.launch {
                    snackbarHostState.showSnackbar("Erro ao importar backup")
                }
            }
        }
    }

    // The effect restarts whenever either key changes, so opening the sheet on a task, or
    // switching to another task while it is open, marks that task as viewed. Opening the sheet for
    // a new task, with editingTask null, does nothing.
    LaunchedEffect(showSheet, editingTask) {
        if (showSheet && editingTask != null) {
            // Delegated state cannot be smart-cast, so the null check above is repeated here with
            // !!.
            viewModel.markTaskAsViewed(editingTask!!)
        }
    }

    // The brush is rebuilt on each recomposition from the view model's dark-mode flag, so
    // switching themes recolors the whole background.
    val backgroundGradient = if (isDarkMode) {
        Brush.verticalGradient(listOf(Color(0xFF0F172A), Color(0xFF1E293B)))
    } else {
        Brush.verticalGradient(listOf(Color(0xFFE0F2FE), Color.White, Color(0xFFFAE8FF)))
    }

    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            ModalDrawerSheet(
                modifier = Modifier.width(300.dp),
                drawerContainerColor = if (isDarkMode) Color(0xFF1E293B) else Color.White
            ) {
                // The call returns a function, which is then applied with the sheet's ColumnScope
                // as receiver so the drawer items lay out inside that column.
                TaskScreenDrawerContent(
                    isDarkMode = isDarkMode,
                    coroutineScope = scope,
                    drawerState = drawerState,
                    exportLauncher = exportLauncher,
                    importLauncher = importLauncher,
                    showSettingsDialog = HoistedState(showSettingsDialog) { showSettingsDialog = it },
                    showInfoDialog = HoistedState(showInfoDialog) { showInfoDialog = it },
                    uriHandler = uriHandler
                )(this)
            }
        }
    ) {
        // Every flag travels with its own setter, so this function stays the single owner of the
        // sheet, editing and dialog state.
        ScreenBody(
            backgroundGradient = backgroundGradient,
            isDarkMode = isDarkMode,
            scope = scope,
            drawerState = drawerState,
            snackbarHostState = snackbarHostState,
            editingTask = editingTask,
            onEditingTaskChange = { editingTask = it },
            showSheet = showSheet,
            onShowSheetChange = { showSheet = it },
            tasks = tasks,
            viewModel = viewModel,
            sheetState = sheetState,
            showInfoDialog = showInfoDialog,
            onShowInfoDialogChange = { showInfoDialog = it },
            showSettingsDialog = showSettingsDialog,
            onShowSettingsDialogChange = { showSettingsDialog = it }
        )
    }
}

@Composable
fun TaskCard(task: Task, isDarkMode: Boolean, onToggle: () -> Unit, onDelete: () -> Unit, onEdit: () -> Unit) {
    // LocalDate.toString gives ISO-8601 year-month-day text, so lastCompletedDate must be stored
    // in the same format for this comparison to match.
    val todayStr = LocalDate.now().toString()
    val isDoneToday = task.lastCompletedDate == todayStr

    val cardBgColor = if (isDoneToday) {
        if (isDarkMode) Color(0xFF334155) else Color(0xFFE2E8F0)
    } else {
        // A colorTheme key with no entry in the theme map falls back to white.
        getThemeColorsMap()[task.colorTheme] ?: Color.White
    }

    // A task done today gets a smaller shadow and a neutral background. The whole card stays
    // clickable, so tapping it calls onToggle in either state.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(if (isDoneToday) 2.dp else 12.dp, RoundedCornerShape(24.dp))
            .clickable { onToggle() },
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(containerColor = cardBgColor)
    ) {
        // Alpha here dims every child of the row, including the title and time, for tasks done
        // today.
        Row(modifier = Modifier.padding(16.dp).alpha(if (isDoneToday) 0.5f else 1f), verticalAlignment = Alignment.CenterVertically) {
            Box(modifier = Modifier.size(80.dp).clip(RoundedCornerShape(20.dp)).background(Color.Black.copy(alpha = 0.05f)), contentAlignment = Alignment.Center) {
                // When the task is done today, the emoji is faded behind a large green check in
                // the same box instead of being shown full size.
                if (isDoneToday) {
                    Text(text = task.icon, fontSize = 36.sp, modifier = Modifier.alpha(0.2f))
                    Icon(imageVector = Icons.Default.CheckCircle, contentDescription = null, tint = Color(0xFF16A34A), modifier = Modifier.size(56.dp))
                } else {
                    Text(text = task.icon, fontSize = 48.sp)
                }
            }
            Spacer(modifier = Modifier.width(16.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(task.title, color = if (isDarkMode) Color.White else Color(0xFF1E3A8A), fontSize = 22.sp, fontWeight = FontWeight.Black, maxLines = 2, overflow = TextOverflow.Ellipsis)
                // Notes take up space only when they hold non-whitespace text.
                if (task.notes.isNotBlank()) {
                    Text(text = task.notes, color = if (isDarkMode) Color.LightGray else Color(0xFF475569), fontSize = 15.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                }
                Spacer(modifier = Modifier.height(4.dp))
                Text("⏰ ${task.time}", color = if (isDoneToday) Color.Gray else Color(0xFF3B82F6), fontSize = 18.sp, fontWeight = FontWeight.ExtraBold)
            }

            // Edit and delete buttons are hidden for tasks done today, so such a task can only be
            // toggled back until the date changes.
            if (!isDoneToday) {
                Column {
                    IconButton(onClick = onEdit) { Icon(Icons.Default.Edit, contentDescription = "Editar") }
                    IconButton(onClick = onDelete) { Icon(Icons.Default.Delete, contentDescription = "Excluir") }
                }
            }
        }
    }
}

@Composable
fun TaskForm(task: Task? = null, isDarkMode: Boolean, onPlayPreview: (String) -> Unit, onSave: (String, String, String, String, String, String, String) -> Unit, onCancel: () -> Unit) {
    // The remember calls take no keys, so these fields are seeded from task only on first
    // composition. Passing a different task to the same form instance does not reset them.
    var title by remember { mutableStateOf(task?.title ?: "") }
    var notes by remember { mutableStateOf(task?.notes ?: "") }
    var time by remember { mutableStateOf(task?.time ?: "08:00") }
    var icon by remember { mutableStateOf(task?.icon ?: "⭐") }
    var sound by remember { mutableStateOf(task?.sound ?: "ding") }
    var colorTheme by remember { mutableStateOf(task?.colorTheme ?: "default") }
    
    // Estados para tipos de alarme
    var hasNotification by remember { 
        // alarmType "text" maps to notification only, "sound" to sound only, and "both" to both
        // boxes checked. A null task, or any other value, starts with both unchecked.
        mutableStateOf(task?.alarmType == "text" || task?.alarmType == "both") 
    }
    var hasSound by remember { 
        mutableStateOf(task?.alarmType == "sound" || task?.alarmType == "both") 
    }

    val context = LocalContext.current
    val icons = listOf("⭐", "🎯", "📝", "💊", "💧", "🍎", "🏃", "📚", "😴", "🧹", "🧘", "🚿", "🍳", "🦷", "🐶", "🐱", "🥦", "🥛", "👕", "🎒", "🚌", "⚽", "🎨", "🧩", "⏰", "🧸", "🏠", "🚲", "🎨", "⏰", "🧸")
    val colors = listOf("default", "blue", "green", "yellow", "purple", "pink")

    Column(modifier = Modifier.fillMaxWidth().padding(24.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        Text(text = if (task == null) "Nova Tarefa" else "Editar Tarefa", fontSize = 24.sp, fontWeight = FontWeight.Black, color = if (isDarkMode) Color.White else Color(0xFF1E3A8A))
        OutlinedTextField(value = title, onValueChange = { title = it }, label = { Text("Nome da Tarefa") }, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp))
        OutlinedTextField(value = notes, onValueChange = { notes = it }, label = { Text("O que deve ser feito?") }, modifier = Modifier.fillMaxWidth(), maxLines = 2, shape = RoundedCornerShape(12.dp))
        // The field accepts free text, and the Salvar button's check below decides whether it is
        // usable. The clock icon opens a 24-hour picker that starts at the current time, not at
        // the field's value, and writes a zero-padded result: hour 7, minute 5 becomes "07:05".
        OutlinedTextField(
            value = time,
            onValueChange = { time = it },
            label = { Text("Horário") },
            modifier = Modifier.fillMaxWidth(),
            trailingIcon = {
                IconButton(onClick = {
                    val c = Calendar.getInstance()
                    TimePickerDialog(context, { _, hour, minute ->
                        time = String.format(Locale.getDefault(), "%02d:%02d", hour, minute)
                    }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show()
                }) { Icon(Icons.Default.DateRange, contentDescription = null) }
            },
            shape = RoundedCornerShape(12.dp)
        )

        Text("Ícone", fontWeight = FontWeight.Bold, color = if (isDarkMode) Color.White else Color.Black)
        // Choosing an icon replaces the single selected value; the current icon is passed in so
        // IconChoice can mark it.
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) { items(icons) { em -> IconChoice(em, isDarkMode, icon) { icon = it } } }

        Text("Cor do Card", fontWeight = FontWeight.Bold, color = if (isDarkMode) Color.White else Color.Black)
        LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) { items(colors) { theme -> ColorChoice(theme, isDarkMode, colorTheme) { colorTheme = it } } }

        // Configurações de Alarme
        Text(text = "Configurações de Alarme", fontWeight = FontWeight.Bold, color = if (isDarkMode) Color.White else Color.Black)
        
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(
                checked = hasNotification,
                onCheckedChange = { hasNotification = it }
            )
            Text(
                text = "Notificação",
                modifier = Modifier.clickable { hasNotification = !hasNotification },
                fontSize = 14.sp
            )
            Spacer(modifier = Modifier.width(16.dp))
            Checkbox(
                checked = hasSound,
                onCheckedChange = { hasSound = it }
            )
            Text(
                text = "Som",
                modifier = Modifier.clickable { hasSound = !hasSound },
                fontSize = 14.sp
            )
        }

        // The sound row appears only while Som is checked. The last chosen sound stays in state
        // and is still passed to onSave when the box is later unchecked.
        if (hasSound) {
            Text("Escolher Som", fontWeight = FontWeight.Bold, color = if (isDarkMode) Color.White else Color.Black)
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                val soundsList = listOf("ding", "plop", "vinyl", "baloon", "cartoon", "magical")
                items(soundsList) { s -> SoundChoice(s, { sound = it }, onPlayPreview) }
            }
        }

        Spacer(modifier = Modifier.height(16.dp))
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            TextButton(onClick = onCancel) { Text("CANCELAR", color = if (isDarkMode) Color.White.copy(alpha = 0.7f) else Color.Gray) }
            Spacer(modifier = Modifier.width(16.dp))
            // The button is enabled only with a non-blank title and a time that, after removing
            // spaces, splits on ":" into exactly two parts of 1–2 digits each, with hour below 24
            // and minute below 60. For example, "8:5" and "8 : 30" pass, while "24:00", "08:60"
            // and "0800" fail.
            Button(onClick = { 
                // Converter boolean para alarmType
                val finalAlarmType = when {
                    hasNotification && hasSound -> "both"
                    hasNotification -> "text"
                    hasSound -> "sound"
                    else -> "none"
                }
                onSave(title, time, notes, icon, sound, colorTheme, finalAlarmType) 
            }, modifier = Modifier.height(50.dp).width(120.dp), enabled = title.isNotBlank() && time.replace(" ", "").split(":").let { p -> p.size == 2 && p.all { it.length in 1..2 && it.all(Char::isDigit) } && p[0].toInt() < 24 && p[1].toInt() < 60 }, shape = RoundedCornerShape(12.dp), colors = ButtonDefaults.buttonColors(containerColor = if (isDarkMode) Color(0xFF3B82F6) else Color(0xFF1E40AF))) { Text("SALVAR") }
        }
        Spacer(modifier = Modifier.height(32.dp))
    }
}
