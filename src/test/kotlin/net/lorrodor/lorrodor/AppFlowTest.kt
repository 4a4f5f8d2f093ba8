/*
 * Drives the app inside Robolectric at a fixed phone size, acting only through Compose semantics:
 * nodes are found by text, by content description, or by their set-text, click and toggle actions.
 * Screens fill in from the inherited stub server's replies, so each check of loaded content comes
 * after a waitForText on text that arrives with that content. Two tests look past the screen: one
 * moves the paused main-looper clock forward to turn a carousel, and one reads the stub's data to
 * see what a profile submit stored.
 */
package net.lorrodor.lorrodor

import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextReplacement
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The resident's path from launch to Home and the pages Home opens, against the stub server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class AppFlowTest : StubbedAppTest() {
    @Test
    fun ownerGoesFromCompanyChoiceToHome() {
        openHome()
        // Waits for the first bulletin, so the checks below run on a Home whose content has
        // arrived.
        waitForText("Water interruption")
        rule.onNodeWithText("Dec 20, 2026 9:00 AM").assertExists()
        rule.onNodeWithText("Maria Santos").assertExists()
        rule.onNodeWithText("Bills & Payments").assertExists()
        rule.onNodeWithText("Gate Pass").assertExists()
        // "Booking" and "dashboard" are excluded whatever their case.
        rule.onNodeWithText("Reservations").assertDoesNotExist()
        rule.onNodeWithText("Main Dashboard").assertDoesNotExist()
        // The carousel moves to the next bulletin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        waitForText("Pool closed")
        rule.onNodeWithText("N/A").assertExists()
    }

    @Test
    fun tenantReadsTenantFeaturesAndLongNameIsCut() {
        openHome("tenant@example.com", "tenant-pass")
        waitForText("Report Concerns")
        // The profile test finds the full name "Jose Rizal Dela Cruz" in an editable field, so
        // this exact text is the shortened form that Home shows.
        rule.onNodeWithText("Jose Rizal D").assertExists()
    }

    @Test
    fun wrongPasswordOrEmptyFieldStaysOnSignIn() {
        // A wrong password is answered with an error text, and the absence of "Select a property"
        // shows the app did not move on to choosing a property.
        signIn("owner@example.com", "wrong")
        waitForText("Invalid email or password")
        rule.onNodeWithText("Select a property").assertDoesNotExist()

        // Matching on the typed email picks the email field among the set-text nodes; clearing it
        // leaves one field empty for the next attempt.
        rule.onNode(hasSetTextAction() and hasText("owner@example.com")).performTextClearance()
        // hasClickAction narrows the match to the button, because onNode fails when more than one
        // node matches.
        rule.onNode(hasClickAction() and hasText("Sign In")).performClick()
        waitForText("Please enter your email and password")
        rule.onNodeWithText("Select a property").assertDoesNotExist()
    }

    @Test
    fun signUpPageIsOpenedFromSignIn() {
        // The logout test finds IRPMI again after going back from sign-in, so this first screen
        // comes before sign-in and tapping it leads there.
        rule.onNodeWithText("IRPMI").performClick()
        rule.onNodeWithText("No account yet? Sign up").performClick()
        // substring = true, because the notice goes on past the quoted words.
        rule.onNodeWithText("Accounts are created by your property management office", substring = true).assertExists()
    }

    @Test
    fun faqsOpenFromHomeAndExpandOnTap() {
        openHome()
        rule.onNodeWithText("FAQs").performClick()
        waitForText("What are the current condominium dues rates?")
        // The answer is checked absent first, so the later assertion proves that the tap on the
        // question expanded it.
        rule.onNodeWithText("• Residential Units: Php 130.00 per square meter").assertDoesNotExist()
        rule.onNodeWithText("What are the current condominium dues rates?").performClick()
        rule.onNodeWithText("• Residential Units: Php 130.00 per square meter").assertExists()
    }

    @Test
    fun emergencyContactsOfTheProperty() {
        openHome()
        rule.onNodeWithText("Emergency Contacts").performClick()
        waitForText("Security Office")
        rule.onNodeWithText("(02) 8123 4567").assertExists()
    }

    @Test
    fun logoutFromProfileReturnsToSignIn() {
        openHome()
        rule.onNodeWithContentDescription("Profile").performClick()
        waitForText("Logout")
        // Going back to Home ("Explore now!") and reopening Profile checks that Profile can be
        // left and entered again before logging out.
        rule.onNodeWithContentDescription("Back").performClick()
        waitForText("Explore now!")
        rule.onNodeWithContentDescription("Profile").performClick()
        waitForText("Logout")
        rule.onNodeWithText("Logout").performClick()
        waitForText("No account yet? Sign up")
        // Back from sign-in leaves every signed-in screen behind.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        waitForText("IRPMI")
        // An absent "Logout" means Profile was not left on the back stack beneath sign-in.
        rule.onNodeWithText("Logout").assertDoesNotExist()
    }

    @Test
    fun unconfirmedTenantCorrectsProfileAndSubmits() {
        openHome("tenant@example.com", "tenant-pass")
        rule.onNodeWithContentDescription("Profile").performClick()
        waitForText("Submit")
        // The tenant's full name sits in an editable field, and performTextReplacement swaps it
        // whole.
        rule.onNode(hasSetTextAction() and hasText("Jose Rizal Dela Cruz")).performTextReplacement("Jose Dela Cruz")
        // onNode needs exactly one toggleable node on the page; here it is the one ticked before
        // Submit.
        rule.onNode(isToggleable()).performClick()
        rule.onNodeWithText("Submit").performClick()
        waitForText("Explore now!")
        // The submit may reach the stub after Home shows, so the test polls for up to 10 s, idling
        // the UI each round. It waits until the second entry of the stub's users, which it takes
        // for the tenant, has is_info_confirmed set to 1.
        rule.waitUntil(10_000) { rule.waitForIdle(); stub.data.getAsJsonArray("users")[1].asJsonObject["is_info_confirmed"].asInt == 1 }
        assertEquals("Jose Dela Cruz", stub.data.getAsJsonArray("users")[1].asJsonObject["name"].asString)
    }

    /**
     * The method's Config overrides the class's qualifiers for this test only, giving a
     * 1000dp-wide mdpi screen.
     */
    @Test
    @Config(qualifiers = "w1000dp-h800dp-mdpi")
    fun tabletLayoutSignsInToHome() {
        openHome()
        waitForText("Water interruption")
        rule.onNodeWithText("Emergency Contacts").assertExists()
    }
}
