package com.cynotro.divernote

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** Runs the main looper until the condition holds (Room answers on its own threads). */
fun awaitUntil(timeoutMillis: Long = 5_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMillis ms" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** Lets MediaPlayer open the app's raw sounds; returns the players created from now on. */
fun recordPlayers(): List<ShadowMediaPlayer> {
    val fields = R.raw::class.java.fields
    for (field in fields) {
        val source = DataSource.toDataSource("android.resource://com.cynotro.divernote/${field.getInt(null)}")
        ShadowMediaPlayer.addMediaInfo(source, ShadowMediaPlayer.MediaInfo())
    }
    val players = mutableListOf<ShadowMediaPlayer>()
    ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
    return players
}
