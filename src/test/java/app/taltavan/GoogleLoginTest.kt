/*
 * Robolectric tests of LoginActivity's Google sign-in and phone-number-hint paths. They answer the
 * screens the activity starts with prepared result intents instead of real Play services screens.
 * Each test gets a fresh BackendServer from BackendRule and opens the login screen through
 * openLogin with the needed config flags. Robolectric's activity shadow then delivers the taps and
 * the results. The same activity is reused within a test, so the later steps see the state the
 * earlier ones left behind.
 */
package app.taltavan

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import app.taltavan.common.utils.sharedpref.SharedPref
import app.taltavan.data.model.CountryModel
import app.taltavan.ui.SplashActivity
import app.taltavan.ui.login.LoginActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.auth.api.signin.internal.Storage
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GoogleLoginTest {
    /**
     * Starts a new server before each test and stops it after, so accounts and issued codes never
     * carry over from one test to the next.
     */
    @get:Rule
    val backend = BackendRule()

    /** Taps the Google button and answers the sign-in screen it opens with [result]. */
    private fun signIn(login: LoginActivity, result: Intent) {
        // The terms are ticked first; LoginFlowsTest expects a tap with the terms unticked to stop
        // at a toast.
        login.binding.termsCheckbox.isChecked = true
        login.binding.googleLoginBtn.performClick()
        // nextStartedActivity takes the intent the Google tap started; receiveResult sends the
        // answer back to the launcher that started it.
        val signInScreen = shadowOf(login).nextStartedActivity
        shadowOf(login).receiveResult(signInScreen, Activity.RESULT_OK, result)
    }

    /**
     * Sign-in results carry a failure as a Status under the "googleSignInStatus" extra, so only
     * the status code differs between the two failure cases.
     */
    private fun failed(statusCode: Int) = Intent().putExtra("googleSignInStatus", Status(statusCode))

    @Test
    fun signedInAccountLogsInWithItsIdToken() {
        // The account carries an ID token; the test expects a login with it to reach
        // SplashActivity and leave an AUTH_TOKEN in SharedPref.
        val account = GoogleSignInAccount.zab(
            """{"id":"7","tokenId":"google-id-token","email":"user@example.com","expirationTime":4102444800,"obfuscatedIdentifier":"7","grantedScopes":[]}"""
        )!!
        // Google's sign-in screen keeps the account before it answers.
        Storage.getInstance(app).saveDefaultGoogleSignInAccount(account, GoogleSignInOptions.DEFAULT_SIGN_IN)
        // GOOGLE_LOGIN must be set, or LoginScreenTest shows the Google button as GONE.
        val login = openLogin("GOOGLE_LOGIN")
        signIn(login, Intent().putExtra("googleSignInAccount", account))

        // nextScreen polls because the login request and its answer run off the main thread.
        assertEquals(SplashActivity::class.java.name, nextScreen(login).component!!.className)
        assertTrue(SharedPref.getString(app, "AUTH_TOKEN")!!.isNotEmpty())
        // The saved Google account must be gone once login finishes.
        assertNull(GoogleSignIn.getLastSignedInAccount(app))
    }

    @Test
    fun cancelledSignInIsSilentOtherFailuresToastTheirStatus() {
        // Both failures go through the same activity: a cancel leaves the button enabled and shows
        // no toast; any other code re-enables it and toasts the code's name, e.g. NETWORK_ERROR.
        val login = openLogin("GOOGLE_LOGIN")
        signIn(login, failed(GoogleSignInStatusCodes.SIGN_IN_CANCELLED))
        assertTrue(login.binding.googleLoginBtn.isEnabled)
        assertNull(ShadowToast.getLatestToast())

        signIn(login, failed(CommonStatusCodes.NETWORK_ERROR))
        assertTrue(login.binding.googleLoginBtn.isEnabled)
        assertEquals("NETWORK_ERROR", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun phoneHintFillsTheNumberByTheCountrysLengths() {
        // With OTP_LOGIN set, opening the screen asks for a phone number hint; waiting for the
        // logged failure keeps that failure from landing in the middle of the checks below.
        val login = openLogin("OTP_LOGIN")
        // Without Play services the hint request fails and is only logged.
        waitFor { ShadowLog.getLogsForTag("LoginActivity").any { it.msg.startsWith("Phone Number Hint failed") } }

        // The launcher is private, so it is reached by reflection and fed results by hand.
        @Suppress("UNCHECKED_CAST")
        val hintLauncher = LoginActivity::class.java.getDeclaredField("phoneNumberHintIntentResultLauncher")
            .apply { isAccessible = true }.get(login) as ActivityResultLauncher<IntentSenderRequest>
        // Launching with an empty PendingIntent only makes Robolectric record the request; the
        // answer then carries the number and a success Status serialized under "status", and the
        // method returns whatever the activity put in customerId.
        fun hint(number: String): String {
            // Play services' part: the hint screen and its answer.
            hintLauncher.launch(IntentSenderRequest.Builder(PendingIntent.getActivity(app, 0, Intent(), PendingIntent.FLAG_IMMUTABLE)).build())
            val answer = Intent().putExtra("phone_number_hint_result", number)
            SafeParcelableSerializer.serializeToIntentExtra(Status.RESULT_SUCCESS, answer, "status")
            // The recorded request code routes the answer to the hint launcher's callback.
            shadowOf(login).callOnActivityResult(shadowOf(login).lastIntentSenderRequest.requestCode, Activity.RESULT_OK, answer)
            return login.binding.customerId.text.toString()
        }
        // India (+91, length 10) is the default: "+91 98765 43210" loses its code and spaces and
        // gives ten digits.
        assertEquals("9876543210", hint("+91 98765 43210"))
        // The field is cleared so a refused hint shows as an empty field rather than the previous
        // number.
        login.binding.customerId.setText("")
        // "+1 555" does not fit the selected country's length, so the field stays empty and a
        // custom toast asks for manual entry.
        assertEquals("", hint("+1 555"))
        assertEquals("Autofill not working, Please enter your number manually.", customToast())

        // Picking AE (+971, length 9) changes the rule: "+971501234567" becomes "501234567".
        login.onBottomSheetDismissed(CountryModel("AE", "+971", null, 9, 9))
        assertEquals("501234567", hint("+971501234567"))
    }
}
