package com.cynotro.divernote

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// Starts the app in its host here: Robolectric launches the real MainActivity and the screen is printed
// as its tree of texts and buttons. Not a test (the suite leaves it out): `mvn -B test -Dtest=StartApp`.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        ActivityScenario.launch(MainActivity::class.java)
        awaitUntil { compose.onRoot().printToString().contains("Divernote") }
        println(compose.onRoot().printToString(maxDepth = Int.MAX_VALUE))
    }
}
