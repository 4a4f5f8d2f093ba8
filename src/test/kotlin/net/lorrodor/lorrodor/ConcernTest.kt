/*
 * Drives the concern and service request screens end to end. Each test signs in through Home,
 * opens a tile and acts on the Compose UI, then reads the stub server's JSON store to check what
 * the app sent. Both screens read the same concerns list for the property, split by category, so
 * the concern and concerns helpers serve both. Some tests first break the store to drive the error
 * paths, by swapping a list for a JSON string or emptying a lookup. One test changes the default
 * time zone, so the zone is saved up front and restored after every test.
 */
package net.lorrodor.lorrodor

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import net.lorrodor.stub.FcmTokenStandIn
import org.junit.Assert.assertArrayEquals
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.util.TimeZone

/** Concerns and service requests: listing, creating and acknowledging them, against the stub server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class ConcernTest : StubbedAppTest() {
    /**
     * Captured when JUnit builds the instance for a test, before that test changes the default, so
     * restoreZone can put it back.
     */
    private val zone: TimeZone = TimeZone.getDefault()

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    /**
     * Reads the store afresh on every call, so counts and lookups reflect whatever the app has
     * posted by then.
     */
    private fun concerns() = stub.list("concerns", "prop-tower-one").map { it.asJsonObject }
    /**
     * first() throws when no concern has that id, which fails the test.
     */
    private fun concern(id: Int) = concerns().first { it["id"].asInt == id }
    /**
     * Returns null both for a missing key and for JSON null, so assertions can compare against
     * null or a string alike. Numbers come back as text, for example a flag of 1 reads as "1".
     */
    private fun JsonObject.text(key: String) = get(key)?.takeIf { !it.isJsonNull }?.asString

    /**
     * Restricting the match to nodes with a SetText action picks the editable field rather than
     * some other text carrying the same label.
     */
    private fun field(label: String) = rule.onNode(hasSetTextAction() and hasText(label))

    /**
     * Defaults sign in as the owner. Waiting for Create Concern makes sure the list screen has
     * composed before the caller acts.
     */
    private fun openConcerns(email: String = "owner@example.com", password: String = "owner-pass") {
        openHome(email, password)
        openTile("Report Concerns")
        waitForText("Create Concern")
    }

    private fun openServiceRequests() {
        openHome()
        openTile("Service Request")
        waitForText("Create Request")
    }

    /** Answers the form's file picker with a picture the test made. */
    private fun pickImage(name: String): ByteArray {
        // The bytes are arbitrary. The test only needs them back unchanged from storage, compared
        // byte for byte.
        val bytes = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 1, 2, 3)
        // Scrolls first because the upload target sits below the visible part of the form.
        rule.onNodeWithText("Tap here to Upload File (Optional)").performScrollTo().performClick()
        answerPicker(name, bytes)
        // The echoed file name confirms that the picker result was taken before submitting.
        waitForText("Selected File: $name")
        return bytes
    }

    @Test
    fun ownerListsConcerns() {
        openConcerns()
        waitForText("Lobby light out")
        // Each card's subtitle joins the category and the unit with a pipe.
        rule.onNodeWithText("Security | Unit 7C").assertExists()
        // Maintenance concerns are the service requests' page.
        rule.onNodeWithText("Leaking faucet").assertDoesNotExist()
        rule.onNodeWithText("Loud music at night").assertDoesNotExist()
    }

    @Test
    fun ownerCreatesConcernWithImageAndAvailability() {
        // West of UTC, the picked day must stay the picked day.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        openConcerns()
        rule.onNodeWithText("Create Concern").performClick()
        waitForText("Unit 12A")
        rule.onNodeWithText("Select Date and Time Availability of Inspection", substring = true).performClick()
        // Picks the 28th in the date picker. Requiring a clickable node skips any non-clickable
        // text that also contains 28.
        rule.onNode(hasText("28", substring = true) and hasClickAction()).performClick()
        rule.onNodeWithText("SELECT").performClick()
        // The form is expected to fill in noon as the time once a date is chosen.
        waitForText(" 12:00", substring = true)
        val shown = rule.onNode(hasText(" 12:00", substring = true)).fetchSemanticsNode()
            .config[SemanticsProperties.Text].first().text
        // Ending in -28 shows the date did not slip back a day when converted in a zone west of
        // UTC. The shown text serves as the failure message.
        assertTrue(shown, shown.endsWith("-28 12:00"))
        field("Short Description").performTextInput("Broken intercom")
        field("Concern Details").performTextInput("The intercom does not ring.")
        field("Mobile Number").performTextInput("09170000000")
        val image = pickImage("intercom.png")
        rule.onNodeWithText("Submit").performScrollTo().performClick()

        // Four concerns are seeded, so a fifth means the post landed. Calling waitForIdle inside
        // the loop idles the UI between polls.
        rule.waitUntil(10_000) { rule.waitForIdle(); concerns().size == 5 }
        confirmSuccess()
        waitForText("Broken intercom")
        // The subcategory sent along with every concern isn't shown.
        rule.onNodeWithText("Security | Unit 12A").assertExists()
        // last() is the concern just appended.
        val created = concerns().last()
        assertEquals("Security", created["category"].asJsonObject.text("category"))
        assertEquals("unit-12a", created["unit"].asJsonObject.text("unit_uuid"))
        // The stored date and time, joined by a space, must equal exactly what the form displayed.
        assertEquals(shown, "${created.text("availability_date")} ${created.text("availability_time")}")
        // The image field holds a storage key, and the bytes stored under that key must be the
        // ones picked.
        assertArrayEquals(image, stub.storage[created.text("image")])
    }

    @Test
    // Robolectric hangs on a dialog holding a text field in a window wider than 320dp
    // (robolectric/robolectric#8460), so this one runs at that width.
    @Config(qualifiers = "w320dp-h891dp-xhdpi")
    fun ownerAcknowledgesConcernWithRemark() {
        openConcerns()
        waitForText("Lobby light out")
        // The first Acknowledge button belongs to concern 2, which the following wait reads.
        rule.onAllNodesWithText("Acknowledge")[0].performClick()
        field("Remarks").performTextInput("Seen, thanks")
        rule.onNodeWithText("Send").performClick()
        // Polls until the store records the acknowledgement, then checks that the remark travelled
        // with it.
        rule.waitUntil(10_000) { rule.waitForIdle(); concern(2).text("acknowledge_flag") == "1" }
        assertEquals("Seen, thanks", concern(2).text("remarks"))

        // A concern the server no longer has is refused, and the resident is told.
        stub.list("concerns", "prop-tower-one").remove(concern(2))
        // The card is still on screen after the removal, so its button now targets an id the
        // server lacks.
        rule.onAllNodesWithText("Acknowledge")[0].performClick()
        rule.onNodeWithText("Send").performClick()
        // The refusal surfaces only as a toast, which is polled here.
        rule.waitUntil(10_000) { rule.waitForIdle(); ShadowToast.getTextOfLatestToast() == "Could not acknowledge the concern" }
    }

    @Test
    fun ownerListsServiceRequestsAndOpensAttachment() {
        openServiceRequests()
        waitForText("SR-0001")
        // Only the Maintenance category is a service request.
        rule.onNodeWithText("CN-0002").assertDoesNotExist()
        // Tapping a request code expands its details, where the subcategory and description are
        // then asserted.
        rule.onNodeWithText("SR-0001").performClick()
        rule.onNodeWithText("Plumbing").assertExists()
        rule.onNodeWithText("Leaking faucet").assertExists()
        // A subcategory the server does not list shows as N/A, and the page still loads.
        rule.onNodeWithText("SR-0003").performClick()
        rule.onNodeWithText("N/A").assertExists()
        // Takes the first attachment link among the expanded requests. The opened view is checked
        // by its title and by its image's description.
        rule.onAllNodesWithText("View Attachment")[0].performClick()
        waitForText("Service Request Attachment")
        rule.onNodeWithContentDescription("Service Request Attachment").assertExists()
    }

    @Test
    // Robolectric hangs on a dialog holding a text field in a window wider than 320dp
    // (robolectric/robolectric#8460), so this one runs at that width.
    @Config(qualifiers = "w320dp-h891dp-xhdpi")
    fun ownerAcknowledgesServiceRequestSeeingItsBill() {
        // Installed before the screen opens so the acknowledgement carries the known token checked
        // at the end.
        FcmTokenStandIn.install(rule.activity)
        openServiceRequests()
        waitForText("Acknowledge")
        rule.onNodeWithText("Acknowledge").performClick()
        // The acknowledge dialog shows the bill linked to request 1: its bill and reference
        // numbers, then the total and due day.
        waitForText("BILL-0104 | REF-0104")
        rule.onNodeWithText("Total Amount: PHP 750.5 | 2026-12-05").assertExists()
        // The dialog has a single text field, so it can be found without a label.
        rule.onNode(hasSetTextAction()).performTextInput("Repair done well")
        rule.onNodeWithText("Submit").performClick()
        rule.waitUntil(10_000) { rule.waitForIdle(); concern(1).text("acknowledge_flag") == "1" }
        assertEquals("Repair done well", concern(1).text("remarks"))
        assertEquals(FcmTokenStandIn.TOKEN, concern(1).text("fcm_token"))
    }

    @Test
    fun ownerCreatesServiceRequest() {
        openServiceRequests()
        rule.onNodeWithText("Create Request").performClick()
        waitForText("Unit 12A")
        // Waiting for Plumbing ensures the subcategories have loaded. Tapping it opens the choice
        // list, and picking Electrical replaces it.
        waitForText("Plumbing")
        rule.onNodeWithText("Plumbing").performClick()
        rule.onNodeWithText("Electrical").performClick()
        field("Short Description").performTextInput("Flickering lights")
        field("Concern Details").performTextInput("The bedroom lights flicker.")
        rule.onNodeWithText("Submit").performScrollTo().performClick()
        confirmSuccess()
        // The new code follows the four seeded records and takes its number from the new id, 5.
        waitForText("SR-0005")
        val created = concern(5)
        assertEquals("Maintenance", created["category"].asJsonObject.text("category"))
        // Electrical is subcategory 2 in the seeded lookup, so this proves the chosen item, not
        // the default, was sent.
        assertEquals(2, created["subcategory_id"].asInt)
        // The request is stored against the signed-in owner.
        assertEquals("own-0001", created.text("owner_uuid"))
    }

    @Test
    fun tenantSeesOnlyOwnConcerns() {
        openConcerns("tenant@example.com", "tenant-pass")
        waitForText("Loud music at night")
        // A concern belonging to the owner must not reach the tenant's list.
        rule.onNodeWithText("Leaking faucet").assertDoesNotExist()
    }

    @Test
    fun serverErrorShowsOnBothLists() {
        // A JSON string where the property's list should be makes both pages receive a 500. The
        // two screens word that error differently, as the two waits show.
        stub.data.getAsJsonObject("concerns").add("prop-tower-one", JsonPrimitive("broken"))
        openConcerns()
        waitForText("Failed to fetch concerns: 500")
        // Back returns to Home, where the other tile is.
        rule.onNodeWithContentDescription("Back").performClick()
        openTile("Service Request")
        waitForText("HTTP 500", substring = true)
    }

    @Test
    fun unitsThatFailToLoadAreShownAndNothingIsSent() {
        /** The open form tells its failed load; filled and submitted, it sends nothing, so no refusal comes back. */
        fun submitWithoutUnit(subject: String, details: String) {
            waitForText("Failed to load the form", substring = true)
            field("Short Description").performTextInput(subject)
            field("Concern Details").performTextInput(details)
            rule.onNodeWithText("Submit").performScrollTo().performClick()
            // runCatching turns waitUntil's timeout into a failed result. Asserting that failure
            // means no toast appeared within two seconds.
            assertFalse(runCatching { rule.waitUntil(2_000) { rule.waitForIdle(); ShadowToast.shownToastCount() > 0 } }.isSuccess)
        }
        // A string in place of the units list makes the unit load fail, so the form has no unit to
        // send.
        stub.data.getAsJsonObject("units").add("prop-tower-one", JsonPrimitive("broken"))
        openConcerns()
        rule.onNodeWithText("Create Concern").performClick()
        submitWithoutUnit("Gate stuck", "The car gate does not open.")

        // Two Backs are needed: one from the form to the list, one from the list to Home.
        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNodeWithContentDescription("Back").performClick()
        openTile("Service Request")
        rule.onNodeWithText("Create Request").performClick()
        submitWithoutUnit("Flickering lights", "The bedroom lights flicker.")
        // Neither attempt added to the four seeded concerns.
        assertEquals(4, concerns().size)
    }

    @Test
    fun incompleteOrRejectedFormIsNotStored() {
        openConcerns()
        rule.onNodeWithText("Create Concern").performClick()
        waitForText("Unit 12A")
        // An empty form is submitted. waitForIdle lets any request finish before counting.
        rule.onNodeWithText("Submit").performScrollTo().performClick()
        rule.waitForIdle()
        assertEquals(4, concerns().size)

        // The server refuses a category it does not know: the error shows and the form can be sent again.
        stub.data.add("concernCategories", JsonArray())
        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNodeWithText("Create Concern").performClick()
        waitForText("Unit 12A")
        field("Short Description").performTextInput("Gate stuck")
        field("Concern Details").performTextInput("The car gate does not open.")
        rule.onNodeWithText("Submit").performScrollTo().performClick()
        // 422 is the status shown for the rejected category.
        rule.waitUntil(10_000) { rule.waitForIdle(); ShadowToast.getTextOfLatestToast() == "Could not submit: error 422" }
        // Submit still being present means the form stayed open for another try.
        rule.onNodeWithText("Submit").assertExists()
        assertEquals(4, concerns().size)
    }
}
