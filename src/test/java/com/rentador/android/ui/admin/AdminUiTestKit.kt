package com.rentador.android.ui.admin

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.rentador.android.apptest.TestApp
import com.rentador.android.testing.StandIn
import com.rentador.android.ui.MainActivity
import org.robolectric.Shadows.shadowOf

/** The stand-in backend the app under test talks to. */
val server get() = StandIn.server

/** Waits (network calls run on real threads, their results are posted to the main looper) until [condition] holds. */
fun ComposeTestRule.waitFor(condition: () -> Boolean) = waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitFor { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

/** Scrolls the open lazy list until a node shows [text] (rows below the screen are not composed). */
fun ComposeTestRule.scrollToText(text: String, substring: Boolean = false) =
    waitFor { runCatching { onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text, substring)) }.isSuccess }

fun ComposeTestRule.waitForGone(text: String, substring: Boolean = false) =
    waitFor { onAllNodesWithText(text, substring).fetchSemanticsNodes().isEmpty() }

fun ComposeTestRule.clickText(text: String, substring: Boolean = false) {
    waitForText(text, substring)
    val node = onAllNodesWithText(text, substring).onFirst()
    if (node.fetchSemanticsNode().let { n -> generateSequence(n.parent) { it.parent }.any { SemanticsActions.ScrollBy in it.config } }) node.performScrollTo()
    node.performClick()
}

/** Clicks the node showing [text] inside the open dialog. */
fun ComposeTestRule.clickInDialog(text: String) = onNode(hasText(text) and hasAnyAncestor(isDialog())).performClick()

/** Types [value] into the text field labelled [label]. */
fun ComposeTestRule.typeInto(label: String, value: String) = onNode(hasSetTextAction() and hasText(label)).performTextReplacement(value)

/** Clicks the first node matching [target] at or below the node showing [anchor]: a button of that card. */
fun ComposeTestRule.clickBelow(anchor: String, target: SemanticsMatcher, inList: Boolean = true) {
    if (inList) scrollToText(anchor) else waitForText(anchor)
    val top = onAllNodesWithText(anchor).onFirst().fetchSemanticsNode().boundsInRoot.top
    val nodes = onAllNodes(target).fetchSemanticsNodes()
    val index = nodes.indices.filter { nodes[it].boundsInRoot.top >= top }.minBy { nodes[it].boundsInRoot.top }
    onAllNodes(target)[index].performScrollTo().performClick()
}

fun ComposeTestRule.clickBelow(anchor: String, text: String) = clickBelow(anchor, hasText(text))

/** The text shown on the same line as [label], right of it (a metric row's value). */
fun ComposeTestRule.valueBeside(label: String): String {
    waitForText(label)
    val bounds = onAllNodesWithText(label).onFirst().fetchSemanticsNode().boundsInRoot
    val texts = SemanticsMatcher("has text") { SemanticsProperties.Text in it.config }
    return onAllNodes(texts, useUnmergedTree = true).fetchSemanticsNodes()
        .filter { it.boundsInRoot.left > bounds.right && it.boundsInRoot.center.y in bounds.top..bounds.bottom }
        .joinToString(" ") { node -> node.config[SemanticsProperties.Text].joinToString(" ") { it.text } }
}

/** Starts the app signed in as [username] and opens the Admin tab's [tab] sub-tab. */
fun ComposeTestRule.openAdminTab(tab: String, username: String = "admin"): ActivityScenario<MainActivity> {
    TestApp.storeSession(username)
    val scenario = ActivityScenario.launch(MainActivity::class.java)
    clickText("Admin")
    clickText(tab)
    return scenario
}
