/*
 * Bridges Firebase Cloud Messaging to the app. It stores the push token in preferences for login
 * requests, and turns a login-code push into a LoginCodeReceivedEvent on the shared RxBus.
 */
package app.taltavan.service

import android.content.Context
import app.taltavan.common.utils.RxBus
import app.taltavan.common.utils.sharedpref.SharedPref
import app.taltavan.data.model.LoginCodeReceivedEvent
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import timber.log.Timber

@AndroidEntryPoint(FirebaseMessagingService::class)
class FirebaseNotificationService : Hilt_FirebaseNotificationService() {

    @Inject
    lateinit var rxBus: RxBus

    override fun onNewToken(token: String) {
        // Overwrites any earlier token, so getToken returns the latest one stored.
        SharedPref.setString(this, FCM_TOKEN, token)
    }

    /** A fast-login push carries the requestId and the code; the login screen takes it from the bus. */
    override fun onMessageReceived(message: RemoteMessage) {
        val requestId = message.data["requestId"]
        val gcmCode = message.data["gcmCode"]
        // A push that lacks either field is dropped without an event.
        if (requestId != null && gcmCode != null) {
            rxBus.send(LoginCodeReceivedEvent(requestId, gcmCode))
        }
    }

    companion object {
        private const val FCM_TOKEN = "FCM_TOKEN"

        /**
         * Returns an empty string, not null, while no token has been stored.
         */
        fun getToken(context: Context): String = SharedPref.getString(context, FCM_TOKEN) ?: ""

        /**
         * Asks Firebase for the current token asynchronously. Success stores it just as onNewToken
         * does. A failure, or an exception while starting the request, is only logged.
         */
        fun fetchFCMToken(context: Context) {
            try {
                FirebaseMessaging.getInstance().token
                    .addOnSuccessListener { SharedPref.setString(context, FCM_TOKEN, it) }
                    .addOnFailureListener { Timber.e(it, "FCM token fetch failed") }
            } catch (e: Exception) {
                Timber.e(e, "FCM token fetch failed")
            }
        }
    }
}
