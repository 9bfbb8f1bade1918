/*
 * Tests TaskViewModel against a fresh in-memory Room database under Robolectric, checking the
 * rules that the features depend on. Each test seeds the dao through viewModelWith before it
 * builds the view model, so that start-up work sees those rows. Results are read back through the
 * dao, and awaitUntil polls for them because Room and the view model answer on other threads.
 */
package com.cynotro.divernote.ui

import android.app.AlarmManager
import android.app.Application
import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.cynotro.divernote.R
import com.cynotro.divernote.awaitUntil
import com.cynotro.divernote.data.Task
import com.cynotro.divernote.data.TaskDatabase
import com.cynotro.divernote.recordPlayers
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// The rules under the features, through the real TaskViewModel on a real Room database.
@RunWith(RobolectricTestRunner::class)
class TaskViewModelTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * JUnit creates a new instance for each test, so each test gets its own empty database, which
     * closeDatabase closes afterwards.
     */
    private val db = Room.inMemoryDatabaseBuilder(app, TaskDatabase::class.java).build()
    private val dao = db.taskDao()
    /**
     * A stale last_reset_date written here makes the view model treat its start as a new day.
     */
    private val prefs = app.getSharedPreferences("divernote_prefs", Context.MODE_PRIVATE)
    private val today = LocalDate.now().toString()
    private val reading = Task("r1", "Ler", "20:00", "", "📚", "ding", "blue", "none")

    @After
    fun closeDatabase() = db.close()

    private fun stored() = runBlocking { dao.getAllTasksSync() }

    /**
     * Rows are inserted before construction so the view model's start-up cleanup works on them.
     */
    private fun viewModelWith(vararg tasks: Task): TaskViewModel {
        runBlocking { tasks.forEach { dao.insertTask(it) } }
        return TaskViewModel(app, dao)
    }

    /**
     * importBackup reports through a callback off the calling thread, so this polls until the
     * callback has set the flag.
     */
    private fun TaskViewModel.import(json: String): Boolean {
        var result: Boolean? = null
        importBackup(json.byteInputStream()) { result = it }
        awaitUntil { result != null }
        return result!!
    }

    @Test
    fun newDayStartClearsCompletionsAndCleansStoredTasks() {
        prefs.edit().putString("last_reset_date", LocalDate.now().minusDays(1).toString()).commit()
        val run = Task("c1", "Correr", "07:00", "", "🏃", "plop", "green", "text", lastCompletedDate = today)
        viewModelWith(run, reading.copy(time = "9:5", sound = "trumpet"))

        awaitUntil { prefs.getString("last_reset_date", "") == today }
        // Waits for both cleanups: today's completion is cleared, and the unknown sound "trumpet"
        // is reset to "ding".
        awaitUntil { stored().none { it.lastCompletedDate == today } && stored().none { it.sound == "trumpet" } }
        // The time "9:5" is stored zero-padded as "09:05".
        assertEquals(listOf(run.copy(lastCompletedDate = ""), reading.copy(time = "09:05")), stored())
        awaitUntil { shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.size == 1 }
    }

    @Test
    fun importOfAnEmptyOrBrokenFileFailsAndKeepsTheTasks() {
        val viewModel = viewModelWith(reading)
        assertFalse(viewModel.import("  \n"))
        assertFalse(viewModel.import("""[{"id": "x", "title": """))
        // A failed import leaves the stored tasks as they were.
        assertEquals(listOf(reading), stored())
    }

    @Test
    fun importGivesBlankFieldsTheirDefaults() {
        val viewModel = viewModelWith(reading)
        // The blank id gets a new id, the empty title and blank time get defaults, and "trumpet"
        // becomes "ding". Since single() finds one row, the import replaced reading.
        val blank = Task(" ", "", " ", "n", "⭐", "trumpet", "pink", "none")

        assertTrue(viewModel.import(com.google.gson.Gson().toJson(listOf(blank))))
        val imported = stored().single()
        assertTrue(imported.id.isNotBlank())
        assertEquals(blank.copy(id = imported.id, title = "Tarefa Importada", time = "00:00", sound = "ding"), imported)
    }

    @Test
    fun previewOfAnUnknownSoundPlaysDing() {
        // This must run before playSound so that the create listener records the new player.
        val players = recordPlayers()
        viewModelWith().playSound("trumpet")
        assertEquals(R.raw.ding, players.single().sourceResId)
        assertTrue(players.single().isReallyPlaying)
    }
}
