package com.cynotro.divernote.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A daily task. Dates are ISO strings (LocalDate.toString()), "" for none; a task counts as done
 * only while lastCompletedDate is today. Gson writes and reads it as it is for the backup.
 */
@Entity(tableName = "tasks")
data class Task(
    @PrimaryKey val id: String,
    val title: String,
    val time: String,
    val notes: String,
    val icon: String,
    val sound: String,
    val colorTheme: String,
    val alarmType: String,
    val lastCompletedDate: String = "",
    val lastViewedDate: String = ""
)
