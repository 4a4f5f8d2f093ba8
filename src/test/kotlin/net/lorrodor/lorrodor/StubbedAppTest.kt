/*
 * Base class for the app's UI tests. Each test gets MainActivity under a compose rule and a new
 * StubServer whose url is published in the lorrodor.server system property. Subclasses chain the
 * helpers in the order a resident moves: signIn or openHome, then openTile, then waitForText,
 * answerPicker and confirmSuccess. They then read the stub's records to check what the app sent.
 */
package net.lorrodor.lorrodor

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import net.lorrodor.stub.StubServer
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.robolectric.Shadows.shadowOf
import java.io.File

/** MainActivity against a fresh stub server, and the steps a resident takes to reach a page. */
@OptIn(androidx.compose.ui.test.ExperimentalTestApi::class)
abstract class StubbedAppTest {
    /**
     * The context the app's effects run in: the main thread's dispatcher, as on a phone, so that
     * after a call the app's coroutine resumes on the main thread (the rule's default resumed it on
     * OkHttp's thread, where it raced the main thread's layout and failed at random). A test whose
     * pages need the test clock (a long press) takes a StandardTestDispatcher, run on the main thread too.
     */
    protected open val effectContext: CoroutineContext get() = Dispatchers.Main

    /**
     * The rule is built while the object is constructed, so effectContext is read then. An
     * override must return a value that does not depend on state set later.
     */
    @get:Rule
    val rule = createAndroidComposeRule(MainActivity::class.java, effectContext)
    /**
     * Created fresh before each test and closed after it, so no stored record carries over between
     * tests.
     */
    lateinit var stub: StubServer

    @Before
    fun startStub() {
        stub = StubServer()
        System.setProperty("lorrodor.server", stub.url)
    }

    @After
    fun stopStub() = stub.close()

    /**
     * Polls for up to 20 seconds for a node with exactly this text, or containing it when
     * substring is true. waitUntil throws on timeout, which fails the test.
     */
    fun waitForText(text: String, substring: Boolean = false) =
        rule.waitUntil(20_000) { rule.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

    fun signIn(email: String, password: String) {
        // The IRPMI entry must be tapped before the Email and Password fields can be found by
        // their labels.
        rule.onNodeWithText("IRPMI").performClick()
        rule.onNode(hasSetTextAction() and hasText("Email")).performTextInput(email)
        rule.onNode(hasSetTextAction() and hasText("Password")).performTextInput(password)
        rule.onNode(hasClickAction() and hasText("Sign In")).performClick()
    }

    /** Answers the file picker just opened, as the system would, with a file the test made. */
    fun answerPicker(name: String, bytes: ByteArray): File {
        // Idles first so the picker's launch has been recorded. The file is written to the
        // activity's cache dir and returned so tests can compare bytes.
        rule.waitForIdle()
        val file = File(rule.activity.cacheDir, name).apply { writeBytes(bytes) }
        val activity = shadowOf(rule.activity)
        // nextStartedActivityForResult takes the pending launch, so each call answers exactly one
        // picker, in launch order.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        rule.waitForIdle()
        return file
    }

    /** Taps one of Home's feature tiles once the features have come, scrolling the grid to it. */
    fun openTile(name: String) {
        rule.waitUntil(20_000) {
            // performScrollToNode throws until the grid exists and holds the tile, so runCatching
            // turns each failure into another try until the features arrive.
            runCatching { rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(name)) }.isSuccess
        }
        rule.onNodeWithText(name).performClick()
    }

    /** The success page that a submitted form opens: its OK returns to the form's list. */
    fun confirmSuccess() {
        waitForText("Submission Successful")
        rule.onNodeWithText("OK").performClick()
    }

    fun openHome(email: String = "owner@example.com", password: String = "owner-pass") {
        signIn(email, password)
        waitForText("Tower One Residences")
        rule.onNodeWithText("Tower One Residences").performClick()
        waitForText("Explore now!")
    }
}
