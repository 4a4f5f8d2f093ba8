/*
 * Robolectric UI tests of the amenity reservation and work permit pages, run against the stubbed
 * backend that StubbedAppTest supplies on a fixed phone-sized screen. Each test signs in and opens
 * a tile from home, then drives the page through its Compose nodes and the platform date and time
 * dialogs. It checks both what the page shows and what the stub stored. The helpers find fields by
 * content description or label text and answer the dialogs the pickers open.
 */
package net.lorrodor.lorrodor

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * At 411dp the window is in the Compact width class, so ResposiveController chooses the phone
 * layout.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class AmenityWorkpermitTest : StubbedAppTest() {
    /**
     * This reads what the stub holds now, so the counts before and after a submit show whether
     * anything was stored.
     */
    private fun reservations() = stub.list("reservations", "prop-tower-one")
    private fun permits() = stub.list("workpermits", "prop-tower-one")

    /**
     * month is 1-based here and is converted for the dialog: pickDate(..., 2026, 12, 31) calls
     * updateDate(2026, 11, 31).
     */
    private fun pickDate(label: String, year: Int, month: Int, day: Int) {
        rule.onNodeWithContentDescription(label).performScrollTo().performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            updateDate(year, month - 1, day)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
    }

    /**
     * Unlike pickDate, this does not scroll first, so the time field must already be on screen.
     */
    private fun pickTime(label: String, hour: Int, minute: Int) {
        rule.onNodeWithContentDescription(label).performClick()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply {
            updateTime(hour, minute)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
    }

    /**
     * Finds the editable node showing the label text, so each field is reached by its label.
     */
    private fun type(label: String, text: String) =
        rule.onNode(hasSetTextAction() and hasText(label)).performScrollTo().performTextInput(text)

    private fun openReserveForm() {
        openHome()
        openTile("Amenity")
        waitForText("Reserve")
        rule.onNodeWithText("Reserve").performClick()
        waitForText("Select Amenity")
    }

    private fun chooseAmenity(name: String) {
        rule.onNodeWithText("Select Amenity").performClick()
        waitForText(name)
        rule.onNodeWithText(name).performClick()
    }

    @Test
    fun ownerSeesTheirReservationsFromHome() {
        openHome()
        openTile("Amenity")
        waitForText("Swimming Pool")
        rule.onNodeWithText("Dec 27, 2026, 10:00 AM – 11:00 AM").assertExists()
        rule.onNodeWithText("Status: Approved").assertExists()
        // The tenant's reservation is not the owner's.
        rule.onNodeWithText("Function Room").assertDoesNotExist()
    }

    @Test
    fun ownerReservesAnAmenity() {
        openReserveForm()
        chooseAmenity("Function Room")
        pickDate("Select Start Date", 2026, 12, 31)
        pickTime("Select Start Time", 15, 0)
        type("Remarks", "Year-end party")
        rule.onNodeWithText("Submit").performClick()
        // A 3:00 PM start is shown ending at 4:00 PM, an hour later, while the stored start_time
        // keeps the 24-hour "15:00".
        waitForText("Dec 31, 2026, 3:00 PM – 4:00 PM")
        rule.onNodeWithText("Year-end party").assertExists()
        val stored = reservations().last().asJsonObject
        assertEquals("own-0001", stored["owner_uuid"].asString)
        assertEquals("15:00", stored["start_time"].asString)
    }

    @Test
    fun ownerSeesTheirWorkPermitsFromHome() {
        openHome()
        openTile("Work Permits")
        waitForText("WP-0001")
        rule.onNodeWithText("Kitchen renovation").assertExists()
        rule.onNodeWithText("Jan 4, 2027 – Jan 15, 2027").assertExists()
        // WP-0002 is missing from the owner's list; the tenant test below finds it in the tenant's
        // list.
        rule.onNodeWithText("WP-0002").assertDoesNotExist()
    }

    @Test
    fun ownerAppliesForAWorkPermitWithDrawings() {
        openHome()
        openTile("Work Permits")
        waitForText("New Work Permit")
        rule.onNodeWithText("New Work Permit").performClick()
        // The permit is for one of the owner's own deeds of sale, chosen by its unit.
        waitForText("Deed of Sale")
        rule.onNodeWithText("Deed of Sale").performClick()
        waitForText("Unit 7C")
        // Waiting for Unit 7C confirms the unit list has loaded before Unit 12A is picked from it.
        rule.onNodeWithText("Unit 12A").performClick()
        type("Work Category", "Bathroom retiling")
        rule.onNodeWithText("Type of Work").performClick()
        waitForText("Plumbing")
        rule.onNodeWithText("Plumbing").performClick()
        type("Authorized Representative", "Maria Santos")
        type("Contact Person", "Maria Santos")
        pickDate("Start Date", 2027, 2, 1)
        pickDate("End Date", 2027, 2, 5)
        type("Contractor Mobile Number", "09179998888")

        val drawing = File(rule.activity.cacheDir, "floor-plan.pdf").apply { writeText("%PDF-1.4 floor plan") }
        rule.onNodeWithText("Attach Drawings").performScrollTo().performClick()
        val activity = shadowOf(rule.activity)
        // The file picker's answer is delivered through the shadow activity. The intent started by
        // the Attach Drawings click gets RESULT_OK with a file Uri to the PDF written in the cache
        // directory.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(drawing)))
        waitForText("Attach Drawings (1 attached)")

        // The server refuses a form without the contractor's name; the page says why.
        rule.onNodeWithText("Submit").performScrollTo().performClick()
        waitForText("The name field is required.")
        // A count that is still 2 shows the refused submit stored nothing.
        assertEquals(2, permits().size())

        type("Contractor Name", "TileMasters")
        rule.onNodeWithText("Submit").performScrollTo().performClick()
        confirmSuccess()
        waitForText("WP-0003")
        rule.onNodeWithText("Bathroom retiling").assertExists()
        val stored = permits().last().asJsonObject
        // Picking Unit 12A stored deed-12a, and the Plumbing choice stored concern_subcategory_id
        // "1".
        assertEquals("deed-12a", stored["deedofsale_uuid"].asString)
        assertEquals("1", stored["concern_subcategory_id"].asString)
        val path = stored["drawings"].asJsonArray.single().asString
        // The stored path leads to the same bytes that were written to the attached file.
        assertEquals("%PDF-1.4 floor plan", String(stub.storage.getValue(path)))
    }

    @Test
    fun takenSlotIsRefusedOnThePageAndOverlapByTheServer() {
        openReserveForm()
        chooseAmenity("Function Room")
        pickDate("Select Start Date", 2026, 12, 24)
        // The tenant has the Function Room from 6 to 7 PM that day.
        pickTime("Select Start Time", 18, 30)
        // 6:30 PM falls inside the 6 to 7 PM reservation, so the page warns and disables Submit
        // before anything is sent.
        waitForText("Already reserved from 6:00 PM to 7:00 PM")
        rule.onNodeWithText("Submit").assertIsNotEnabled()

        // 5:30 PM starts outside it, but its hour runs into it: the server refuses.
        pickTime("Select Start Time", 17, 30)
        rule.onNodeWithText("Already reserved from 6:00 PM to 7:00 PM").assertDoesNotExist()
        rule.onNodeWithText("Submit").performClick()
        // Each poll idles the main looper so the toast posted after the server's answer can be
        // seen, and the wait gives up after 10 seconds.
        rule.waitUntil(10_000) {
            shadowOf(Looper.getMainLooper()).idle()
            ShadowToast.getTextOfLatestToast() == "The Function Room is already reserved at that time."
        }
        // There are still 2 reservations, and the reservation form is still open.
        assertEquals(2, reservations().size())
        rule.onNodeWithText("Reserve Amenity").assertExists()
    }

    @Test
    fun tenantSeesOnlyTheirOwnReservationsAndPermits() {
        // Signs in with the tenant's credentials instead of the defaults.
        openHome("tenant@example.com", "tenant-pass")
        openTile("Amenity")
        waitForText("Function Room")
        rule.onNodeWithText("Swimming Pool").assertDoesNotExist()
        // Back returns to home, where the Work Permits tile is.
        rule.onNodeWithContentDescription("Back").performClick()
        waitForText("Work Permits")
        openTile("Work Permits")
        waitForText("WP-0002")
        rule.onNodeWithText("WP-0001").assertDoesNotExist()
        rule.onNodeWithText("New Work Permit").performClick()
        waitForText("Contract")
        rule.onNodeWithText("Contract").performClick()
        // The tenant's form offers their contract's unit with its period and none of the owner's
        // units.
        waitForText("Unit 12A (2024-01-01 – 2024-12-31)")
        rule.onNodeWithText("Unit 7C", substring = true).assertDoesNotExist()
    }
}
