/*
 * Exercises gate passes and visitors end to end. Each test signs in through Home, opens the Gate
 * Pass or Visitor tile and drives the Compose list or form, then reads the stub's gate_passes and
 * visitors lists for the property to check what was stored. Owners and tenants each see only their
 * own records. A created record carries the signer's uuid, while the other party's uuid stays
 * null. Native date and time dialogs are answered through ShadowDialog, the ID picker through the
 * shadow activity's started-for-result intent, and refusals are read from the latest toast or the
 * dialog text.
 */
package net.lorrodor.lorrodor

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Environment
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Gate passes and visitors, opened from Home's tiles, against the stub server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class GateVisitorTest : StubbedAppTest() {
    /**
     * Each call reads the store afresh, so sizes and last() reflect the app's latest post.
     */
    private fun passes() = stub.list("gate_passes", "prop-tower-one").map { it.asJsonObject }
    private fun visitors() = stub.list("visitors", "prop-tower-one").map { it.asJsonObject }
    private fun JsonObject.text(key: String) = get(key)?.takeIf { !it.isJsonNull }?.asString
    private fun field(label: String) = rule.onNode(hasSetTextAction() and hasText(label))

    /** Taps one of Home's feature tiles once the features have come. */
    private fun openTile(name: String, email: String, password: String) {
        // Signs in with the given account, then delegates to the one-argument openTile. The two
        // overloads differ only in arity.
        openHome(email, password)
        openTile(name)
    }

    private fun openCreateGatePass(email: String = "owner@example.com", password: String = "owner-pass") {
        openTile("Gate Pass", email, password)
        waitForText("Create Gate Pass")
        rule.onNodeWithText("Create Gate Pass").performClick()
        // Unit 12A appears once the form's units load. Acting earlier would find an empty unit
        // choice.
        waitForText("Unit 12A")
    }

    private fun choosePurpose(label: String) {
        rule.onNodeWithText("Select Purpose").performClick()
        // The tapped label maps to a stored code. Pull Out is stored as moveout and Delivery as
        // movein, as the creation tests assert.
        rule.onNodeWithText(label).performClick()
    }

    private fun chooseValidUntil() {
        rule.onNodeWithText("Select Valid Until Date & Time").performScrollTo().performClick()
        // Picks the 28th, requiring a clickable node to skip plain text that also contains 28.
        rule.onNode(hasText("28", substring = true) and hasClickAction()).performClick()
        rule.onNodeWithText("SELECT").performClick()
        // The form fills in noon after a date is picked, and waiting on that text confirms the
        // value is set.
        waitForText("-28 12:00", substring = true)
    }

    private fun openVisitors(email: String = "owner@example.com", password: String = "owner-pass") {
        openTile("Visitor", email, password)
        waitForText("Add Visitor")
    }

    /** Answers the date and then the time dialog with their preset values, now. */
    private fun pickNow(button: String) {
        rule.onNodeWithText(button).performScrollTo().performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        rule.waitForIdle()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        rule.waitForIdle()
    }

    @Test
    fun ownerSeesOwnGatePasses() {
        openTile("Gate Pass", "owner@example.com", "owner-pass")
        // Approved, Declined and Urgent come from the owner's passes, while Pending and Unit 3B
        // belong to others.
        waitForText("Approved")
        rule.onNodeWithText("Declined").assertExists()
        rule.onNodeWithText("Urgent").assertExists()
        // The tenant's pass and another owner's are not the owner's.
        rule.onNodeWithText("Pending").assertDoesNotExist()
        rule.onNodeWithText("Unit 3B").assertDoesNotExist()
        rule.onNodeWithText("Declined").performClick()
        rule.onNodeWithText("The pull-out needs the owner's signed form.").assertExists()
        // Each item line shows name, quantity and remarks, with a dash when there are no remarks.
        rule.onNodeWithText("- Refrigerator | Qty: 1 | Remarks: -").assertExists()
        rule.onNodeWithText("Valid Until: 2026-02-20 10:00").assertExists()
    }

    @Test
    fun ownerCreatesGatePassWithItemAndPersonnel() {
        openCreateGatePass()
        choosePurpose("Pull Out")
        field("Plate Number").performTextInput("TRK 555")
        chooseValidUntil()
        // Captures the shown valid-until text to compare it verbatim with the stored value.
        val validUntil = rule.onNode(hasText("-28 12:00", substring = true)).fetchSemanticsNode()
            .config[androidx.compose.ui.semantics.SemanticsProperties.Text].first().text
        field("Authorized Personnel Name").performScrollTo().performTextInput("Juan Luna")
        // The only toggleable node is the urgent switch, later stored as is_urgent 1.
        rule.onNode(isToggleable()).performScrollTo().performClick()
        rule.onNodeWithText("+ Add Item").performScrollTo().performClick()
        field("Inventory Name").performScrollTo().performTextInput("Cabinet")
        // Uses replacement rather than input because Quantity already holds a value, and typing
        // would add to it.
        field("Quantity").performScrollTo().performTextReplacement("2")
        rule.onNodeWithText("Add").performScrollTo().performClick()
        rule.onNodeWithText("Cabinet (x2)").assertExists()
        rule.onNodeWithText("Submit").performClick()

        confirmSuccess()
        // The new pass shows as Pending, a status none of the owner's seeded passes has.
        waitForText("Pending")
        val created = passes().last()
        assertEquals("moveout", created.text("purpose"))
        assertEquals("unit-12a", created.text("unit_uuid"))
        assertEquals("own-0001", created.text("owner_uuid"))
        // An owner's pass carries only owner_uuid. text() yields null for a missing or null field.
        assertEquals(null, created.text("tenant_uuid"))
        assertEquals(1, created["is_urgent"].asInt)
        assertEquals("TRK 555", created.text("plate_number"))
        assertEquals(validUntil, created.text("valid_until_at"))
        assertEquals("Juan Luna", created["authorized_personnel"].asJsonArray[0].asJsonObject.text("name"))
        // single() asserts that exactly one item went up with the pass.
        val item = created["gate_pass_particular"].asJsonArray.single().asJsonObject
        assertEquals("Cabinet", item["inventory"].asJsonObject.text("inventory"))
        assertEquals(2, item["quantity"].asInt)
        assertEquals("pending", created.text("status"))
    }

    @Test
    fun tenantGatePassNeedsPurposeAndDateAndSurvivesARefusal() {
        openCreateGatePass("tenant@example.com", "tenant-pass")
        rule.onNodeWithText("Submit").performClick()
        rule.waitForIdle()
        // Purpose is validated before the date, so each missing field gives its own toast and
        // nothing is posted.
        assertEquals("Please select purpose", ShadowToast.getTextOfLatestToast())
        choosePurpose("Delivery")
        rule.onNodeWithText("Submit").performClick()
        rule.waitForIdle()
        assertEquals("Please select a valid date & time", ShadowToast.getTextOfLatestToast())
        assertEquals(4, passes().size)

        // The server no longer counts the unit as the tenant's: the error shows and the form stays.
        val units = stub.list("units", "prop-tower-one")
        stub.data.getAsJsonObject("units").add("prop-tower-one", JsonArray())
        chooseValidUntil()
        rule.onNodeWithText("Submit").performClick()
        rule.waitUntil(10_000) { rule.waitForIdle(); ShadowToast.getTextOfLatestToast() == "Could not submit: error 422" }
        assertEquals(4, passes().size)

        // Once the list is restored, the same untouched form succeeds, showing that its state
        // survived the refusal.
        stub.data.getAsJsonObject("units").add("prop-tower-one", units)
        rule.onNodeWithText("Submit").performClick()
        waitForText("Submission Successful")
        val created = passes().last()
        assertEquals("movein", created.text("purpose"))
        // A tenant's pass carries only tenant_uuid and defaults to not urgent.
        assertEquals("ten-0002", created.text("tenant_uuid"))
        assertEquals(null, created.text("owner_uuid"))
        assertEquals(0, created["is_urgent"].asInt)
        // No items were added, so the particulars array is present and empty.
        assertEquals(0, created["gate_pass_particular"].asJsonArray.size())
    }

    @Test
    fun ownerSeesOwnVisitors() {
        openVisitors()
        waitForText("Ana Reyes")
        rule.onNodeWithText("Ben Cruz").assertExists()
        rule.onNodeWithText("Family visit").assertExists()
        rule.onNodeWithText("2026-02-14 10:00").assertExists()
        // The tenant's visitor and another owner's are not the owner's; only an approved one exports.
        rule.onNodeWithText("Carla Lim").assertDoesNotExist()
        rule.onNodeWithText("Dan Uy").assertDoesNotExist()
        assertEquals(1, rule.onAllNodesWithText("Export").fetchSemanticsNodes().size)
    }

    @Test
    // Robolectric hangs on a dialog holding a text field in a window wider than 320dp
    // (robolectric/robolectric#8460), so this one runs at that width.
    @Config(qualifiers = "w320dp-h891dp-xhdpi")
    fun ownerAddsVisitorWithValidId() {
        openVisitors()
        waitForText("Ana Reyes")
        rule.onNodeWithText("Add Visitor").performClick()
        waitForText("Unit 12A")
        field("Visitor Name").performTextInput("Rosa Diaz")
        field("Email").performTextInput("rosa@example.com")
        field("Mobile Number").performTextInput("09175550000")
        field("Plate Number").performScrollTo().performTextInput("RSD 777")
        field("Reason to Visit").performScrollTo().performTextInput("Tutoring")
        // Accepts the dialogs' preset values, which are the current moment, so the arrival falls
        // on today's date.
        pickNow("Arrival Date & Time")
        // Formats today in the device zone as year-month-day. single() then requires exactly one
        // node containing it, the arrival field.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        val arrival = rule.onAllNodesWithText(today, substring = true).fetchSemanticsNodes().single()
            .config[androidx.compose.ui.semantics.SemanticsProperties.Text].first().text
        // Writes a small file in the cache directory to be picked as the ID. Its bytes are
        // compared with the stored upload later.
        val id = File(rule.activity.cacheDir, "id-card.png").apply { writeBytes(byteArrayOf(7, 1, 2, 3, 9)) }
        rule.onNodeWithText("Upload Valid ID").performScrollTo().performClick()
        val activity = shadowOf(rule.activity)
        // Answers the intent the app started for a result, returning RESULT_OK with the file's Uri
        // as the chosen document.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(id)))
        waitForText("Valid ID Selected")
        rule.onNodeWithText("Submit").performScrollTo().performClick()

        // The dialog closes and the visitor joins the list.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Cancel").fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("Rosa Diaz").assertExists()
        val created = visitors().last()
        assertEquals("rosa@example.com", created.text("email"))
        assertEquals("unit-12a", created.text("unit_uuid"))
        assertEquals("own-0001", created.text("owner_uuid"))
        assertEquals(null, created.text("tenant_uuid"))
        assertEquals(arrival, created.text("arrived_at"))
        assertEquals("RSD 777", created.text("vehicle_plate_no"))
        // The valid_id field is a storage key, and the upload under it must match the file's
        // bytes.
        assertArrayEquals(id.readBytes(), stub.storage[created.text("valid_id")])

        // The dialog opens again empty.
        rule.onNodeWithText("Add Visitor").performClick()
        waitForText("Upload Valid ID")
        // Only the list entry holds the new visitor's name, so the reopened name field is empty.
        // The arrival button shows its label again rather than a time.
        rule.onAllNodesWithText("Rosa Diaz").assertCountEquals(1)
        rule.onNodeWithText("Arrival Date & Time").assertExists()
    }

    @Test
    fun ownerExportsAnApprovedVisitor() {
        openVisitors()
        waitForText("Ana Reyes")
        rule.onNodeWithText("Export").performClick()
        // The export goes into the app's external downloads directory, named from the visitor id.
        // The toast reports its absolute path.
        val file = File(rule.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "visitor-vis-0001.csv")
        rule.waitUntil(10_000) { rule.waitForIdle(); ShadowToast.getTextOfLatestToast() == "Saved to ${file.absolutePath}" }
        val lines = file.readLines()
        // Fields are quoted. The header comes first, then the visitor's row with name, email,
        // mobile and unit, followed later by vehicle, plate and status.
        assertTrue(lines[0].startsWith("\"Visitor\",\"Email\""))
        assertTrue(lines[1].startsWith("\"Ana Reyes\",\"ana@example.com\",\"09170001111\",\"Unit 12A\""))
        assertTrue(lines[1].contains("\"Toyota Vios 2020\",\"NAB 1234\",\"approved\""))
    }

    @Test
    // Robolectric hangs on a dialog holding a text field in a window wider than 320dp
    // (robolectric/robolectric#8460), so this one runs at that width.
    @Config(qualifiers = "w320dp-h891dp-xhdpi")
    fun tenantSeesOwnVisitorsAndAVisitorWithoutValidIdIsRefused() {
        openVisitors("tenant@example.com", "tenant-pass")
        waitForText("Carla Lim")
        rule.onNodeWithText("Ana Reyes").assertDoesNotExist()
        // The tenant has no approved visitor, so no Export button shows.
        rule.onNodeWithText("Export").assertDoesNotExist()
        rule.onNodeWithText("Add Visitor").performClick()
        waitForText("Unit 12A")
        field("Visitor Name").performTextInput("Leo Tan")
        rule.onNodeWithText("Submit").performScrollTo().performClick()
        // Without a valid ID the server refuses with 422, and the error shows inside the dialog
        // rather than as a toast.
        waitForText("Could not add the visitor: error 422")
        // The refused visitor was not stored.
        assertEquals(4, visitors().size)
        rule.onNodeWithText("Cancel").performScrollTo().performClick()
        // Cancelling closes the dialog, and its error message goes with it.
        rule.onNodeWithText("Could not add the visitor: error 422").assertDoesNotExist()
    }
}
