/*
 * Exercises the bills page, its selection and running total, the payment sheet and the payment
 * request list, first through the UI and then against what the stub server kept. The helpers run
 * in a set order: openBills waits for Home's bulletin and then for a bill card, select taps or
 * long-presses a card by its bill number, openSummary opens and expands the sheet, and chooseMode
 * and pickProof fill it in. requests() and bill() read the stub's stored payment requests and
 * bills of property prop-tower-one afresh on every call, so they see what a submit wrote. Refused
 * submits are checked through the messages logged under the "Payment" tag, which ShadowLog
 * captures.
 */
package net.lorrodor.lorrodor

import android.app.DatePickerDialog
import android.content.DialogInterface
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import com.google.gson.JsonObject
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/** Bills, paying them with a proof of payment, and the payment requests that follow. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class BillsTest : StubbedAppTest() {
    // A long press, which selects bills, is timed by the test clock that a StandardTestDispatcher follows.
    override val effectContext get() = StandardTestDispatcher()

    /** Home with its announcements in, so that its tiles no longer move. */
    private fun openLoadedHome(email: String = "owner@example.com", password: String = "owner-pass") {
        openHome(email, password)
        waitForText("Water interruption")
    }

    private fun openBills(email: String = "owner@example.com", password: String = "owner-pass") {
        openLoadedHome(email, password)
        rule.onNodeWithText("Bills & Payments").performClick()
        // With substring = true, "Bill No.: BILL-01" matches any card whose number starts that
        // way, such as BILL-0101 for the owner or BILL-0111 for the tenant, so one wait serves
        // both users.
        waitForText("Bill No.: BILL-01", substring = true)
    }

    /**
     * A long press starts selecting and selects the card; once selecting has begun, a plain tap
     * toggles a card, as filtersAndTheTotalOfSelectedBills shows.
     */
    private fun select(billNo: String, long: Boolean = false) {
        val card = rule.onNodeWithText("Bill No.: $billNo")
        if (long) card.performTouchInput { longClick() } else card.performClick()
    }

    /** Opens the summary sheet of the selected bills, drawn out in full. */
    private fun openSummary() {
        rule.onNodeWithText("Pay Now").performClick()
        waitForText("Selection")
        rule.onNodeWithText("Selection").performTouchInput { swipeUp() }
        // Lets the swipe's animation finish before the caller clicks fields further down the
        // sheet.
        rule.waitForIdle()
    }

    private fun chooseMode(name: String) {
        rule.onNodeWithText("Mode of Payment").performClick()
        // The mode list opens from the field, and the named mode is then picked from it.
        rule.onNodeWithText(name).performClick()
    }

    /** Answers the proof picker the way the system would, with a file made here. */
    private fun pickProof(button: String, name: String): File {
        rule.onNodeWithText(button).performClick()
        // The four bytes written here are what
        // ownerPaysSelectedBillsByBankDepositAndLandsOnSuccess later compares with the stub's
        // stored copy.
        return answerPicker(name, byteArrayOf(1, 2, 3, 4))
    }

    /**
     * Requests of other properties are ignored, and the stub's list is read anew on each call, so
     * it reflects the latest submit.
     */
    private fun requests(): List<JsonObject> =
        stub.data.getAsJsonObject("payment_requests").getAsJsonArray("prop-tower-one").map { it.asJsonObject }

    /**
     * first throws NoSuchElementException when no bill has that number, which fails the test at
     * that point.
     */
    private fun bill(no: String): JsonObject =
        stub.data.getAsJsonObject("bills").getAsJsonArray("prop-tower-one").map { it.asJsonObject }.first { it["bill_no"].asString == no }

    @Test
    fun tenantSeesOwnBillsFromHome() {
        openBills("tenant@example.com", "tenant-pass")
        rule.onNodeWithText("Bill No.: BILL-0111").assertExists()
        rule.onNodeWithText("Water").assertExists()
        // The amount is shown with the peso sign and two decimals.
        rule.onNodeWithText("₱ 850.25").assertExists()
        rule.onNodeWithText("Bill No.: BILL-0112").assertExists()
        // The owner's bills of the same unit and other owners' bills are not the tenant's.
        rule.onNodeWithText("Bill No.: BILL-0101").assertDoesNotExist()
        rule.onNodeWithText("Bill No.: BILL-0121").assertDoesNotExist()
    }

    @Test
    fun ownerPaysSelectedBillsByBankDepositAndLandsOnSuccess() {
        openBills()
        // The long press selects BILL-0101 and starts selecting; the tap that follows adds
        // BILL-0104.
        select("BILL-0101", long = true)
        select("BILL-0104")
        openSummary()
        // The total is 2500.00 for BILL-0101 plus 750.50 for BILL-0104, the amounts the filter
        // test shows.
        rule.onNodeWithText("₱ 3250.50").assertExists()
        chooseMode("Bank Deposit")
        rule.onNode(hasSetTextAction() and hasText("Bank Name")).performTextInput("BDO")
        rule.onNodeWithText("Select Deposit Date").performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        rule.waitForIdle()
        val proof = pickProof("Upload Proof of Payment", "deposit-slip.png")
        // The label change is the screen's sign that the picker's answer was taken.
        rule.onNodeWithText("Proof Selected ✓").assertExists()
        rule.onNodeWithText("Submit Payment").performClick()
        waitForText("Submission Successful")
        rule.onNodeWithText("Your request has been successfully submitted and is now under review.").assertExists()
        rule.onNodeWithText("OK").performClick()
        // After OK, the payment request list shows the new batch, numbered after the stub's
        // BATCH-0001 and BATCH-0002.
        waitForText("BATCH-0003")
        // There are two nodes because one request is made per bill and each carries the shared
        // batch number.
        assertEquals(2, rule.onAllNodesWithText("BATCH-0003").fetchSemanticsNodes().size)

        val sent = requests().filter { it["batch_no"].asString == "BATCH-0003" }
        // The requests are stored in the order the bills were selected.
        assertEquals(listOf("BILL-0101", "BILL-0104"), sent.map { it["bill_no"].asString })
        assertEquals("Bank Deposit", sent[0]["mode_of_payment"].asString)
        assertEquals("BDO", sent[0]["bank_name"].asString)
        assertEquals(SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date()), sent[0]["date_deposited"].asString)
        assertEquals("own-0001", sent[0]["recipient_uuid"].asString)
        // proof_of_payment holds a JSON array as a string, and its first element is the storage
        // key of the uploaded file.
        val stored = com.google.gson.JsonParser.parseString(sent[0]["proof_of_payment"].asString).asJsonArray[0].asString
        assertEquals(proof.readBytes().toList(), stub.storage[stored]!!.toList())
        // Submitting moves each bill in the request to pending on the stub.
        assertEquals("pending", bill("BILL-0101")["status"].asString)
        assertEquals("pending", bill("BILL-0104")["status"].asString)
    }

    @Test
    fun ownerPaysByCashWithItsProof() {
        openBills()
        select("BILL-0101", long = true)
        openSummary()
        chooseMode("Cash")
        // Cash needs only the proof, with no bank name or date.
        pickProof("Upload Proof of Payment", "receipt.png")
        rule.onNodeWithText("Submit Payment").performClick()
        waitForText("Submission Successful")
        // The new request is appended last, so last() is the one just sent.
        assertEquals("Cash", requests().last()["mode_of_payment"].asString)
    }

    @Test
    fun ownerSeesPaymentRequestsAndOpensAProof() {
        openLoadedHome()
        rule.onNodeWithText("Payment Request").performClick()
        waitForText("BATCH-0002")
        rule.onNodeWithText("BATCH-0001").assertExists()
        rule.onNodeWithText("Declined").assertExists()
        rule.onNodeWithText("The check image is unreadable.").assertExists()
        rule.onNodeWithText("Approved").assertExists()
        rule.onNodeWithText("Unit 7C").assertExists()
        // The newest first; its proof is a list of two stored files, and the viewer shows both.
        rule.onAllNodesWithText("Proof of Payment")[0].performClick()
        // Waits for the viewer to show two images described as "Proof of Payment", one per stored
        // file.
        rule.waitUntil(10_000) { rule.onAllNodesWithContentDescription("Proof of Payment").fetchSemanticsNodes().size == 2 }
        // The viewer covers the list, so the batch rows are no longer shown.
        rule.onNodeWithText("BATCH-0002").assertDoesNotExist()
    }

    @Test
    fun filtersAndTheTotalOfSelectedBills() {
        openBills()
        rule.onNodeWithText("UNPAID").performClick()
        rule.onNodeWithText("Bill No.: BILL-0101").assertExists()
        rule.onNodeWithText("Bill No.: BILL-0104").assertExists()
        // BILL-0103 is paid, so the UNPAID filter hides it.
        rule.onNodeWithText("Bill No.: BILL-0103").assertDoesNotExist()
        rule.onNodeWithText("PAID").performClick()
        rule.onNodeWithText("Bill No.: BILL-0103").assertExists()
        rule.onNodeWithText("Bill No.: BILL-0101").assertDoesNotExist()

        rule.onNodeWithText("ALL").performClick()
        // A tap selects nothing until a long press has started selecting.
        select("BILL-0101")
        rule.onNodeWithText("Pay Now").assertDoesNotExist()
        select("BILL-0101", long = true)
        rule.onNodeWithText("1 Selected").assertExists()
        // BILL-0101 alone comes to ₱ 2500.00.
        rule.onNodeWithText("Total: ₱ 2500.00").assertExists()
        select("BILL-0104")
        // Adding BILL-0104 at ₱ 750.50 gives 2500.00 + 750.50 = 3250.50.
        rule.onNodeWithText("Total: ₱ 3250.50").assertExists()
        // A selected bill hidden by the filter still counts.
        rule.onNodeWithText("PAID").performClick()
        select("BILL-0103")
        rule.onNodeWithText("3 Selected").assertExists()
        // BILL-0103 adds ₱ 2500.00, so three bills come to 3250.50 + 2500.00 = 5750.50.
        rule.onNodeWithText("Total: ₱ 5750.50").assertExists()
        // A second tap deselects BILL-0103, and the total drops back.
        select("BILL-0103")
        rule.onNodeWithText("Total: ₱ 3250.50").assertExists()
        // Back first clears the selection and stays on the page.
        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNodeWithText("Bills").assertExists()
        rule.onNodeWithText("Pay Now").assertDoesNotExist()
    }

    @Test
    fun paymentIsNotSentWithoutItsInputsNorAcceptedForAPaidBill() {
        openBills()
        select("BILL-0103", long = true)
        openSummary()
        // No mode, then no check reference, then a bank deposit without its date: nothing is sent.
        rule.onNodeWithText("Submit Payment").performClick()
        chooseMode("Check")
        pickProof("Upload Check Image", "check.png")
        // In Check mode the label counts the chosen proofs.
        rule.onNodeWithText("1 Proof(s) Selected ✓").assertExists()
        // Refused because the check reference is empty.
        rule.onNodeWithText("Submit Payment").performClick()
        chooseMode("Bank Deposit")
        rule.onNode(hasSetTextAction() and hasText("Bank Name")).performTextInput("BDO")
        // Refused because there is a bank name but no deposit date.
        rule.onNodeWithText("Submit Payment").performClick()
        rule.waitForIdle()
        // Comparing the whole list also proves that no other message was logged under the tag and
        // that the messages came in the order of the three attempts.
        assertEquals(
            listOf("Mode of payment required", "Check reference number required", "Bank name and deposit date required"),
            ShadowLog.getLogsForTag("Payment").map { it.msg }
        )
        // Still the two requests the stub started with, so none of the refused attempts was sent.
        assertEquals(2, requests().size)

        // The server refuses a bill that is already paid; the sheet stays with its inputs.
        chooseMode("Check")
        rule.onNode(hasSetTextAction() and hasText("Check Reference No.")).performTextInput("CHK-778")
        rule.onNodeWithText("Submit Payment").performClick()
        // The reply may come after the UI is idle, so the test polls until a logged message starts
        // with FAILED: 422, the stub's refusal status.
        rule.waitUntil(10_000) { ShadowLog.getLogsForTag("Payment").any { it.msg.startsWith("FAILED: 422") } }
        rule.waitForIdle()
        rule.onNodeWithText("Submit Payment").assertExists()
        rule.onNodeWithText("Submission Successful").assertDoesNotExist()
        assertEquals(2, requests().size)
        // BILL-0103 stays paid, unlike the bills of a successful submit, which turn pending.
        assertEquals("paid", bill("BILL-0103")["status"].asString)
    }
}
