/*
 * Shows TaskForm for a new task or for the one held in editingTask, and saving or cancelling
 * closes the sheet by setting showSheet to false. A save adds a task when editingTask is null at
 * save time and otherwise updates it.
 */
package com.cynotro.divernote.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.cynotro.divernote.data.Task

@Composable
fun ColumnScope.TaskSheetContent(
    isDarkMode: Boolean,
    viewModel: TaskViewModel,
    editingTask: MutableState<Task?>,
    showSheet: MutableState<Boolean>
) {
    val task = editingTask.value

    TaskForm(
        task = task,
        isDarkMode = isDarkMode,
        onPlayPreview = { viewModel.playSound(it) },
        onSave = { title, time, notes, icon, sound, color, alarmType ->
            if (editingTask.value == null) {
                viewModel.addTask(title, time, notes, icon, sound, color, alarmType)
            } else {
                // copy keeps every Task field not listed here and replaces only the seven taken
                // from the form.
                viewModel.updateTask(editingTask.value!!.copy(title = title, time = time, notes = notes, icon = icon, sound = sound, colorTheme = color, alarmType = alarmType))
            }
            showSheet.value = false
        },
        onCancel = { showSheet.value = false }
    )
}
