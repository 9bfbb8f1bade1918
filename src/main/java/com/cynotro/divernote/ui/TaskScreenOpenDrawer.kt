package com.cynotro.divernote.ui

import androidx.compose.material3.DrawerState

// Opens the hamburger drawer from UI actions.
internal suspend fun openTaskScreenDrawer(drawerState: DrawerState) {
    // Suspends until the open animation ends or is cancelled, so call it from a coroutine.
    drawerState.open()
}
