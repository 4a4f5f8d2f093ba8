/*
 * Tests the units list, a unit's deed of sale and the lease contracts, each reached from Home's
 * tiles against the stub. openUnits and pickAndPreview chain the shared helpers to reach a page.
 * top and deed read the layout and the stub's deed records, so tests can check placement and what
 * a save stored. Tests sign in as owner or tenant, or change a user's role in the stub first, to
 * show what each may see. A 1000dp configuration checks the wide layout.
 */
package net.lorrodor.lorrodor

import android.graphics.Bitmap
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Units, a unit's deed of sale and the lease contracts, opened from Home's tiles against the stub. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class UnitsTest : StubbedAppTest() {
    private fun openUnits(email: String = "owner@example.com", password: String = "owner-pass") {
        openHome(email, password)
        openTile("Units")
        waitForText("Unit 12A")
    }

    /**
     * Top edge of the node in root coordinates. Comparing two tops tells whether cards sit in one
     * column or in one row.
     */
    private fun top(text: String) = rule.onNodeWithText(text).getBoundsInRoot().top

    /**
     * Reads the deed with the given uuid from the stub's prop-tower-one records. first throws if
     * none matches.
     */
    private fun deed(uuid: String) =
        stub.list("deeds", "prop-tower-one").map { it.asJsonObject }.first { it["uuid"].asString == uuid }

    @Test
    fun ownerSeesTheirUnitsOneUnderAnother() {
        openUnits()
        rule.onNodeWithText("Unit 7C").assertExists()
        rule.onNodeWithText("Size: 45.5 sqm").assertExists()
        // Unit 3B is another owner's.
        rule.onNodeWithText("Unit 3B").assertDoesNotExist()
        // A phone lists the units in one column.
        assertTrue(top("Unit 7C") > top("Unit 12A"))
    }

    @Test
    fun ownerOpensAUnitsDeedOfSale() {
        openUnits()
        rule.onNodeWithText("Unit 12A").performClick()
        waitForText("Maria Santos")
        // Deed values are shown as stored, for instance the price as the plain string 3500000 with
        // no separators.
        rule.onNodeWithText("3500000").assertExists()
        rule.onNodeWithText("Vacant").assertExists()
        rule.onNodeWithText("2023-03-15").assertExists()
        rule.onNodeWithText("Fully paid").assertExists()
        // Label and no-file text must sit in the same merged node, which ties the message to the
        // House Rules row.
        rule.onNode(hasText("House Rules") and hasText("No file attached")).assertExists()
        rule.onNodeWithText("View").assertExists()
    }

    @Test
    fun ownerSavesTheDeedWithAFile() {
        openUnits()
        rule.onNodeWithText("Unit 12A").performClick()
        waitForText("Maria Santos")
        rule.onNodeWithText("Edit").performClick()
        rule.onNode(hasSetTextAction() and hasText("Fully paid")).performTextReplacement("Keys handed over")
        // The first Choose button is scrolled into view and tapped to open the picker that
        // answerPicker answers next.
        rule.onAllNodesWithText("Choose")[0].performScrollTo().performClick()

        val file = answerPicker("house-rules.pdf", "%PDF-1.4 house rules".toByteArray())
        rule.onNodeWithText("Save").performClick()

        // Saving finishes asynchronously. The Saved toast shows the update has reached the stub,
        // so the reads below see it.
        rule.waitUntil(10_000) { rule.waitForIdle(); ShadowToast.getTextOfLatestToast() == "Saved" }
        assertEquals("Keys handed over", deed("deed-12a")["remarks"].asString)
        // The picked file is uploaded and the title field holds its storage path. The bytes stored
        // there must equal the file's.
        val title = deed("deed-12a")["title"].asString
        assertArrayEquals(file.readBytes(), stub.storage[title])
        // What was not sent stays as it was.
        assertEquals("deeds/deed-of-restriction-12a.pdf", deed("deed-12a")["deed_of_sales"].asString)
        assertEquals("3500000", deed("deed-12a")["price"].asString)
    }

    /** Picks [name] for the deed's House Rules while editing, and opens its preview. */
    private fun pickAndPreview(name: String, bytes: ByteArray) {
        openUnits()
        rule.onNodeWithText("Unit 12A").performClick()
        waitForText("Maria Santos")
        rule.onNodeWithText("Edit").performClick()
        rule.onAllNodesWithText("Choose")[0].performScrollTo().performClick()
        answerPicker(name, bytes)
        rule.onNodeWithText("Preview").performScrollTo().performClick()
        waitForText("Open")
    }

    @Test
    fun aPickedImageShowsInItsPreviewAndOpensInTheViewer() {
        // Encodes a real 8 by 8 PNG, so the preview has an image it can decode.
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        pickAndPreview("house-rules.png", png)
        // The decoded image appears under the House Rules content description once the preview has
        // loaded it.
        rule.waitUntil(10_000) { rule.onAllNodesWithContentDescription("House Rules").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Open").performClick()
        waitForText("House Rules")
        rule.onNodeWithContentDescription("House Rules").assertExists()
    }

    @Test
    fun aPickedPdfThatCantBeDrawnIsToldAndTheAppGoesOn() {
        // Robolectric has no PDF renderer, as a phone can't draw a broken or protected PDF.
        pickAndPreview("house-rules.pdf", "%PDF-1.4 house rules".toByteArray())
        waitForText("Preview not available")
        rule.onNodeWithText("Open").performClick()
        waitForText("Cannot open this file")
        // Back from the viewer must return to the deed page, showing the app carried on after the
        // failure.
        rule.onNodeWithContentDescription("Back").performClick()
        waitForText("Maria Santos")
    }

    @Test
    fun ownerSeesTheLeaseContractsOfTheirUnits() {
        openHome()
        openTile("Lease")
        waitForText("Rent Amount: ₱ 25000")
        rule.onNodeWithText("Jan 1, 2025 - Dec 31, 2025", substring = true).assertExists()
        rule.onNodeWithText("MOR No: MOR-0042").assertExists()
        rule.onNodeWithText("Active").assertExists()
        rule.onNodeWithText("Expired").assertExists()
        rule.onNodeWithText("Pending Move-in").assertExists()
        // Tapping the attachment's file name opens the contract attachment page.
        rule.onNodeWithText("lease-12a-2025.pdf").performClick()
        waitForText("Contract Attachment")
    }

    @Test
    fun tenantSeesTheirContractsAndOpensTheirUnitAsTenant() {
        openHome("tenant@example.com", "tenant-pass")
        openTile("Lease")
        waitForText("Rent Amount: ₱ 23000")
        // The tenant's list holds two contracts but not the Pending Move-in one.
        rule.onNodeWithText("Rent Amount: ₱ 25000").assertExists()
        rule.onNodeWithText("Pending Move-in").assertDoesNotExist()

        // A tenant's unit opens as "tenant" with no owner: the deed of sale is not theirs to see.
        rule.onNodeWithContentDescription("Back").performClick()
        openTile("Units")
        waitForText("Unit 12A")
        rule.onNodeWithText("Unit 7C").assertDoesNotExist()
        rule.onNodeWithText("Unit 12A").performClick()
        waitForText("Deed of Sale")
        // Waits until no indeterminate spinner remains, so the absence checks below run after
        // loading ended rather than before it began.
        rule.waitUntil(10_000) { rule.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("Failed to load data").assertDoesNotExist()
        rule.onNodeWithText("Unit Info").assertDoesNotExist()
    }

    @Test
    fun otherRolesFetchNoContracts() {
        // Changes the role_id of the second user in the stub data before signing in as the tenant.
        // The test relies on that record being the tenant's.
        stub.data.getAsJsonArray("users")[1].asJsonObject.addProperty("role_id", "9")
        openHome("tenant@example.com", "tenant-pass")
        openTile("Lease")
        // Only role ids "7" and "8" fetch contracts; any other has none, and the placeholders go.
        waitForText("No Lease Contracts Found.")
        rule.onNodeWithText("Rent Amount", substring = true).assertDoesNotExist()
    }

    @Test
    @Config(qualifiers = "w1000dp-h800dp-mdpi")
    fun tabletSetsUnitsSideBySide() {
        openUnits()
        // Equal tops mean the two unit cards sit side by side in one row at this width.
        assertEquals(top("Unit 12A"), top("Unit 7C"))
        rule.onNodeWithText("Unit 7C").performClick()
        waitForText("Deed of Sale")
        // Unit 7C's deed page is expected to show the Inactive status.
        waitForText("Inactive")
    }
}
