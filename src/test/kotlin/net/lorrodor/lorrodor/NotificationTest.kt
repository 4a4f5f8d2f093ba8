/*
 * Drives the notifications page, opened from Home, against the stub server, and checks both the
 * screen and the stub's stored is_seen_flag values. Opening a notification marks it seen on the
 * server. One whose feature has no page stays on the list, loses its New badge and lowers the
 * bar's count. One with a page opens that page.
 */
package net.lorrodor.lorrodor

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class NotificationTest : StubbedAppTest() {
    /**
     * Reads one notification's is_seen_flag straight from the stub's prop-tower-one records.
     * single throws if the id is missing or repeated, so a wrong id fails the test instead of
     * reading as unseen.
     */
    private fun seenFlag(id: Int) = stub.list("notifications", "prop-tower-one")
        .map { it.asJsonObject }.single { it["id"].asInt == id }["is_seen_flag"].asInt

    @Test
    fun notificationsOpenFromHomeAndOpeningOneMarksItSeenAndShowsItsFeature() {
        openHome()
        waitForText("Water interruption")
        rule.onNodeWithText("Notifications").performClick()
        waitForText("Your December dues are ready.")
        rule.onNodeWithText("A new announcement was posted.").assertExists()
        rule.onNodeWithText("Your gate pass was approved.").assertDoesNotExist()
        // Each unseen notification carries a New badge, so three badges means three unseen ones at
        // the start.
        assertEquals(3, rule.onAllNodesWithText("New").fetchSemanticsNodes().size)

        // A notification whose feature has no page is marked seen in place: the bar's count drops.
        rule.onNodeWithText("3", useUnmergedTree = true).assertExists()
        rule.onNodeWithText("Your visitor has arrived.").performClick()
        // Calling waitForIdle inside the condition lets the click's server call finish between
        // polls. The flag is re-read for up to 20 seconds.
        rule.waitUntil(20_000) { rule.waitForIdle(); seenFlag(5) == 1 }
        rule.waitUntil(20_000) { rule.onAllNodesWithText("2", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
        assertEquals(2, rule.onAllNodesWithText("New").fetchSemanticsNodes().size)

        rule.onNodeWithText("Your December dues are ready.").performClick()
        rule.waitUntil(20_000) { rule.waitForIdle(); seenFlag(2) == 1 }
        waitForText("UNPAID")
        // Only the notifications actually opened change: id 3 is still unseen.
        assertEquals(0, seenFlag(3))
    }
}
