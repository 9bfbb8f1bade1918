package com.cynotro.divernote

import android.app.Activity
import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.room.Room
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.cynotro.divernote.data.Task
import com.cynotro.divernote.data.TaskDatabase
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.ByteArrayOutputStream
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// Each feature used as a user uses it, on the real MainActivity and its Room database.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MainActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    // A second handle on the app's database file, for seeding it and reading what the app stored.
    private val db = Room.databaseBuilder(context, TaskDatabase::class.java, "divernote.db").build()
    private val today = LocalDate.now().toString()
    private val water = Task("t1", "Beber água", "07:30", "Dois copos", "💧", "ding", "blue", "text")
    private lateinit var activity: Activity

    @After
    fun closeDatabase() = db.close()

    private fun start(vararg tasks: Task) {
        runBlocking { tasks.forEach { db.taskDao().insertTask(it) } }
        ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
        tasks.forEach { awaitNodes(hasText(it.title)) }
    }

    private fun stored() = runBlocking { db.taskDao().getAllTasksSync() }

    private fun scheduledAlarms() = shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms

    // Compose's own waitUntil does not run the main looper here, where Room's results come back.
    private fun awaitNodes(matcher: SemanticsMatcher, count: Int = 1) = awaitUntil {
        compose.onAllNodes(matcher).fetchSemanticsNodes().size == count
    }

    private fun openDrawerItem(label: String) {
        compose.onNodeWithContentDescription("Menu").performClick()
        compose.onNodeWithText(label).performClick()
        compose.waitForIdle()
    }

    @Test
    fun packagedResourcesKeepTheNumbersOfR() {
        val resources = context.resources
        assertEquals(R.raw.ding, resources.getIdentifier("ding", "raw", context.packageName))
        assertEquals(R.string.app_name, resources.getIdentifier("app_name", "string", context.packageName))
        assertEquals(R.style.Theme_Divernote, resources.getIdentifier("Theme.Divernote", "style", context.packageName))
        assertEquals("Divernote", resources.getString(R.string.app_name))
    }

    @Test
    fun startListsStoredTasksAsCards() {
        start(water, Task("t2", "Dormir", "21:00", " ", "😴", "ding", "default", "none"))
        compose.onAllNodesWithText("Divernote")[0].assertIsDisplayed()
        compose.onNodeWithText("Beber água").assertIsDisplayed()
        compose.onNodeWithText("Dois copos").assertIsDisplayed()
        compose.onNodeWithText("⏰ 07:30").assertIsDisplayed()
        compose.onNodeWithText("💧").assertIsDisplayed()
        compose.onNodeWithText("Dormir").assertIsDisplayed()
        compose.onNodeWithText("⏰ 21:00").assertIsDisplayed()
    }

    @Test
    fun addSavesTheFormAsANewTask() {
        start()
        compose.onNodeWithContentDescription("Adicionar").performClick()
        compose.onNodeWithText("Nova Tarefa").assertIsDisplayed()
        compose.onNodeWithText("SALVAR").assertIsNotEnabled()
        compose.onNodeWithText("Nome da Tarefa").performTextReplacement("Regar plantas")
        compose.onNodeWithText("O que deve ser feito?").performTextReplacement("Só as da varanda")
        compose.onNodeWithText("08:00").performTextReplacement("95")
        compose.onNodeWithText("SALVAR").assertIsNotEnabled()
        compose.onNodeWithText("95").performTextReplacement("24:00")
        compose.onNodeWithText("SALVAR").assertIsNotEnabled()
        compose.onNodeWithText("24:00").performTextReplacement("9a:5")
        compose.onNodeWithText("SALVAR").assertIsNotEnabled()
        compose.onNodeWithText("9a:5").performTextReplacement("9:5")
        compose.onNodeWithText("🍎").performClick()
        compose.onNodeWithContentDescription("green").performClick()
        compose.onNodeWithText("Notificação").performClick()
        compose.onNodeWithText("SALVAR").performScrollTo().assertIsEnabled().performClick()

        awaitUntil { stored().isNotEmpty() }
        val task = stored().single()
        assertEquals(
            Task(task.id, "Regar plantas", "09:05", "Só as da varanda", "🍎", "ding", "green", "text"),
            task
        )
        awaitNodes(hasText("⏰ 09:05"))
    }

    @Test
    fun editUpdatesTheSameTaskAndMarksItViewed() {
        start(water)
        compose.onNodeWithContentDescription("Editar").performClick()
        compose.onNodeWithText("Editar Tarefa").assertIsDisplayed()
        awaitUntil { stored().single().lastViewedDate == today }
        compose.onNode(hasText("Beber água") and hasSetTextAction()).performTextReplacement("Beber chá")
        compose.onNodeWithText("SALVAR").performScrollTo().performClick()

        awaitUntil { stored().single().title == "Beber chá" }
        assertEquals(water.copy(title = "Beber chá", lastViewedDate = today), stored().single())
        awaitNodes(hasText("Beber chá"))
    }

    @Test
    fun deleteRemovesTheTaskAndItsAlarm() {
        start(water)
        awaitUntil { scheduledAlarms().size == 1 }
        compose.onNodeWithContentDescription("Excluir").performClick()

        awaitNodes(hasText("Beber água"), count = 0)
        assertTrue(stored().isEmpty())
        assertTrue(scheduledAlarms().isEmpty())
    }

    @Test
    fun tapMarksDoneAndTapAgainUndoes() {
        val players = recordPlayers()
        start(water)
        awaitUntil { scheduledAlarms().size == 1 }
        compose.onNodeWithText("Beber água").performClick()

        awaitUntil { stored().single().lastCompletedDate == today }
        awaitNodes(hasContentDescription("Editar"), count = 0)
        assertEquals(R.raw.success, players.single().sourceResId)
        assertTrue(scheduledAlarms().isEmpty())

        compose.onNodeWithText("Beber água").performClick()
        awaitUntil { stored().single().lastCompletedDate == "" }
        awaitNodes(hasContentDescription("Editar"))
        assertEquals(1, scheduledAlarms().size)
    }

    @Test
    fun tappedSoundInTheFormPlays() {
        val players = recordPlayers()
        start()
        compose.onNodeWithContentDescription("Adicionar").performClick()
        compose.onNodeWithText("Som").performClick()
        compose.onNodeWithText("vinyl").performScrollTo().performClick()

        assertEquals(R.raw.vinyl, players.single().sourceResId)
        assertTrue(players.single().isReallyPlaying)
    }

    @Test
    fun settingsSwitchTurnsDarkModeOn() {
        start()
        openDrawerItem("Settings")
        compose.onNodeWithText("Tema Escuro").assertIsDisplayed()
        compose.onNode(isToggleable()).performClick()
        compose.onNode(isToggleable()).assertIsOn()
    }

    @Test
    fun exportWritesEveryTaskToTheChosenDocument() {
        start(water)
        openDrawerItem("Export Data (.json)")
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.intent.action)
        val document = Uri.parse("content://documents/backup-divernote.json")
        val written = ByteArrayOutputStream()
        shadowOf(context.contentResolver).registerOutputStream(document, written)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(document))

        awaitUntil { written.size() > 0 }
        val type = object : TypeToken<List<Task>>() {}.type
        assertEquals(listOf(water), Gson().fromJson<List<Task>>(written.toString(), type))
        awaitNodes(hasText("Backup exportado com sucesso!"))
    }

    @Test
    fun importReplacesTheTasksAndABrokenFileKeepsThem() {
        start(water)
        val broken = Uri.parse("content://documents/broken.json")
        shadowOf(context.contentResolver).registerInputStream(broken, "[{ title: ".byteInputStream())
        importFrom(broken)
        awaitNodes(hasText("Falha ao importar backup"))
        assertEquals(listOf(water), stored())
        compose.mainClock.advanceTimeBy(5_000) // the snackbar goes, making room for the next

        val tea = Task("t9", "Tomar chá", "16:00", "", "🍵", "plop", "pink", "none")
        val backup = Uri.parse("content://documents/backup.json")
        shadowOf(context.contentResolver).registerInputStream(backup, Gson().toJson(listOf(tea)).byteInputStream())
        importFrom(backup)
        awaitNodes(hasText("Backup importado com sucesso!"))
        awaitNodes(hasText("Beber água"), count = 0)
        awaitNodes(hasText("Tomar chá"))
        assertEquals(listOf(tea), stored())
    }

    private fun importFrom(file: Uri) {
        openDrawerItem("Import Data (.json)")
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(file))
    }

    @Test
    fun infoDialogShowsAndClosesAndTheCreditLinkOpens() {
        start()
        openDrawerItem("Info")
        compose.onNodeWithText("Sobre o Divernote").assertIsDisplayed()
        compose.onNodeWithText("OK").performClick()
        compose.onNodeWithText("Sobre o Divernote").assertDoesNotExist()

        compose.onNodeWithContentDescription("Menu").performClick()
        compose.onNodeWithText("app-author.example").performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://app-author.example", opened.dataString)
    }
}
