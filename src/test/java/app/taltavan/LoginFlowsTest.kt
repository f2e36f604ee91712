/*
 * Robolectric tests of the phone-number login taps on LoginActivity. Each test opens the screen
 * with config flags, types a number and taps a button through typeAndTap. It then checks the
 * extras of the started PhoneVerificationActivity or AgentRegistrationActivity intent, the
 * medium-choice sheet in Vitok mode, or the toasts for refused input. LoginActivity.isVitok is
 * static, so tests that set it rely on reset to put it back afterwards.
 */
package app.taltavan

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import app.taltavan.common.utils.sharedpref.SharedPref
import app.taltavan.service.FirebaseNotificationService
import app.taltavan.ui.login.AgentRegistrationActivity
import app.taltavan.ui.login.LoginActivity
import app.taltavan.ui.login.PhoneVerificationActivity
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginFlowsTest {
    @get:Rule
    val backend = BackendRule()

    @After
    fun reset() {
        // The flag is static and outlives the activity, so without this reset it would carry into
        // the next test run in the same process.
        LoginActivity.isVitok = false
    }

    /** Ticks the terms, types [number], taps [button] and lets the tap's delays pass. */
    private fun LoginActivity.typeAndTap(number: String, button: View) {
        binding.termsCheckbox.isChecked = true
        binding.customerId.setText(number)
        button.performClick()
        // The tap's work is posted with a delay; idleFor moves the paused main looper's clock one
        // second on so that delayed work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    private fun verificationExtras(login: LoginActivity): Bundle {
        // Consumes the started intent, so a second call sees only a later start.
        val intent = shadowOf(login).nextStartedActivity
        assertEquals(PhoneVerificationActivity::class.java.name, intent.component!!.className)
        return intent.extras!!
    }

    private fun chooseMedium(login: LoginActivity, choices: Int, choice: Int): Bundle {
        // The sheet's root holds one child per medium; the count is checked first so that a click
        // by index picks the intended one.
        val sheet = login.supportFragmentManager.findFragmentByTag("OtpConfirmationSheet")!!.view as ViewGroup
        assertEquals(choices, sheet.childCount)
        sheet.getChildAt(choice).performClick()
        return verificationExtras(login)
    }

    @Test
    fun otpLoginOpensVerificationBySms() {
        val login = openLogin("OTP_LOGIN")
        // OTP_LOGIN sends verification by SMS as USER, with the default country's code stored
        // without its plus, e.g. "91".
        login.typeAndTap("9876543210", login.binding.loginBtn)

        val extras = verificationExtras(login)
        assertEquals("9876543210", extras.getString("mobile"))
        assertEquals("USER", extras.getString("loginAs"))
        assertEquals("SMS", extras.getString("medium"))
        assertEquals("91", extras.getString("countryCode"))
    }

    @Test
    fun whatsAppLoginOpensVerificationByWhatsApp() {
        val login = openLogin("WHATS_APP_OTP")
        // With WHATS_APP_OTP, the WhatsApp button sends the code that way and confirms with a
        // custom toast.
        login.typeAndTap("9876543210", login.binding.loginBtnWhatsapp)

        assertEquals("WHATSAPP", verificationExtras(login).getString("medium"))
        assertEquals("Otp sent on whatsApp.", customToast())
    }

    @Test
    fun nonLiveLoginRefusesBadNumbersAndItsVerificationResultStartsFastLogin() {
        // In IS_LIVE mode an empty number, "12" and an eleven-digit number are each refused with a
        // toast, and nothing is started.
        val login = openLogin("IS_LIVE")
        login.typeAndTap("", login.binding.loginBtn)
        assertEquals(app.getString(R.string.toast_number_required), ShadowToast.getTextOfLatestToast())
        login.typeAndTap("12", login.binding.loginBtn)
        assertEquals(app.getString(R.string.toast_invalid_number), ShadowToast.getTextOfLatestToast())
        login.binding.customerId.filters = arrayOf() // the 10-character filter would stop the typing
        login.typeAndTap("98765432101", login.binding.loginBtn)
        assertEquals(app.getString(R.string.toast_invalid_number), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(login).nextStartedActivity)

        login.typeAndTap("9876543210", login.binding.loginBtn)
        // In live mode the verification screen is started for a result, unlike the other modes.
        val verification = shadowOf(login).nextStartedActivityForResult.intent
        assertEquals("SMS", verification.getStringExtra("medium"))
        // A new FCM token gives the app a gcmId; the server refuses login/code without one and
        // records a push for every code it issues. An entry in pushes therefore shows that the
        // returned result started the fast-login request.
        Robolectric.setupService(FirebaseNotificationService::class.java).onNewToken("fcm-token")
        shadowOf(login).receiveResult(verification, 22012024, null)
        waitFor { backend.server.pushes.isNotEmpty() }
    }

    @Test
    fun vitokLoginsAskForTheMediumAndPassTheRole() {
        // In Vitok mode the role buttons ask for a medium: with WHATS_APP_OTP there are two
        // choices and index 1 gives WHATSAPP for STREAMER.
        LoginActivity.isVitok = true
        var login = openLogin("WHATS_APP_OTP")
        login.typeAndTap("9876543210", login.binding.streamerLoginBtn)
        val streamer = chooseMedium(login, 2, 1)
        assertEquals("STREAMER", streamer.getString("loginAs"))
        assertEquals("WHATSAPP", streamer.getString("medium"))

        // openLogin only sets flags to true, so the flag is switched off here by hand; the sheet
        // then offers a single SMS choice for AGENT.
        SharedPref.setBoolean(app, "WHATS_APP_OTP", false)
        login = openLogin()
        login.typeAndTap("9876543210", login.binding.agentLoginBtn)
        val agent = chooseMedium(login, 1, 0)
        assertEquals("AGENT", agent.getString("loginAs"))
        assertEquals("SMS", agent.getString("medium"))
    }

    @Test
    fun agencyCreationOpensRegistrationWithNumberAndCode() {
        LoginActivity.isVitok = true
        // The create-agent button is shown only with ALLOW_AGENCY_CREATION, and it passes the
        // typed number and the bare country code.
        val login = openLogin("ALLOW_AGENCY_CREATION")
        login.typeAndTap("9876543210", login.binding.createAgentBtn)

        val intent = shadowOf(login).nextStartedActivity
        assertEquals(AgentRegistrationActivity::class.java.name, intent.component!!.className)
        assertEquals("9876543210", intent.getStringExtra("number"))
        assertEquals("91", intent.getStringExtra("countryCode"))
    }

    @Test
    fun tapsCheckTermsNumberNetworkAndRepeats() {
        // The checks run in order: terms first, then an empty number, then no network; each tap is
        // stopped by its own toast.
        val login = openLogin("OTP_LOGIN")
        login.binding.fastLoginBtn.performClick()
        assertEquals("Please accept terms and conditions.", customToast())
        login.typeAndTap("", login.binding.loginBtn)
        assertEquals(app.getString(R.string.toast_number_required), ShadowToast.getTextOfLatestToast())
        setOnline(false)
        login.typeAndTap("9876543210", login.binding.loginBtn)
        assertEquals(app.getString(R.string.not_connected), ShadowToast.getTextOfLatestToast())

        setOnline(true)
        // The number and the ticked terms are still in place, so two quick taps must start
        // verification only once.
        login.binding.loginBtn.performClick()
        login.binding.loginBtn.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        verificationExtras(login)
        assertNull(shadowOf(login).nextStartedActivity)
    }
}
