package com.cynotro.divernote

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.room.Room
import com.cynotro.divernote.data.TaskDatabase
import com.cynotro.divernote.ui.TaskScreen
import com.cynotro.divernote.ui.TaskViewModel

class MainActivity : ComponentActivity() {

    // The database is built once with the view model, which outlives configuration changes.
    private val viewModel: TaskViewModel by viewModels {
        viewModelFactory {
            initializer {
                val database = Room.databaseBuilder(applicationContext, TaskDatabase::class.java, "divernote.db").build()
                TaskViewModel(application, database.taskDao())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The alarms' notifications need this permission from Android 13 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 0)
        }
        setContent { TaskScreen(viewModel) }
    }
}
