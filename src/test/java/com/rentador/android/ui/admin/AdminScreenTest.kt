package com.rentador.android.ui.admin

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.rentador.android.apptest.TestApp
import com.rentador.android.testing.AppTestRunner
import com.rentador.android.ui.MainActivity
import com.rentador.android.ui.NotificationLaunchTarget
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AppTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class AdminScreenTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun statisticsShowTheServersCounts() {
        compose.openAdminTab("Statistics")
        compose.waitForText("Overall")
        assertEquals(server.offers.size.toString(), compose.valueBeside("Sale offers"))
        assertEquals((server.messages.size + server.offers.size + server.table("requests").size).toString(), compose.valueBeside("Messages"))
        assertEquals(server.table("requests").size.toString(), compose.valueBeside("Search requests"))
        assertEquals(server.table("groups").size.toString(), compose.valueBeside("Groups"))
    }

    @Test fun aDealerSeesNoAdminTab() {
        TestApp.storeSession("dealer")
        ActivityScenario.launch(MainActivity::class.java)
        compose.waitForText("Profile")
        assertEquals(0, compose.onAllNodesWithText("Admin").fetchSemanticsNodes().size)
        assertEquals(0, compose.onAllNodesWithText("Analytics").fetchSemanticsNodes().size)
    }

}
