/*
 * Robolectric tests of how LoginActivity lays itself out and how it picks a country. The layout
 * checks cover the views shown or hidden for each config flag and for Vitok mode. The country
 * checks cover the country chosen from the stored IP details and the picker sheet, which sets the
 * code and a length filter on the number field. Countries are written to the Room database before
 * the activity opens, and App.countryList and isVitok are static, so both are reset after each
 * test.
 */
package app.taltavan

import android.graphics.Color
import android.os.Looper
import android.text.InputFilter
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.ListView
import androidx.room.Room
import app.taltavan.common.utils.sharedpref.SharedPref
import app.taltavan.data.model.CountryModel
import app.taltavan.db.LocalDB
import app.taltavan.ui.login.LoginActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginScreenTest {
    @get:Rule
    val backend = BackendRule()

    @After
    fun reset() {
        LoginActivity.isVitok = false
        // The activity fills this static list, so it is cleared to let the next test's size check
        // start from empty.
        App.countryList.clear()
    }

    /** The countries as SplashActivity stores them, with one whose lengths are out of range. */
    private fun storeCountries() = runBlocking {
        // Written and closed before any activity opens, so the rows are already there when the
        // screen reads the table.
        val db = Room.databaseBuilder(app, LocalDB::class.java, "local_db").build()
        db.countryDao().insertAll(
            listOf(
                CountryModel("IN", "+91", "http://localhost:8089/flags/in.png", 10, 10),
                CountryModel("AE", "+971", "http://localhost:8089/flags/ae.png", 9, 9),
                CountryModel("ZZ", "+999", null, 20, 3)
            )
        )
        db.close()
    }

    @Test
    fun visibilityFollowsTheConfigAndTheKindOfApp() {
        // OTP, WhatsApp and device login show their buttons and the divider line, while Google
        // stays hidden.
        openLogin("OTP_LOGIN", "WHATS_APP_OTP", "DEVICE_LOGIN").binding.run {
            assertEquals(VISIBLE, loginParent.visibility)
            assertEquals(VISIBLE, loginBtn.visibility)
            assertEquals(VISIBLE, loginBtnWhatsapp.visibility)
            assertEquals(GONE, googleLoginBtn.visibility)
            assertEquals(VISIBLE, fastLoginBtn.visibility)
            assertEquals(VISIBLE, lineView.visibility)
            assertEquals(GONE, trueCallerLoginBtn.visibility)
            assertEquals(VISIBLE, countryCodeView.root.visibility)
            // This build's new-UI look
            assertEquals(VISIBLE, appNameTv.visibility)
            assertEquals(VISIBLE, newAppFooterView.root.visibility)
            assertEquals(Color.WHITE, termsCheckbox.buttonTintList!!.defaultColor)
            assertEquals("Phone number", phoneHint.hint)
        }
        // SharedPref keeps its values between openLogin calls in a test, so flags must be turned
        // off explicitly.
        SharedPref.setBoolean(app, "DEVICE_LOGIN", false)
        SharedPref.setBoolean(app, "GOOGLE_LOGIN", true)
        SharedPref.setBoolean(app, "WHATS_APP_OTP", false)
        openLogin().binding.run {
            assertEquals(GONE, loginBtnWhatsapp.visibility)
            assertEquals(VISIBLE, googleLoginBtn.visibility)
            assertEquals(GONE, fastLoginBtn.visibility)
        }
        SharedPref.setBoolean(app, "GOOGLE_LOGIN", false)
        // With neither device nor Google login left on, the divider line is hidden.
        assertEquals(GONE, openLogin().binding.lineView.visibility)

        // IS_LIVE shows the input and user buttons but hides fast login, the divider line, the
        // country code and the Vitok group.
        openLogin("IS_LIVE").binding.run {
            assertEquals(VISIBLE, inputParent.visibility)
            assertEquals(VISIBLE, userLoginButtons.visibility)
            assertEquals(GONE, fastLoginBtn.visibility)
            assertEquals(GONE, trueCallerLoginBtn.visibility)
            assertEquals(GONE, lineView.visibility)
            assertEquals(GONE, countryCodeView.root.visibility)
            assertEquals(GONE, vitokLoginParent.visibility)
        }

        SharedPref.setBoolean(app, "IS_LIVE", false)
        // In Vitok mode the terms and the country code are hidden and the hint text comes from
        // mobile_hint; createAgentBtn needs ALLOW_AGENCY_CREATION.
        LoginActivity.isVitok = true
        openLogin().binding.run {
            assertEquals(VISIBLE, vitokLoginParent.visibility)
            assertEquals(GONE, userLoginButtons.visibility)
            assertEquals(GONE, loginParent.visibility)
            assertEquals(GONE, termsCheckbox.visibility)
            assertEquals(GONE, countryCodeView.root.visibility)
            assertEquals(GONE, createAgentBtn.visibility)
            assertEquals(app.getString(R.string.mobile_hint), phoneHint.hint)
        }
        assertEquals(VISIBLE, openLogin("ALLOW_AGENCY_CREATION").binding.createAgentBtn.visibility)
    }

    @Test
    fun countryFromIpSetsTheCodeAndLoadsTheFlag() {
        storeCountries()
        // The IP country code is lower case here, yet it must match the stored "AE" row and load
        // that row's flag from the server.
        SharedPref.setString(app, "IP_DETAILS", """{"countryCode":"ae"}""")
        val code = openLogin("OTP_LOGIN").binding.countryCodeView

        waitFor { code.tvCode.text == "+971" && code.ivFlag.drawable != null }
    }

    @Test
    fun pickerListsTheCountriesAndSetsCodeAndLengthFilter() {
        storeCountries()
        val login = openLogin("OTP_LOGIN")
        // The activity reads the countries in the background, so the test waits until all three
        // rows are in App.countryList.
        waitFor { App.countryList.size == 3 }

        fun pick(code: String): Int {
            login.binding.countryCodeView.root.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val sheet = login.supportFragmentManager.findFragmentByTag("CountrySelectionBottomSheet")!!
            val list = sheet.view as ListView
            assertEquals(3, list.adapter.count)
            // The click position is taken from App.countryList, which assumes the sheet's adapter
            // lists countries in that order.
            list.performItemClick(list, App.countryList.indexOfFirst { it.code2Digit == code }, 0)
            shadowOf(Looper.getMainLooper()).idle()
            // A pick must also close the sheet.
            assertNull(login.supportFragmentManager.findFragmentByTag("CountrySelectionBottomSheet"))
            // After a pick the field holds exactly one filter, a LengthFilter sized for that
            // country: AE gives 9, IN gives 10 and ZZ gives 17.
            return (login.binding.customerId.filters.single() as InputFilter.LengthFilter).max
        }
        assertEquals(9, pick("AE"))
        assertEquals("+971", login.binding.countryCodeView.tvCode.text)
        assertEquals(10, pick("IN"))
        assertEquals(17, pick("ZZ"))
        assertEquals("+999", login.binding.countryCodeView.tvCode.text)
    }
}
