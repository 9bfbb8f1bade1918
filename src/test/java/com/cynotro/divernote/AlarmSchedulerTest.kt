package com.cynotro.divernote

import android.app.AlarmManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.cynotro.divernote.data.Task
import com.cynotro.divernote.data.TaskDatabase
import com.cynotro.divernote.ui.TaskViewModel
import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AlarmSchedulerTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val db = Room.inMemoryDatabaseBuilder(app, TaskDatabase::class.java).build()
    private val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
    private val water = Task("w1", "Beber água", "23:59", "Dois copos", "💧", "plop", "blue", "text")

    @After
    fun closeDatabase() = db.close()

    @Test
    fun savedTaskAlarmPostsItsNotificationWhenItFires() {
        val viewModel = TaskViewModel(app, db.taskDao())
        viewModel.addTask("Dormir", "22:00", "", "😴", "ding", "default", "none")
        viewModel.addTask(water.title, water.time, water.notes, water.icon, water.sound, water.colorTheme, water.alarmType)
        awaitUntil { alarms.scheduledAlarms.isNotEmpty() }

        alarms.fireAlarm(alarms.scheduledAlarms.single())
        awaitUntil { notifications.allNotifications.isNotEmpty() }
        val extras = notifications.allNotifications.single().extras
        assertEquals("Beber água", extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Dois copos", extras.getString(Notification.EXTRA_TEXT))
    }

    @Test
    fun alarmComesAtTheNextTimeOfDayAndCancelRemovesIt() {
        for (time in listOf("00:00", "23:59")) {
            val now = System.currentTimeMillis()
            AlarmScheduler.scheduleAlarm(app, water.copy(time = time))
            val alarm = alarms.scheduledAlarms.single()
            val at = Calendar.getInstance().apply { timeInMillis = alarm.triggerAtTime }
            assertEquals(time, "%02d:%02d".format(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)))
            assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + AlarmManager.INTERVAL_DAY)
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval)
        }
        AlarmScheduler.cancelAlarm(app, water)
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun soundAlarmPlaysTheTaskSoundWithoutNotification() {
        val players = recordPlayers()
        AlarmScheduler.scheduleAlarm(app, water.copy(alarmType = "sound"))
        alarms.fireAlarm(alarms.scheduledAlarms.single())
        awaitUntil { players.isNotEmpty() }

        assertEquals(R.raw.plop, players.single().sourceResId)
        assertTrue(players.single().isReallyPlaying)
        assertTrue(notifications.allNotifications.isEmpty())
    }
}
