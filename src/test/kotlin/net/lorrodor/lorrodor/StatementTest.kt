/*
 * Tests pages that no other page opens by navigating to their routes directly. The Before step
 * signs in through the UI, then replaces the activity's content with the app's root destinations
 * graph on a controller kept in nav. It supplies the activity's AuthViewModel and a compact width
 * class as dependencies. Each test then opens a route, built from a generated destination or given
 * as a string, and checks the page against the stub's records, seeding or editing them first where
 * needed.
 */
package net.lorrodor.lorrodor

import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.ui.test.hasContentDescription
import androidx.activity.compose.setContent
import androidx.compose.ui.test.onNodeWithText
import androidx.lifecycle.ViewModelProvider
import androidx.compose.ui.test.performClick
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.google.gson.JsonObject
import com.ramcosta.composedestinations.DestinationsNavHost
import com.ramcosta.composedestinations.navigation.dependency
import net.lorrodor.lorrodor.dataclasses.SOAIrpmi
import net.lorrodor.lorrodor.destinations.NavGraphs
import net.lorrodor.lorrodor.factories.AuthViewModelFactory
import net.lorrodor.lorrodor.destinations.destinations.QRDetailPageDestination
import net.lorrodor.lorrodor.destinations.destinations.SoaViewerPageDestination
import net.lorrodor.lorrodor.viewmodels.AuthViewModel
import org.junit.Assert.assertArrayEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.time.LocalDate

/** Statement, QR and dashboard pages, which no other page opens: their routes are opened as given. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class StatementTest : StubbedAppTest() {
    /**
     * Assigned only when the composition set up in signedIn runs. Touching it before then throws.
     */
    private lateinit var nav: NavHostController

    /** Signs in as a resident does, then hosts the app's nav graph on a controller the test holds. */
    @Before
    fun signedIn() {
        signIn("owner@example.com", "owner-pass")
        waitForText("Select a property")
        // ViewModelProvider returns the existing AuthViewModel for this activity and class if
        // there is one, so the hosted graph can share the state left by the sign-in.
        val auth = ViewModelProvider(rule.activity, AuthViewModelFactory(rule.activity))[AuthViewModel::class.java]
        rule.runOnUiThread {
            rule.activity.setContent {
                nav = rememberNavController()
                DestinationsNavHost(navGraph = NavGraphs.root, navController = nav, dependenciesContainerBuilder = {
                    dependency(auth)
                    dependency(WindowWidthSizeClass.Compact)
                })
            }
        }
    }

    /**
     * runOnIdle waits until the composition has run, so nav is assigned before navigating.
     */
    private fun open(route: String) = rule.runOnIdle { nav.navigate(route) }

    @Test
    fun statementRouteCarriesTheStatementAndTakesAProofOfPayment() {
        // The route carries the whole SOAIrpmi: id, period, amount and a statement file path.
        open(SoaViewerPageDestination("prop-tower-one", SOAIrpmi(501, "December 2026", 6500.0, "soa/soa-501.pdf")).route)
        waitForText("December 2026")
        rule.onNodeWithText("Amount due: Php 6,500.00").assertExists()
        waitForText("No proof of payment yet")
        rule.onNodeWithText("Upload proof of payment").performClick()
        answerPicker("receipt.png", byteArrayOf(7, 7, 7))
        waitForText("Proof of payment uploaded")
        rule.onNodeWithText("Proof of payment: pending").assertExists()
        // single requires exactly one proof for the property, so the upload stored one record
        // whose attachment path maps to the picked bytes.
        val stored = stub.list("proofs", "prop-tower-one").single().asJsonObject
        assertArrayEquals(byteArrayOf(7, 7, 7), stub.storage[stored["attachment"].asString])
        // Edits the stored proof directly in the stub, so the reopened page must fetch it again to
        // show approved.
        stored.addProperty("status", "approved")
        rule.runOnIdle { nav.popBackStack() }
        // Reopens the same statement with a null file path. The View statement link is then
        // expected to be absent.
        open(SoaViewerPageDestination("prop-tower-one", SOAIrpmi(501, "December 2026", 6500.0, null)).route)
        waitForText("Proof of payment: approved")
        rule.onNodeWithText("View statement").assertDoesNotExist()
    }

    @Test
    fun qrRouteShowsThePropertysCode() {
        open(QRDetailPageDestination("prop-tower-one").route)
        waitForText("Tower One Residences")
        rule.waitUntil(10_000) { rule.onAllNodes(hasContentDescription("QR code of Tower One Residences")).fetchSemanticsNodes().isNotEmpty() }
        rule.runOnIdle { nav.popBackStack() }
        // prop-garden is expected to have no QR code, so its page shows the empty message instead
        // of an image.
        open(QRDetailPageDestination("prop-garden").route)
        waitForText("This property has no QR code yet")
    }

    @Test
    fun dashboardSumsThisMonthAndListsOnlyTheUsersCollections() {
        val today = LocalDate.now()
        // Seeds four transactions. Incomes of 1200 on the first of this month and 800 today sum to
        // Php 2,000.00. The 300.5 expense shows as Php 300.50. The 99999 income dated last month
        // must stay out of both sums.
        stub.list("transactions", "prop-tower-one").apply {
            add(JsonObject().apply { addProperty("type", "income"); addProperty("amount", 1200.0); addProperty("date", today.withDayOfMonth(1).toString()) })
            add(JsonObject().apply { addProperty("type", "income"); addProperty("amount", 800.0); addProperty("date", today.toString()) })
            add(JsonObject().apply { addProperty("type", "expense"); addProperty("amount", 300.5); addProperty("date", today.toString()) })
            add(JsonObject().apply { addProperty("type", "income"); addProperty("amount", 99999.0); addProperty("date", today.minusMonths(1).toString()) })
        }
        // Home is opened by its raw route string with the property id appended.
        open("home_page/prop-tower-one")
        openTile("Collections")
        waitForText("Income this month")
        rule.onNodeWithText("Php 2,000.00").assertExists()
        rule.onNodeWithText("Php 300.50").assertExists()
        waitForText("OR-2026-1201")
        // OR-2026-1202 must not appear, since only the signed-in user's collections are listed.
        rule.onNodeWithText("OR-2026-1202").assertDoesNotExist()
    }
}
