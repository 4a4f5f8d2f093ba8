/*
 * Robolectric Compose tests for the announcements flow. Each test signs in to Home and reaches the
 * bulletin list, either from its tile or from a carousel card, then opens announcements and their
 * attachments. The tests also measure text layout so that the View More pills and the tile names
 * are neither clipped nor wrapped. Both layout checks read a node's TextLayoutResult through
 * layoutOf.
 */
package net.lorrodor.lorrodor

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.text.TextLayoutResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class BulletinTest : StubbedAppTest() {
    /**
     * Invokes the node's GetTextLayoutResult semantics action, which fills the list it is given.
     * The !! fails on a node without that action, and single() fails unless exactly one layout
     * came back.
     */
    private fun layoutOf(node: SemanticsNode) =
        mutableListOf<TextLayoutResult>().also { node.config[SemanticsActions.GetTextLayoutResult].action!!(it) }.single()

    /** Each "View More" pill shown is whole: its text has at least a line's height, not cut by its card. */
    private fun assertViewMoreWhole() = rule.onAllNodesWithText("View More", useUnmergedTree = true).fetchSemanticsNodes().forEach {
        // A pill counts as cut when its box is shorter than the bottom of its first text line.
        // When no pill is found, forEach runs zero times and the check passes.
        assertTrue(it.size.height >= layoutOf(it).getLineBottom(0))
        // Compares the node's own height with its bounds in the root. Clipping by the parent card
        // would shrink the root bounds below the node's size. The 1px tolerance absorbs float
        // rounding.
        assertEquals(it.size.height.toFloat(), it.boundsInRoot.height, 1f)
    }

    @Test
    fun announcementsOpenFromHomeWithTheirAttachments() {
        openHome()
        openTile("Announcements")
        waitForText("Bulletins")
        waitForText("Pool closed")
        rule.onNodeWithText("Water interruption").performClick()
        waitForText("Close")
        // The attachment arrives asynchronously, so this polls for up to ten seconds for an
        // Attachment-described node instead of asserting at once.
        rule.waitUntil(10_000) { rule.onAllNodes(hasContentDescription("Attachment")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Close").performClick()
        rule.onNodeWithText("Pool closed").performClick()
        // This announcement's attachment is expected to show the fallback message rather than an
        // image.
        waitForText("This attachment can't be shown here")
    }

    @Test
    fun homeCarouselCardOpensAnnouncements() {
        openHome()
        waitForText("Water interruption")
        assertViewMoreWhole()
        // A tile's name keeps its words whole.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Announcements"))
        // A line count of 1 means the label neither wrapped nor broke mid-word. The scroll
        // beforehand brings the tile into the composed range so the node exists to be measured.
        assertEquals(1, layoutOf(rule.onNodeWithText("Announcements").fetchSemanticsNode()).lineCount)
        rule.onNodeWithText("Water interruption").performClick()
        waitForText("Bulletins")
    }
}
