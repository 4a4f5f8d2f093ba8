/*
 * Stand-in for Google's Firebase Cloud Messaging token service, which can't be reached here. It
 * starts the default FirebaseApp (made-up options) with the real firebase-messaging and
 * firebase-installations components, and adds itself as the instance-id component that
 * FirebaseMessaging asks for the device token: it answers a fixed token, [TOKEN], instead of
 * asking Google's server. The app keeps calling FirebaseMessaging.getInstance().token.
 */
package net.lorrodor.stub

import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Bundle
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.components.Component
import com.google.firebase.components.ComponentDiscoveryService
import com.google.firebase.components.ComponentRegistrar
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal
import com.google.firebase.installations.FirebaseInstallationsRegistrar
import com.google.firebase.messaging.FirebaseMessagingRegistrar
import org.robolectric.Shadows.shadowOf

class FcmTokenStandIn : ComponentRegistrar {
    override fun getComponents(): List<Component<*>> =
        listOf(Component.builder(FirebaseInstanceIdInternal::class.java).factory { FixedToken }.build())

    private object FixedToken : FirebaseInstanceIdInternal {
        override fun getId() = "stub-installation"
        override fun getToken() = TOKEN
        override fun getTokenTask(): Task<String> = Tasks.forResult(TOKEN)
        // Deleting a token does nothing here, so the same fixed token keeps being returned, unlike
        // Firebase's instance-id service, which revokes the token it issued for that sender and
        // scope.
        override fun deleteToken(senderId: String, scope: String) {}
        // The listener is dropped and never called, whereas Firebase calls registered listeners
        // when it issues a new token; here the token never changes.
        override fun addNewTokenListener(listener: FirebaseInstanceIdInternal.NewTokenListener) {}
    }

    companion object {
        const val TOKEN = "stub-fcm-device-token"

        /** Starts Firebase in the (Robolectric) app, listing its components the way a build's manifest would. */
        fun install(context: Context) {
            val app = context.applicationContext
            val registrars = Bundle().apply {
                listOf(FirebaseMessagingRegistrar::class.java, FirebaseInstallationsRegistrar::class.java, FcmTokenStandIn::class.java)
                    .forEach { putString("com.google.firebase.components:${it.name}", ComponentRegistrar::class.java.name) }
            }
            shadowOf(app.packageManager).addOrUpdateService(ServiceInfo().apply {
                packageName = app.packageName
                name = ComponentDiscoveryService::class.java.name
                applicationInfo = app.applicationInfo
                metaData = registrars
            })
            FirebaseApp.clearInstancesForTest()
            FirebaseApp.initializeApp(
                app,
                FirebaseOptions.Builder()
                    .setApplicationId("1:000000000000:android:0000000000000000")
                    .setProjectId("lorrodor-stub")
                    .setApiKey("stub-api-key")
                    .build()
            )
        }
    }
}
