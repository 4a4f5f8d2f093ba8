/*
 * Exercises the pet, vehicle and violation pages reached from Home's tiles, then checks both what
 * is shown and what the stub server stored. Registration tests fill text fields by label, answer
 * the file picker with bytes made in the test and submit. They then find the stored record and
 * compare its uploaded files byte for byte with those bytes. Owner and tenant sign-ins show that
 * each lists only their own records. The vehicle dialog's tests run 320dp wide.
 */
package net.lorrodor.lorrodor

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.google.gson.JsonObject
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Pets, vehicles and violations, opened from Home's tiles, against the stub server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class PetVehicleViolationTest : StubbedAppTest() {
    /**
     * Matches the editable node whose text includes the label, so fields are found by their label.
     * The label must match exactly one text field or onNode throws.
     */
    private fun field(label: String, text: String) =
        rule.onNode(hasSetTextAction() and hasText(label)).performTextInput(text)

    /** Clicks the button or tile [text] once it is there. */
    private fun click(text: String) {
        // Waits first because the button may appear only after a load or navigation finishes.
        // Without the wait, onNode would throw at once when the node is absent.
        rule.waitUntil(10_000) { rule.onAllNodes(hasClickAction() and hasText(text)).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasClickAction() and hasText(text)).performClick()
    }

    /** Taps [button], which opens the file picker, and answers the picker with a file made here. */
    private fun pick(button: String, name: String, bytes: ByteArray) {
        click(button)
        answerPicker(name, bytes)
    }

    /**
     * Returns the first of the stub's records for the collection and property that matches, or
     * null. Returning null lets a test assert that nothing was stored.
     */
    private fun stored(collection: String, property: String, match: (JsonObject) -> Boolean): JsonObject? =
        stub.list(collection, property).map { it.asJsonObject }.firstOrNull(match)

    @Test
    fun ownerSeesTheirPets() {
        openHome()
        openTile("Pet")
        waitForText("Bantay")
        rule.onNodeWithText("Dog · Aspin").assertExists()
        rule.onNodeWithText("Mingming").assertDoesNotExist()
    }

    @Test
    fun ownerRegistersAPetWithItsImageAndCertificate() {
        openHome()
        openTile("Pet")
        click("Register a Pet")
        // The property's guideline PDF is downloaded for the overlay (Robolectric has no PDF
        // renderer, so here the overlay then tells it failed to show it).
        waitForText("Close")
        // The guidelines are expected in this cache file. Matching its bytes against the stub's
        // storage entry shows the download came from that path.
        val guidelines = File(rule.activity.cacheDir, "pet_guidelines_temp")
        assertTrue(guidelines.readBytes().contentEquals(stub.storage["policies/pet-guidelines.pdf"]))
        click("Close")
        field("Pet Name", "Whiskers")
        field("Pet Type", "Cat")
        field("Pet Breed", "Siamese")
        field("Pet Gender", "Female")
        val image = byteArrayOf(1, 2, 3, 4)
        val cert = byteArrayOf(9, 8, 7)
        // Each pick answers the next pending picker launch. The two picks must stay in this order,
        // so each file goes to the button that opened its picker.
        pick("Add Pet Image", "whiskers.png", image)
        pick("Add Vaccination Certificate", "whiskers-vaccine.png", cert)
        // Submit sits below the fields, so it is scrolled into view before the click.
        rule.onNode(hasClickAction() and hasText("Submit")).performScrollTo().performClick()
        confirmSuccess()
        waitForText("Cat · Siamese")
        rule.onNodeWithText("Bantay").assertExists()

        // The stored record points to its files by storage path. Each path must map to exactly the
        // bytes picked for it.
        val pet = stored("pets", "prop-tower-one") { it["name"].asString == "Whiskers" }!!
        // The record must carry the signed-in owner's uuid from the stub data.
        assertEquals("own-0001", pet["owner_uuid"].asString)
        assertTrue(stub.storage[pet["image"].asString]!!.contentEquals(image))
        assertTrue(stub.storage[pet["vaccination_cert"].asString]!!.contentEquals(cert))
    }

    @Test
    fun ownerSeesTheirVehicles() {
        openHome()
        openTile("Vehicle")
        waitForText("ABC 1234")
        rule.onNodeWithText("Toyota Vios (2019)").assertExists()
        rule.onNodeWithText("NDA 5678").assertDoesNotExist()
    }

    // Robolectric loops forever on a Dialog holding a text field when the window is wider than
    // 320dp (robolectric/robolectric#8460), so the register dialog's tests run 320dp wide.
    @Test
    @Config(qualifiers = "w320dp-h891dp-xhdpi")
    fun ownerRegistersAVehicle() {
        openHome()
        openTile("Vehicle")
        click("Register a Vehicle")
        waitForText("Register Vehicle")
        field("Vehicle Make", "Mitsubishi")
        field("Vehicle Model", "Mirage")
        field("Manufactured Year", "2022")
        field("Plate Number", "XYZ 9876")
        val orcr = byteArrayOf(5, 6, 7)
        pick("Add Vehicle Image", "car.png", byteArrayOf(1, 1))
        pick("Add ORCR Image", "orcr.png", orcr)
        click("Submit")
        confirmSuccess()
        waitForText("Mitsubishi Mirage (2022)")
        rule.onNodeWithText("Register Vehicle").assertDoesNotExist()
        rule.onNodeWithText("ABC 1234").assertExists()

        // A new registration is expected to be stored with avail_sticker set to 1 and its ORCR
        // file under the orocr key.
        val vehicle = stored("vehicles", "prop-tower-one") { it["plate_number"].asString == "XYZ 9876" }!!
        assertEquals(1, vehicle["avail_sticker"].asInt)
        assertTrue(stub.storage[vehicle["orocr"].asString]!!.contentEquals(orcr))
    }

    @Test
    fun ownerSeesViolationsOfThisProperty() {
        openHome()
        openTile("Violations")
        waitForText("Loud music after 10 PM")
        rule.onNodeWithText("Moved the car the same day", substring = true).assertExists()
        // Another property's violation and another owner's are not listed.
        rule.onNodeWithText("Garbage left outside the villa").assertDoesNotExist()
        rule.onNodeWithText("Renovation noise on a Sunday").assertDoesNotExist()
    }

    @Test
    fun ownerAcknowledgesAViolation() {
        openHome()
        openTile("Violations")
        waitForText("Loud music after 10 PM")
        field("Remarks", "Will keep it down")
        click("Acknowledge")
        waitForText("Remarks: Will keep it down")

        val violation = stored("violations", "prop-tower-one") { it["id"].asInt == 1 }!!
        assertEquals(1, violation["acknowledgement_flag"].asInt)
        assertEquals("Will keep it down", violation["remarks"].asString)
    }

    @Test
    fun tenantSeesOnlyTheirOwnPetsAndVehicles() {
        openHome("tenant@example.com", "tenant-pass")
        openTile("Pet")
        waitForText("Mingming")
        rule.onNodeWithText("Bantay").assertDoesNotExist()
        // Presses back through the activity's dispatcher to leave the pet list and return to
        // Home's tiles.
        rule.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        openTile("Vehicle")
        waitForText("NDA 5678")
        rule.onNodeWithText("ABC 1234").assertDoesNotExist()
    }

    @Test
    @Config(qualifiers = "w320dp-h891dp-xhdpi")
    fun vehicleFormStaysOpenWithoutFilesOrWhenTheServerRefusesIt() {
        openHome()
        openTile("Vehicle")
        click("Register a Vehicle")
        waitForText("Register Vehicle")
        // With neither file picked, Submit is refused with a toast that names both files.
        click("Submit")
        rule.waitForIdle()
        assertEquals("Please add the vehicle image and ORCR", ShadowToast.getTextOfLatestToast())

        // With both files but no make or model the server answers 422; nothing is stored.
        field("Plate Number", "BAD 0001")
        pick("Add Vehicle Image", "car.png", byteArrayOf(1))
        pick("Add ORCR Image", "orcr.png", byteArrayOf(2))
        click("Submit")
        // The failure toast comes only after the server's 422 reply is handled, so it is polled
        // with waitForIdle between checks.
        rule.waitUntil(10_000) { rule.waitForIdle(); ShadowToast.getTextOfLatestToast() == "Registration failed. Please check the form." }
        rule.onNodeWithText("Register Vehicle").assertExists()
        // Submit is enabled again after the refusal, so the form can be corrected and sent once
        // more.
        rule.onNode(hasClickAction() and hasText("Submit")).assertIsEnabled()
        // The refused registration left no record behind in the stub.
        assertEquals(null, stored("vehicles", "prop-tower-one") { it["plate_number"].asString == "BAD 0001" })
        click("Cancel")
        rule.onNodeWithText("Register Vehicle").assertDoesNotExist()
    }

    @Test
    fun petGuidelinesOverlayTellsWhenThePropertyHasNone() {
        // Signs in without openHome so Garden Villas can be chosen instead of Tower One. The test
        // relies on Garden Villas having no pet guidelines.
        signIn("owner@example.com", "owner-pass")
        waitForText("Garden Villas")
        rule.onNodeWithText("Garden Villas").performClick()
        openTile("Pet")
        click("Register a Pet")
        waitForText("No guidelines found.")
        click("Close")
        // Close must clear the message and leave the registration form underneath usable.
        rule.onAllNodesWithText("No guidelines found.").assertCountEquals(0)
        rule.onNode(hasSetTextAction() and hasText("Pet Name")).assertExists()
    }
}
