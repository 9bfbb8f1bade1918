/*
 * Manages a list of daily recurring tasks stored through TaskDao and keeps AlarmScheduler in step
 * with every change. Each mutating call launches on viewModelScope, writes to the DAO, then
 * schedules the task's alarm when alarmType is not "none", or cancels it. A task counts as done
 * for the day when lastCompletedDate equals today's ISO date string. SharedPreferences store the
 * date of the last daily reset. The class also plays sound previews and exports or restores all
 * tasks as JSON.
 */
package com.cynotro.divernote.ui

import android.app.Application
import android.content.Context
import android.media.MediaPlayer
import android.util.Log

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.cynotro.divernote.AlarmScheduler
import com.cynotro.divernote.data.Task
import com.cynotro.divernote.data.TaskDao

import java.io.InputStream
import java.io.OutputStream
import java.io.StringReader
import java.time.LocalDate
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TaskViewModel(application: Application, private val taskDao: TaskDao) : AndroidViewModel(application) {

    /**
     * The application context serves resource lookups, alarms and MediaPlayer, so no Activity is
     * held by the ViewModel.
     */
    private val context = application.applicationContext
    /**
     * Lenient mode lets Gson accept slightly malformed backup JSON.
     */
    private val gson = GsonBuilder().setLenient().create()
    private val prefs = context.getSharedPreferences("divernote_prefs", Context.MODE_PRIVATE)
    /**
     * Holds the single sound preview, so starting a new preview can stop the previous one.
     */
    private var previewPlayer: MediaPlayer? = null
    /**
     * Compose state, so composables that read isDarkMode recompose when it flips; nothing here
     * writes it to storage.
     */
    private val darkModeState = mutableStateOf(false)

    val allTasks: Flow<List<Task>>
    
    var isDarkMode: Boolean
        get() = darkModeState.value
        private set(value) { darkModeState.value = value }

    /**
     * Both helpers only launch coroutines and return, so allTasks is assigned before their
     * database work completes.
     */
    init {
        checkAndResetIfNewDay()
        sanitizeExistingTasks()
        allTasks = taskDao.getAllTasks()
    }

    /**
     * Normalises stored times and replaces sound names with no raw resource by "ding", writing
     * only tasks that changed. It then reschedules the alarm of every task whose alarmType is not
     * "none", on each creation of this ViewModel.
     */
    private fun sanitizeExistingTasks() {
        viewModelScope.launch {
            try {
                val tasks = taskDao.getAllTasksSync()
                tasks.forEach { task ->
                    val fixedTime = formatTime(task.time)
                    val fixedSound = if (task.sound != "system_default") {
                        // getIdentifier returns 0 when no raw resource has that name.
                        val resId = context.resources.getIdentifier(task.sound, "raw", context.packageName)
                        if (resId != 0) task.sound else "ding"
                    } else task.sound

                    val updatedTask = task.copy(time = fixedTime, sound = fixedSound)
                    if (updatedTask != task) {
                        taskDao.updateTask(updatedTask)
                    }
                    
                    if (updatedTask.alarmType != "none") {
                        AlarmScheduler.scheduleAlarm(context, updatedTask)
                    }
                }
            } catch (e: Exception) {
                Log.e("TaskViewModel", "Erro ao sanitizar tarefas", e)
            }
        }
    }

    /**
     * LocalDate.toString gives yyyy-MM-dd, so any change of calendar day triggers a reset, and so
     * does the first run, since the default is an empty string. Alarms are rescheduled after the
     * reset.
     */
    private fun checkAndResetIfNewDay() {
        val today = LocalDate.now().toString()
        val lastReset = prefs.getString("last_reset_date", "")
        
        if (today != lastReset) {
            viewModelScope.launch {
                try {
                    taskDao.resetAllTasksStatus()
                    // The date is stored only after resetAllTasksStatus succeeds, so a failed
                    // reset is tried again on the next creation.
                    prefs.edit().putString("last_reset_date", today).apply()
                    // Re-agendar alarmes após o reset
                    val tasks = taskDao.getAllTasksSync()
                    tasks.forEach { if (it.alarmType != "none") AlarmScheduler.scheduleAlarm(context, it) }
                } catch (e: Exception) {
                    Log.e("TaskViewModel", "Erro ao resetar tarefas", e)
                }
            }
        }
    }

    fun toggleDarkMode() {
        isDarkMode = !isDarkMode
    }

    /**
     * Drops spaces and pads both sides of a single colon to two digits, for example "9 : 5" to
     * "9:5" to "09:05". padStart never shortens, so "123:4" becomes "123:04". Input without
     * exactly one colon, such as "930", comes back with its spaces removed but otherwise
     * unchanged.
     */
    private fun formatTime(time: String): String {
        return try {
            val clean = time.replace(" ", "").trim()
            val parts = clean.split(":")
            if (parts.size == 2) {
                val h = parts[0].padStart(2, '0')
                val m = parts[1].padStart(2, '0')
                "$h:$m"
            } else clean
        } catch (e: Exception) { time }
    }

    fun addTask(title: String, time: String, notes: String, icon: String, sound: String, colorTheme: String, alarmType: String) {
        viewModelScope.launch {
            try {
                val timeFormatted = formatTime(time)
                // Each new task gets a random UUID as its id.
                val newTask = Task(UUID.randomUUID().toString(), title, timeFormatted, notes, icon, sound, colorTheme, alarmType)
                taskDao.insertTask(newTask)
                if (newTask.alarmType != "none") {
                    AlarmScheduler.scheduleAlarm(context, newTask)
                }
            } catch (e: Exception) { Log.e("TaskViewModel", "Erro ao adicionar tarefa", e) }
        }
    }

    /**
     * Cancelling when alarmType is "none" removes an alarm left from before the edit.
     */
    fun updateTask(task: Task) {
        viewModelScope.launch {
            try {
                val updated = task.copy(time = formatTime(task.time))
                taskDao.updateTask(updated)
                if (updated.alarmType != "none") {
                    AlarmScheduler.scheduleAlarm(context, updated)
                } else {
                    AlarmScheduler.cancelAlarm(context, updated)
                }
            } catch (e: Exception) { Log.e("TaskViewModel", "Erro ao atualizar tarefa", e) }
        }
    }

    fun deleteTask(task: Task) {
        viewModelScope.launch {
            try {
                AlarmScheduler.cancelAlarm(context, task)
                taskDao.deleteTask(task)
            } catch (e: Exception) { Log.e("TaskViewModel", "Erro ao deletar tarefa", e) }
        }
    }

    /**
     * Toggles completion by date. If lastCompletedDate is today, it is cleared to "". Otherwise,
     * including a completion from an earlier day, it is set to today and the success sound plays.
     * The alarm is cancelled when the task becomes done and rescheduled when it is undone.
     */
    fun toggleTaskCompletion(task: Task) {
        viewModelScope.launch {
            try {
                val today = LocalDate.now().toString()
                val isNowCompleted = task.lastCompletedDate == today
                
                val updatedTask = if (isNowCompleted) {
                    task.copy(lastCompletedDate = "")
                } else {
                    playSuccessSound()
                    task.copy(lastCompletedDate = today)
                }
                
                taskDao.updateTask(updatedTask)
                
                // Se completou, cancela o alarme de hoje; caso contrário, reagenda
                if (updatedTask.lastCompletedDate == today) {
                    AlarmScheduler.cancelAlarm(context, updatedTask)
                } else {
                    if (updatedTask.alarmType != "none") AlarmScheduler.scheduleAlarm(context, updatedTask)
                }
            } catch (e: Exception) {
                Log.e("TaskViewModel", "Erro ao alternar conclusão", e)
            }
        }
    }

    /**
     * Writes only when the stored date differs, so repeated views on the same day cause no further
     * database updates.
     */
    fun markTaskAsViewed(task: Task) {
        viewModelScope.launch {
            try {
                val today = LocalDate.now().toString()
                if (task.lastViewedDate != today) {
                    taskDao.updateTask(task.copy(lastViewedDate = today))
                }
            } catch (e: Exception) {
                Log.e("TaskViewModel", "Erro ao marcar como vista", e)
            }
        }
    }

    /**
     * The previous preview is released first, so "system_default" also stops it and plays nothing.
     * An unknown name falls back to "ding". If that resource is also missing, nothing plays.
     */
    fun playSound(soundName: String) {
        try {
            previewPlayer?.release()
            if (soundName == "system_default") return
            val resId = context.resources.getIdentifier(soundName, "raw", context.packageName)
            val validResId = if (resId != 0) resId else context.resources.getIdentifier("ding", "raw", context.packageName)
            if (validResId != 0) {
                previewPlayer = MediaPlayer.create(context, validResId)
                previewPlayer?.start()
            }
        } catch (e: Exception) { Log.e("TaskViewModel", "Erro ao tocar preview", e) }
    }

    /**
     * Plays if a raw resource named "success" exists. The player is not kept in a field and
     * releases itself when playback completes.
     */
    private fun playSuccessSound() {
        try {
            val resId = context.resources.getIdentifier("success", "raw", context.packageName)
            if (resId != 0) {
                MediaPlayer.create(context, resId).apply {
                    setOnCompletionListener { release() }
                    start()
                }
            }
        } catch (e: Exception) { Log.e("TaskViewModel", "Erro ao tocar sucesso", e) }
    }

    override fun onCleared() {
        super.onCleared()
        previewPlayer?.release()
    }

    /**
     * A null stream reports failure at once. Otherwise all tasks are serialised, then written on
     * the IO dispatcher. use closes the stream. onComplete runs back on viewModelScope's
     * dispatcher.
     */
    fun exportBackup(outputStream: OutputStream?, onComplete: (Boolean) -> Unit) {
        if (outputStream == null) {
            onComplete(false)
            return
        }
        viewModelScope.launch {
            try {
                val currentTasks = taskDao.getAllTasksSync()
                val json = gson.toJson(currentTasks)
                withContext(Dispatchers.IO) {
                    outputStream.use { it.write(json.toByteArray()) }
                }
                onComplete(true)
            } catch (e: Exception) {
                Log.e("Backup", "Erro ao exportar", e)
                onComplete(false)
            }
        }
    }

    /**
     * Replaces every stored task with the backup. A null stream or blank text reports false.
     * Reading and parsing happen before any deletion, so a parse error leaves the stored tasks in
     * place. Old alarms are cancelled before deleteAllTasks, and each imported task is inserted
     * and scheduled.
     */
    fun importBackup(inputStream: InputStream?, onComplete: (Boolean) -> Unit) {
        if (inputStream == null) {
            onComplete(false)
            return
        }
        viewModelScope.launch {
            try {
                val jsonString = withContext(Dispatchers.IO) {
                    inputStream.bufferedReader().use { it.readText() }.trim()
                }
                if (jsonString.isEmpty()) {
                    onComplete(false)
                    return@launch
                }
                val reader = JsonReader(StringReader(jsonString))
                reader.isLenient = true
                // The TypeToken keeps the List<Task> element type that erasure would otherwise
                // lose.
                val type = object : TypeToken<List<Task>>() {}.type
                val importedTasks: List<Task> = gson.fromJson(reader, type)

                withContext(Dispatchers.IO) {
                    // Cancela alarmes antigos antes de limpar
                    taskDao.getAllTasksSync().forEach { AlarmScheduler.cancelAlarm(context, it) }
                    
                    taskDao.deleteAllTasks()
                    // Gson fills fields by reflection, so a field missing from the JSON can be
                    // null despite its Kotlin type. The null checks supply a new id, a default
                    // title and a time.
                    importedTasks.forEach { task ->
                        val id = if (task.id.isNullOrBlank()) UUID.randomUUID().toString() else task.id
                        val title = if (task.title.isNullOrBlank()) "Tarefa Importada" else task.title
                        // A missing or blank time becomes "00:00".
                        val time = formatTime(if (task.time.isNullOrBlank()) "00:00" else task.time)
                        // Same sound rule as sanitizeExistingTasks: names with no raw resource
                        // become "ding".
                        var sound = task.sound ?: "ding"
                        if (sound != "system_default" &&
                            context.resources.getIdentifier(sound, "raw", context.packageName) == 0) {
                            sound = "ding"
                        }
                        // copy keeps every other imported field, such as alarmType and
                        // lastCompletedDate, as it appears in the backup.
                        val finalTask = task.copy(id = id, title = title, time = time, sound = sound)
                        taskDao.insertTask(finalTask)
                        if (finalTask.alarmType != "none") AlarmScheduler.scheduleAlarm(context, finalTask)
                    }
                }
                onComplete(true)
            } catch (e: Exception) {
                Log.e("Backup", "Erro ao importar", e)
                onComplete(false)
            }
        }
    }
}
