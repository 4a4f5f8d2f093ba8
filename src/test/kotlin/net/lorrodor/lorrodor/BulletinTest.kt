package net.lorrodor.lorrodor

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class BulletinTest : StubbedAppTest() {
    @Test
    fun announcementsOpenFromHomeWithTheirAttachments() {
        openHome()
        openTile("Announcements")
        waitForText("Bulletins")
        waitForText("Pool closed")
        rule.onNodeWithText("Water interruption").performClick()
        waitForText("Close")
        rule.waitUntil(10_000) { rule.onAllNodes(hasContentDescription("Attachment")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Close").performClick()
        rule.onNodeWithText("Pool closed").performClick()
        waitForText("This attachment can't be shown here")
    }

    @Test
    fun homeCarouselCardOpensAnnouncements() {
        openHome()
        waitForText("Water interruption")
        rule.onNodeWithText("Water interruption").performClick()
        waitForText("Bulletins")
    }
}
