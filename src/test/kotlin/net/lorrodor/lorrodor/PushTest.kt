/*
 * Builds the messaging service under Robolectric and feeds it raw RECEIVE intents, the form a push
 * is handed over in. It then checks what reaches the shadowed notification manager. A data-only
 * message posts nothing. A message carrying gcm.n title and body extras posts one notification
 * whose title, text and tap target are checked.
 */
package net.lorrodor.lorrodor

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import net.lorrodor.lorrodor.services.FirebaseMessagingService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A push reaches the service the way the host hands it over, and becomes a notification. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    @Test
    fun pushWithNotificationPayloadIsShownAndOpensTheApp() {
        val service = Robolectric.buildService(FirebaseMessagingService::class.java).create().get()
        val context = ApplicationProvider.getApplicationContext<Context>()
        val manager = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // A data-only message is not shown.
        service.handleIntent(Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("google.message_id", "m-0").putExtra("feature", "bill"))
        assertEquals(0, manager.allNotifications.size)

        service.handleIntent(
            Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("google.message_id", "m-1")
                .putExtra("gcm.n.e", "1")
                .putExtra("gcm.n.title", "Bill due")
                .putExtra("gcm.n.body", "Your December bill is due")
        )
        // single also proves the earlier data-only message left nothing behind, since exactly one
        // notification must exist.
        val shown = manager.allNotifications.single()
        assertEquals("Bill due", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Your December bill is due", shown.extras.getString(Notification.EXTRA_TEXT))
        // The content intent's saved component shows that tapping the notification starts
        // MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(shown.contentIntent).savedIntent.component!!.className)
    }
}
