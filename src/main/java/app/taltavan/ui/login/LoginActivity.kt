/*
 * Runs the login screen. It reads stored feature flags and the build-variant flags to decide which
 * sign-in routes to show, then starts the chosen one. Phone numbers go to
 * PhoneVerificationActivity over SMS or WhatsApp. Google and Truecaller hand back a signed payload
 * that the server validates. Fast login pairs a server requestId with a code that arrives as an
 * RxBus event. Every successful server response passes through loginResponse, which saves the
 * session in SharedPref and routes to the splash or onboarding screen. The country picker, the IP
 * lookup and the phone-hint launcher share selectedCountryCode, selectedCountryCode2Digit and the
 * two length fields. The fast-login pieces share requestId, gcmCode and requestIdLiveData.
 */
package app.taltavan.ui.login

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputFilter
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.taltavan.App
import app.taltavan.R
import app.taltavan.common.utils.Constants
import app.taltavan.common.utils.Helper
import app.taltavan.common.utils.OnDelayClickListener
import app.taltavan.common.utils.RxBus
import app.taltavan.common.utils.dialog.LoginProgressDialog
import app.taltavan.common.utils.extensions.isConnected
import app.taltavan.common.utils.extensions.toast
import app.taltavan.common.utils.helper_functions.AnalyticsHelper
import app.taltavan.common.utils.helper_functions.TiktokAnalyticsHelper
import app.taltavan.common.utils.sharedpref.SharedPref
import app.taltavan.data.model.CountryModel
import app.taltavan.data.model.ErrorHandler
import app.taltavan.data.model.IPModel
import app.taltavan.data.model.LoginCodeReceivedEvent
import app.taltavan.data.model.LoginDeviceIdModel
import app.taltavan.data.model.LoginModel
import app.taltavan.data.model.LoginResponse
import app.taltavan.data.model.OtpModelV1
import app.taltavan.data.model.RefererRequest
import app.taltavan.databinding.ActivityLoginBinding
import app.taltavan.db.LocalDB
import app.taltavan.service.ApiService
import app.taltavan.service.FirebaseNotificationService
import app.taltavan.service.RetrofitInstance
import app.taltavan.ui.SplashActivity
import app.taltavan.ui.bottomsheet.CountrySelectionBottomSheet
import app.taltavan.ui.bottomsheet.OtpConfirmationSheet
import app.taltavan.ui.home.HomeActivity
import app.taltavan.ui.home.StreamerHomeActivity
import app.taltavan.ui.onboarding.OnboardActivity
import app.taltavan.ui.user.UserRegistrationActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.gms.auth.api.identity.GetPhoneNumberHintIntentRequest
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.gson.Gson
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.truecaller.android.sdk.ITrueCallback
import com.truecaller.android.sdk.TrueError
import com.truecaller.android.sdk.TrueProfile
import com.truecaller.android.sdk.TruecallerSDK
import com.truecaller.android.sdk.TruecallerSdkScope
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.Objects
import javax.inject.Inject
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

@AndroidEntryPoint(BaseActivity::class)
class LoginActivity :
    Hilt_LoginActivity<ActivityLoginBinding>(),
    CountrySelectionBottomSheet.BottomSheetDialogListener {

    /**
     * Carries LoginCodeReceivedEvent instances to the subscription made in loginCodeObservers.
     */
    @Inject
    lateinit var rxBus: RxBus

    /**
     * Serves the Truecaller, Google and device-id validation calls. sendGcmCode uses the
     * RetrofitInstance login service instead.
     */
    @Inject
    lateinit var apiService: ApiService

    /**
     * Its country table refills App.countryList in setCountryCodeFromIP when that shared list is
     * empty.
     */
    @Inject
    lateinit var localDB: LocalDB

    /**
     * Holds the RxBus subscription. It is disposed before any resubscribe and again in onDestroy,
     * so at most one subscription can start logins.
     */
    private var disposable: Disposable? = null
    /**
     * fetchLoginMethods fills the Google, device and OTP flags from SharedPref. It returns early
     * for Vitok and non-live builds, and in those cases the flags keep their false defaults.
     */
    private var isGoogleLogin = false
    private var isDeviceLogin = false
    private var isTrueCallerLogin = false
    private var isOTPLogin = false
    private var isWhatsAppLogin = false
    /**
     * When true, fetchLoginMethods shows ccpPhone (on non-Vitok, live builds only) and showHint
     * uses the generic phone-number hint.
     */
    private var firebaseOtp = false
    /**
     * True only when the stored flag is set and isVitok is true. It re-shows the country picker
     * for Vitok and lets the length filter use the country's maximum instead of 10.
     */
    private var internationalStreamerEnabled = false

    /**
     * sendGcmCode creates a new dialog on each call. A matching code event dismisses it, as do a
     * network failure and onDestroy.
     */
    private var loginProgressDialog: LoginProgressDialog? = null
    /**
     * Holds the boolean stored under "IS_LIVE". When true, the screen shows only number entry, and
     * the number goes through startNonLiveFlow and loginOtpLauncher.
     */
    var isNotLive = false
    /**
     * sendGcmCode clears it at the start of each request and sets it from the response. Incoming
     * code events must carry this same id to start a login.
     */
    var requestId: String = ""
    /**
     * Kept after a matched event. While both this and requestId are non-empty, initiateFastLogin
     * retries with the pair instead of requesting a new one.
     */
    var gcmCode: String = ""
    /**
     * sendGcmCode posts each new requestId here. This lets a code event that arrived before the id
     * was known be matched once the id is posted.
     */
    private val requestIdLiveData = MutableLiveData<String>()

    // Property to track the selected country code (initialized to a default value)
    private var selectedCountryCode = "+91" // Default country code

    /**
     * Stays in 4..17, except for region "IN" where both are 10. When the two are equal, the hint
     * launcher keeps only the last minMobileNumberLength digits of the returned number.
     */
    private var maxMobileNumberLength = 17
    private var minMobileNumberLength = 4

    /**
     * The region passed to libphonenumber when parsing hint numbers. The value "IN" forces a fixed
     * length of 10 in setPhoneNumberLength.
     */
    private var selectedCountryCode2Digit = "IN" // Default country code


    /**
     * Variant flags are fixed by substring tests on string literals. All of them are public vars,
     * so the values traced below are only their initial values.
     */
    companion object {
        /**
         * "app.ch1ty" contains none of "vitok", "kandy", "fixy", "in.odio" or "in.vlive", so this
         * starts as false. Many Vitok branches across the activity hinge on it.
         */
        @JvmStatic
        var isVitok: Boolean = "app.ch1ty".contains("vitok") || "app.ch1ty".contains("kandy") || "app.ch1ty".contains("fixy") || "app.ch1ty".contains("in.odio") || "app.ch1ty".contains("in.vlive")
        @JvmStatic
        var isKandy: Boolean = "app.ch1ty".contains("kandy")
        @JvmStatic
        var isOdio: Boolean = "app.ch1ty".contains("in.odio")
        @JvmStatic
        var isVlive: Boolean = "app.ch1ty".contains("in.vlive")
        @JvmStatic
        var isFixy: Boolean = "app.ch1ty".contains("fixy")
        /**
         * "app.ch1ty" does not contain "taltavan", so this starts as false. Like isKandy, isOdio,
         * isVlive and isFixy, it is not read anywhere in this class.
         */
        @JvmStatic
        var isTaltavan: Boolean = "app.ch1ty".contains("taltavan")
        @JvmStatic
        var showLiveDiscoverTab = false
        /**
         * "chaty".contains("chaty") is true, so this starts as true. That makes showNewAppUI
         * restyle the screen and gives the terms checkbox a white tint.
         */
        @JvmStatic
        var isNewUIApp =
            "chaty".contains("myfriend") ||
                    "chaty".contains("onlinefriend") ||
                    "chaty".contains("efriend") ||
                    "chaty".contains("goodfriend") ||
                    "chaty".contains("talkmate") ||
                    "chaty".contains("onlinebaat") ||
                    "chaty".contains("friendconnect") ||
                    "chaty".contains("jive") ||
                    "chaty".contains("baatchit") ||
                    "chaty".contains("chaty") ||
                    "chaty".contains("mybuddy") ||
                    "chaty".contains("talkclub") ||
                    "chaty".contains("dolu") ||
                    "chaty".contains("kimo") ||
                    "chaty".contains("dudu")

        /**
         * "chaty" contains neither "friendclub" nor "limi", so this starts as false.
         */
        @JvmStatic
        var loginBgImageUsed =
            "chaty".contains("friendclub") ||
                    "chaty".contains("limi")

        /**
         * None of the listed substrings occur in "chaty", so this and the three app-group flags
         * below all start as false.
         */
        @JvmStatic
        var isKandyApps = "chaty".contains("vaya") || "chaty".contains("welo") || "chaty".contains("divo") || "chaty".contains("kamet") || "chaty".contains("toku") || "chaty".contains("biko") || "chaty".contains("puki")
        @JvmStatic
        var isFixyApps = "chaty".contains("miso") || "chaty".contains("kullu") || "chaty".contains("zoomi") || "chaty".contains("liva") || "chaty".contains("realtalk") || "chaty".contains("gupshup") || "chaty".contains("lovo")
        @JvmStatic
        var isOdioApps = "chaty".contains("kipo") || "chaty".contains("cimu") || "chaty".contains("funa") || "chaty".contains("jopa") || "chaty".contains("huna")
        @JvmStatic
        var isVliveApps = "chaty".contains("zala") || "chaty".contains("vugo") || "chaty".contains("savi") || "chaty".contains("vino")

        /**
         * The enum's names are used as strings, through toString on a constant, to fill
         * nonLiveUiType.
         */
        enum class NonLiveUiType { ONE, TWO, THREE, FOUR, DEFAULT }

        /**
         * The branches are tested in order and the first match wins. "chaty" matches nothing in
         * ONE or TWO, but matches "chaty" in THREE, so the initial value is the string "THREE".
         */
        @JvmStatic
        var nonLiveUiType: String = when {
            "chaty".contains("friendclub") || "chaty".contains("onlinefriend") || "chaty".contains("onlinebaat") || "chaty".contains("goodfriend") || "chaty".contains("talkmate") || "chaty".contains(
                "zoomi"
            ) || "chaty".contains("kamet") || "chaty".contains("zala") || "chaty".contains("kipo") -> {
                NonLiveUiType.ONE.toString()
            }

            "chaty".contains("myfriend") || "chaty".contains("friendconnect") || "chaty".contains("miso") || "chaty".contains("kullu") || "chaty".contains("liva") || "chaty".contains(
                "divo"
            ) || "chaty".contains("biko") || "chaty".contains("vugo") || "chaty".contains("cimu") -> {
                NonLiveUiType.TWO.toString()
            }

            "chaty".contains("chaty") || "chaty".contains("mybuddy") || "chaty".contains("realtalk") || "chaty".contains("talkclub") || "chaty".contains("dolu") || "chaty".contains(
                "jive"
            ) || "chaty".contains("limi") || "chaty".contains("gupshup") || "chaty".contains("savi") || "chaty".contains(
                "puki"
            ) || "chaty".contains("funa") -> {
                NonLiveUiType.THREE.toString()
            }

            "chaty".contains("kimo") || "chaty".contains("dudu") || "chaty".contains("vaya") || "chaty".contains("welo") || "chaty".contains(
                "baatchit"
            ) || "chaty".contains("rilo") || "chaty".contains("efriend") || "chaty".contains("vino") || "chaty".contains(
                "jopa"
            ) -> {
                NonLiveUiType.FOUR.toString()
            }

            else -> {
                NonLiveUiType.DEFAULT.toString()
            }
        }
    }


    /**
     * Built with no options and reused for every hint request.
     */
    val request: GetPhoneNumberHintIntentRequest =
        GetPhoneNumberHintIntentRequest.builder().build()

    /**
     * Created on first use, by validatePhoneNumber or the hint launcher, then shared.
     */
    private val phoneNumberUtil: PhoneNumberUtil by lazy { PhoneNumberUtil.getInstance() }

    // Launcher to fetch phone number hint
    private val phoneNumberHintIntentResultLauncher: ActivityResultLauncher<IntentSenderRequest> =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK && result.data != null) {
                // Registered while the activity is being constructed, because result launchers
                // must exist before the activity reaches STARTED. A cancelled picker or a null
                // intent skips everything.
                try {
                    val phoneNumber =
                        Identity.getSignInClient(this).getPhoneNumberFromIntent(result.data)
                    // Check if the min and max mobile number lengths are the same
                    if (maxMobileNumberLength == minMobileNumberLength) {
                        // Example: with region IN both lengths are 10, so a hint of
                        // "+911234567890" becomes "1234567890". No validation runs on this path.
                        val filteredPhoneNumber = phoneNumber.takeLast(minMobileNumberLength)
                        Timber.d("PHONE_NUMBER: filteredPhoneNumber: $filteredPhoneNumber")
                        binding.customerId.setText(filteredPhoneNumber)
                    } else {
                        // Validate the phone number

                        val isValid = validatePhoneNumber(phoneNumber, selectedCountryCode2Digit)
                        // Variable-length countries get full validation against the selected
                        // region. A number that fails validation is not filled in, and the user
                        // types it instead.
                        if (isValid) {
                            // Retrieve the national phone number
                            val numberProto = phoneNumberUtil.parse(phoneNumber, selectedCountryCode2Digit)
                            // Parsing again yields the national significant number without the
                            // country prefix, which is the form the input field expects next to
                            // the separate country code.
                            val nationalNumber = numberProto.nationalNumber.toString()
                            binding.customerId.setText(nationalNumber)
                        } else {
                            // Inform user about invalid number and prompt manual entry
                            toast("Autofill not working, Please enter your number manually.")
                        }
                    }

                } catch (e: Exception) {
                    // Any failure while reading or parsing the result is only logged, and the
                    // input field keeps its current text.
                    Timber.d("Phone Number Hint failed to launch:: ${e.message}")
                }
            }
        }


    /**
     * Works in two steps. Play services first returns a PendingIntent, which is wrapped in an
     * IntentSenderRequest and started through phoneNumberHintIntentResultLauncher. Failures in
     * either step are only logged, so manual entry still works.
     */
    private fun requestPhoneNumberHint() {
        val signInClient = Identity.getSignInClient(this)

        signInClient
            .getPhoneNumberHintIntent(request)
            .addOnSuccessListener { result ->
                try {
                    phoneNumberHintIntentResultLauncher.launch(
                        IntentSenderRequest.Builder(result).build()
                    )
                } catch (e: Exception) {
                    Timber.d("Launching the PendingIntent failed")
                }
            }
            .addOnFailureListener { e ->
                Timber.d("Phone Number Hint failed : ${e.message}")
            }
    }

    /**
     * Returns false instead of throwing for unparseable input, so callers can branch on a plain
     * boolean. A null region or an invalid number both end up false.
     */
    private fun validatePhoneNumber(phoneNumberString: String, countryCode2Digit: String): Boolean {
        return try {
            val number = phoneNumberUtil.parse(phoneNumberString, countryCode2Digit.uppercase())  // Ensure the country code is uppercase
            phoneNumberUtil.isValidNumber(number)
        } catch (e: Exception) {
            Timber.e(e, "NumberParseException occurred while validating phone number: $phoneNumberString")
            false
        }
    }

    /**
     * The call order sets the visibility. isNotLive must be read first, because almost every step
     * below branches on it. When two steps set the same view, the later one wins. For example,
     * onClicks hides the country picker for Vitok, and fetchLoginMethods may show it again;
     * loginFlow shows loginParent, and manageLoginFlow hides it again for Vitok. loginInfo creates
     * gsc before any Google tap can happen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isNotLive = SharedPref.getBoolean(this, "IS_LIVE")
        handleAgencyCreationButton()
        setCountryCodeFromIP()
        onClicks()
        manageCheckBoxColorTnC()
        fetchLoginMethods()
        FirebaseNotificationService.fetchFCMToken(this@LoginActivity)
        showNewAppUI()
        loginInfo()
        loginFlow()
        manageLoginFlow()
        loginCodeObservers()
    }

    /**
     * The agent-creation button appears only when the stored flag allows it and the build is
     * Vitok. Otherwise it is removed from layout.
     */
    private fun handleAgencyCreationButton() {
        val isAgencyCreationAllowed = SharedPref.getBoolean(this@LoginActivity, "ALLOW_AGENCY_CREATION", false)
        // Handle Agency creation button
        binding.createAgentBtn.visibility = if (isAgencyCreationAllowed && isVitok) View.VISIBLE else View.GONE
    }

    /**
     * Runs on lifecycleScope, so the DB read suspends and the UI writes stay on the main thread.
     * The country code from the stored IP details selects a row in App.countryList. With no IP
     * details or no match, the "+91"/"IN" defaults stay.
     */
    private fun setCountryCodeFromIP() {
        lifecycleScope.launch {
            try {
                // The shared list is refilled only when empty. onDestroy clears it, so each new
                // login screen reloads it from the database.
                if (App.countryList.isEmpty()) {
                    val countryList = localDB.countryDao().allCountry()
                    if (countryList.isNotEmpty()) {
                        App.countryList.clear()
                        App.countryList.addAll(countryList)
                    }
                }

                val ipDetailsJson = SharedPref.getString(this@LoginActivity, "IP_DETAILS")
                val ipDetailModel = Gson().fromJson(ipDetailsJson, IPModel::class.java)

                if (ipDetailModel != null) {
                    val countryCode = ipDetailModel.countryCode
                    // The match ignores case, so an IP country code of "in" still finds the row
                    // whose code2Digit is "IN". The first matching row is used.
                    val model = App.countryList.find {
                        it.code2Digit.equals(countryCode, ignoreCase = true)
                    }

                    model?.let {
                        binding.countryCodeView.tvCode.text = it.dialingCode
                        selectedCountryCode = it.dialingCode  // Set selectedCountryCode to the fetched value
                        selectedCountryCode2Digit = it.code2Digit  // Set selectedCountryCode to the fetched value
                        setPhoneNumberLength(it.maxMobileNumberLength, it.minMobileNumberLength)
                        Glide.with(this@LoginActivity)
                            .load(it.flagUrl)
                            .listener(object : RequestListener<Drawable> {
                                // Returning false from both callbacks lets Glide carry on with its
                                // normal failure and display handling. The listener only adds
                                // logging.
                                override fun onLoadFailed(
                                    e: GlideException?,
                                    model: Any?,
                                    target: Target<Drawable>?,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    Timber.e(e)
                                    return false
                                }

                                override fun onResourceReady(
                                    resource: Drawable?,
                                    model: Any?,
                                    target: Target<Drawable>?,
                                    dataSource: DataSource?,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    return false
                                }
                            })
                            .into(binding.countryCodeView.ivFlag)
                    }
                }
            } catch (e: Exception) {
                // Any failure in the DB read, JSON parse or lookup is only logged, and the default
                // country stays in place.
                Timber.e(e)
            }
        }
    }

    /**
     * Hides the country picker for non-live and Vitok builds. A tap opens the bottom sheet, whose
     * choice comes back through onBottomSheetDismissed.
     */
    private fun onClicks() {
        binding.countryCodeView.root.visibility =
            if (isNotLive || isVitok) GONE else VISIBLE
        binding.countryCodeView.root.setOnClickListener {
            openCountrySelectionBottomSheet()
        }
    }

    /**
     * Exceptions from show, such as a fragment commit after the state has been saved, are logged
     * instead of crashing the screen.
     */
    private fun openCountrySelectionBottomSheet() {
        try {
            val countryBottomSheet = CountrySelectionBottomSheet.newInstance()
            countryBottomSheet.setListener(this)
            countryBottomSheet.show(supportFragmentManager, "CountrySelectionBottomSheet")
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * With the initial flags, isNewUIApp is true, so the checkbox gets white instead of
     * colorPrimaryDark.
     */
    private fun manageCheckBoxColorTnC() {
        val termsCheckboxTintColor = if (!isNewUIApp && !loginBgImageUsed) {
            ContextCompat.getColor(this, R.color.colorPrimaryDark)
        } else ContextCompat.getColor(this, R.color.white)

        binding.termsCheckbox.buttonTintList = ColorStateList.valueOf(termsCheckboxTintColor)
    }

    /**
     * Subscribes to the RxBus stream and reacts only to LoginCodeReceivedEvent. A login starts
     * only when the event's requestId equals the current request's id and its gcmCode is
     * non-empty. Any earlier subscription is disposed first, so a repeated call cannot start two
     * logins for one event.
     */
    private fun loginCodeObservers() {
        val deviceId = Helper.getDeviceId(this@LoginActivity)
        if (disposable != null) {
            disposable?.dispose()
        }
        // Events are delivered on the main thread. This is required both for touching views and
        // for LiveData.observe, which may only be called there.
        disposable = rxBus.toObservable()
            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                { event: Any ->
                    if (event is LoginCodeReceivedEvent) {
                        if (requestId.isNotEmpty()) {
                            Timber.e("requestId %s", requestId)
                            if (requestId == event.requestId && event.gcmCode.isNotEmpty()) {
                                // Storing the code lets a later tap on fast login retry
                                // initiateLoginWithDeviceIdv1 without requesting a new code.
                                gcmCode = event.gcmCode
                                initiateLoginWithDeviceIdv1(deviceId, requestId, event.gcmCode)
                                // Closes the progress dialog that sendGcmCode opened once the
                                // matching code has been handed on.
                                loginProgressDialog?.dismiss()
                            }
                        } else {
                            // The code event arrived before the sendGcmCode response set
                            // requestId. LiveData hands its latest value to a new observer, so if
                            // the id has already been posted, this check runs at once; otherwise
                            // it runs when the id is posted. The parameter requestId shadows the
                            // property. Once the pending request's own id is posted, the observer
                            // removes itself, as the event can match no later id.
                            Timber.e("requestId empty")
                            // Wait until the request id of the pending fast login arrives
                            requestIdLiveData.observe(this, object : Observer<String> {
                                override fun onChanged(requestId: String) {
                                    if (requestId.isNotEmpty()) {
                                        Timber.e("requestId %s", requestId)
                                        if (requestId == event.requestId && event.gcmCode.isNotEmpty()) {
                                            gcmCode = event.gcmCode
                                            initiateLoginWithDeviceIdv1(
                                                deviceId,
                                                requestId,
                                                event.gcmCode
                                            )
                                            loginProgressDialog?.dismiss()
                                        }
                                    }
                                    if (requestId == this@LoginActivity.requestId) {
                                        requestIdLiveData.removeObserver(this)
                                    }
                                }
                            })
                        }
                    }
                }, { throwable: Throwable -> Timber.e(throwable) }
            )
    }

    /**
     * Decides which login buttons appear, using stored flags. Vitok builds return after setting
     * the country picker and hint. Non-live builds return after showing only the number input.
     * Only the remaining path reads the Google, device and OTP flags.
     */
    private fun fetchLoginMethods() {
        // The filter is applied here, before internationalStreamerEnabled is read below, so this
        // call sees that flag's value from before this method ran.
        setPhoneNumberLengthFilter()
        firebaseOtp = SharedPref.getBoolean(this, "FIREBASE_OTP")
        isWhatsAppLogin = SharedPref.getBoolean(this, "WHATS_APP_OTP")
        internationalStreamerEnabled = SharedPref.getBoolean(this, "INTERNATIONAL_STREAMERS_ENABLED") && isVitok

        // Vitok returns here, so requestPhoneNumberHint below is not reached for Vitok.
        if (isVitok) {
            binding.countryCodeView.root.visibility = if (internationalStreamerEnabled) View.VISIBLE else View.GONE
            showHint()
            return
        } else if (isNotLive) {
            binding.countryCodeView.root.visibility = View.GONE
            binding.inputParent.visibility = View.VISIBLE
            binding.fastLoginBtn.visibility = View.GONE
            binding.trueCallerLoginBtn.visibility = View.GONE
            binding.lineView.visibility = View.GONE
            return
        }

        isGoogleLogin = SharedPref.getBoolean(this, "GOOGLE_LOGIN") && !isVitok
        isDeviceLogin = SharedPref.getBoolean(this, "DEVICE_LOGIN") && !isVitok
        isOTPLogin = SharedPref.getBoolean(this, "OTP_LOGIN") && !isVitok

        // The three-part condition means ccpPhone shows only with Firebase OTP enabled on a live,
        // non-Vitok build.
        binding.ccpPhone.visibility = if (firebaseOtp && !isVitok && !isNotLive) View.VISIBLE else View.GONE

        showHint()

        // Example: OTP on and WhatsApp off shows the row with only the SMS button. With both on,
        // both buttons show and the row's visibility is left as the layout sets it.
        if (isOTPLogin || isWhatsAppLogin) {
            when {
                isOTPLogin && isWhatsAppLogin -> {
                    binding.loginBtn.visibility = View.VISIBLE
                    binding.loginBtnWhatsapp.visibility = View.VISIBLE
                }

                isOTPLogin -> {
                    binding.userLoginButtons.visibility = View.VISIBLE
                    binding.loginBtn.visibility = View.VISIBLE
                    binding.loginBtnWhatsapp.visibility = View.GONE
                }

                isWhatsAppLogin -> {
                    binding.userLoginButtons.visibility = View.VISIBLE
                    binding.loginBtn.visibility = View.GONE
                    binding.loginBtnWhatsapp.visibility = View.VISIBLE
                }

                else -> {
                    binding.userLoginButtons.visibility = View.GONE
                }
            }
        } else {
            binding.lineView.visibility = View.GONE
            binding.inputParent.visibility = View.GONE
            binding.userLoginButtons.visibility = View.GONE
        }

        binding.googleLoginBtn.visibility =
            if (isGoogleLogin) View.VISIBLE else View.GONE

        // Each alternative button hides when its method is off. The divider goes only when none of
        // the three alternatives remains.
        if (!isDeviceLogin) binding.fastLoginBtn.visibility = View.GONE
        if (!isTrueCallerLogin) binding.trueCallerLoginBtn.visibility = View.GONE
        if (!isGoogleLogin && !isDeviceLogin && !isTrueCallerLogin) {
            binding.lineView.visibility = View.GONE
        }

        // Kotlin binds && tighter than ||, so this reads as isVitok || ((isWhatsAppLogin ||
        // isOTPLogin) && !isNotLive). The hint is requested only where a phone number will be
        // typed.
        if (isVitok || (isWhatsAppLogin || isOTPLogin) && !isNotLive) {
            requestPhoneNumberHint()
        }

    }

    /**
     * Shows the generic "phone number" hint unless the build is Vitok and both Firebase OTP and
     * international streamers are off, in which case mobile_hint is used.
     */
    private fun showHint() {
        if (firebaseOtp || internationalStreamerEnabled || !isVitok) {
            binding.phoneHint.hint = getString(R.string.phone_number)
        } else {
            binding.phoneHint.hint = getString(R.string.mobile_hint)
        }
    }

    /**
     * Switches between the user layout (non-live) and the streamer/agent layout (Vitok). The terms
     * checkbox is hidden for Vitok, and the streamer and agent handlers do not check it.
     */
    private fun manageLoginFlow() {
        if (isNotLive) {
            binding.userLoginButtons.visibility = View.VISIBLE
            binding.vitokLoginParent.visibility = View.GONE
        } else if (isVitok) {
            binding.userLoginButtons.visibility = View.GONE
            binding.vitokLoginParent.visibility = View.VISIBLE
            binding.loginParent.visibility = View.GONE
            binding.termsCheckbox.visibility = View.GONE// Hide checkbox layout for Vitok
        }
    }

    /**
     * Sets up Truecaller first. Then it shows the main login block for every non-Vitok build, and
     * returns without changing it for Vitok.
     */
    private fun loginFlow() {
        loginWithTrueCaller()
        if (isVitok) return
        binding.loginParent.visibility = VISIBLE
    }

    /**
     * Does nothing unless both isTrueCallerLogin and isNotLive are true. Otherwise it initialises
     * the SDK with the callback below and shows the Truecaller button only if the SDK reports
     * itself usable.
     */
    private fun loginWithTrueCaller() {
        if (!(isTrueCallerLogin && isNotLive)) return

        val truecallerCallback = object : ITrueCallback {
            // The profile's signature algorithm, payload and signature are copied into a
            // LoginModel, along with the FCM token and attribution data. The server checks them in
            // initiateLoginFlow.
            override fun onSuccessProfileShared(trueProfile: TrueProfile) {
                val model = LoginModel()
                val refererRequest =
                    RefererRequest.getAttributionModelFromJson(this@LoginActivity)
                val gcmId = FirebaseNotificationService.getToken(this@LoginActivity)
                model.algorithm = trueProfile.signatureAlgorithm
                model.payload = trueProfile.payload
                model.signature = trueProfile.signature
                model.gcmId = gcmId
                model.refererRequest = refererRequest
                initiateLoginFlow(model)
            }

            override fun onFailureProfileShared(trueError: TrueError) {
                Timber.e("onFailureProfileShared " + trueError.errorType)
                toast(getString(R.string.toast_verify_error))
            }

            // Only logged. No alternative verification is started from this screen.
            override fun onVerificationRequired(trueError: TrueError?) {
                Timber.e("onVerificationRequired " + trueError?.errorType)
            }
        }

        val trueCallerBuilder = TruecallerSdkScope.Builder(this, truecallerCallback)
            .consentMode(128)
            .buttonColor(Color.RED)
            .buttonTextColor(Color.WHITE)
            .loginTextPrefix(0)
            .loginTextSuffix(0)
            .ctaTextPrefix(0)
            .buttonShapeOptions(1024)
            .privacyPolicyUrl(SharedPref.getString(this, "PRIVACY_POLICY") ?: "")
            .termsOfServiceUrl(
                SharedPref.getString(this, "TERMS_AND_CONDITIONS") ?: ""
            )
            .footerType(64)
            .consentTitleOption(0)
            .sdkOptions(16)

        // Must run before any TruecallerSDK.getInstance call in the click handler or in
        // onActivityResult. onDestroy clears the SDK again.
        TruecallerSDK.init(trueCallerBuilder.build())

        binding.trueCallerLoginBtn.visibility =
            if (TruecallerSDK.getInstance().isUsable) View.VISIBLE else View.GONE
    }

    /**
     * Wires up every login control. The SMS, WhatsApp, fast-login, Truecaller and Google handlers
     * check the terms checkbox first. Streamer, agent and agent-creation taps do not.
     */
    private fun loginInfo() {
        binding.loginBtn.setOnClickListener(object : OnDelayClickListener() {
            override fun onSingleClick(v: View) {
                if (!binding.termsCheckbox.isChecked) {
                    toast("Please accept terms and conditions.")
                    return
                }

                // Non-live mode hands the rest of the checks to startNonLiveFlow. Other builds
                // check only that a number was entered.
                if (isConnected) {
                    if (isNotLive) {
                        startNonLiveFlow()
                        return
                    }
                    // requireNonNull throws if the field's Editable is null. An empty but non-null
                    // entry goes through the isEmpty check below.
                    val customerId = Objects.requireNonNull(binding.customerId.text).toString()

                    if (TextUtils.isEmpty(customerId)) {
                        Toast.makeText(
                            this@LoginActivity,
                            getString(R.string.toast_number_required),
                            Toast.LENGTH_SHORT
                        ).show()
                        return
                    }

                    Helper.hideSoftKeyboard(this@LoginActivity)

                    // The 300 ms delay lets the keyboard finish hiding before navigation. myLooper
                    // is the main looper here, because click handlers run on the UI thread.
                    Handler(Looper.myLooper()!!).postDelayed({
                        // isOTPLogin is read again when the delay ends. If it is false, a toast is
                        // shown instead of opening verification.
                        if (isOTPLogin) {
                            goToLoginScreenForUser(customerId, Constants.SMS_TYPE.SMS, true)
                        } else {
                            toast("Phone number login is not working")
                        }
                    }, 300)
                } else {
                    binding.root.let {
                        Toast.makeText(
                            this@LoginActivity,
                            getString(R.string.not_connected),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        })

        // Mirrors the SMS handler, but sends the WHATSAPP medium and is gated by isWhatsAppLogin.
        binding.loginBtnWhatsapp.setOnClickListener(object : OnDelayClickListener() {
            override fun onSingleClick(v: View) {
                if (!binding.termsCheckbox.isChecked) {
                    toast("Please accept terms and conditions.")
                    return
                }

                if (isConnected) {
                    if (isNotLive) {
                        startNonLiveFlow()
                        return
                    }
                    val customerId = Objects.requireNonNull(binding.customerId.text).toString()
                    if (TextUtils.isEmpty(customerId)) {
                        Toast.makeText(
                            this@LoginActivity,
                            getString(R.string.toast_number_required),
                            Toast.LENGTH_SHORT
                        ).show()
                        return
                    }
                    Helper.hideSoftKeyboard(this@LoginActivity)

                    Handler(Looper.myLooper()!!).postDelayed({
                        if (isWhatsAppLogin) {
                            goToLoginScreenForUser(customerId, Constants.SMS_TYPE.WHATSAPP, true)
                        } else {
                            toast("whatsapp login is not working")
                        }
                    }, 300)
                } else {
                    binding.root.let {
                        Toast.makeText(
                            this@LoginActivity,
                            getString(R.string.not_connected),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        })

        binding.fastLoginBtn.setOnClickListener(object : OnDelayClickListener() {
            override fun onSingleClick(v: View) {
                if (!binding.termsCheckbox.isChecked) {
                    toast("Please accept terms and conditions.")
                    return
                }
                initiateFastLogin()
            }
        })

        // getUserProfile's result comes back through onActivityResult, which forwards it to the
        // SDK. The SDK then calls the callback set up in loginWithTrueCaller. A thrown exception
        // with no message shows an empty toast.
        binding.trueCallerLoginBtn.setOnClickListener(object : OnDelayClickListener() {
            override fun onSingleClick(v: View) {
                if (!binding.termsCheckbox.isChecked) {
                    toast("Please accept terms and conditions.")
                    return
                }
                if (TruecallerSDK.getInstance().isUsable) {
                    try {
                        TruecallerSDK.getInstance().getUserProfile(this@LoginActivity)
                    } catch (e: Exception) {
                        toast(e.message ?: "")
                    }
                }
            }
        })

        // The ID token is requested for the default_web_client_id audience. The result launcher
        // sends that token as the login payload.
        val googleSignInOptions = GoogleSignInOptions
            .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .requestProfile()
            .requestIdToken(getString(R.string.default_web_client_id))
            .build()

        // Assigned before any tap can happen. gsoLauncher's intent and signOutGsc both read this
        // client.
        gsc = GoogleSignIn.getClient(this, googleSignInOptions)

        binding.googleLoginBtn.setOnClickListener {
            if (!binding.termsCheckbox.isChecked) {
                toast("Please accept terms and conditions.")
                return@setOnClickListener
            }
            try {
                // The button is disabled and the spinner shown before launching, so repeated taps
                // cannot start parallel sign-ins. Only the catch paths and the server callbacks
                // undo this.
                binding.googleLoginBtn.isEnabled = false
                binding.googleLoginProgress.visibility = VISIBLE

                val signInIntent = gsc?.signInIntent
                gsoLauncher.launch(signInIntent)
            } catch (e: Exception) {
                binding.googleLoginBtn.isEnabled = true
                binding.googleLoginProgress.visibility = GONE
                Timber.e(e)
                toast(getString(R.string.error_unknown))
            }
        }
        // Streamer and agent logins share vitokLogin. The role string is passed on unchanged as
        // the loginAs extra.
        binding.streamerLoginBtn.setOnClickListener(object : OnDelayClickListener() {
            override fun onSingleClick(v: View) {
                vitokLogin("STREAMER")
            }
        })
        binding.agentLoginBtn.setOnClickListener(object : OnDelayClickListener() {
            override fun onSingleClick(v: View) {
                vitokLogin("AGENT")
            }
        })

        // Passes the raw typed number and the dialing code without "+", for example "+91" becomes
        // "91", to AgentRegistrationActivity.
        binding.createAgentBtn.setOnClickListener {
            val phone = binding.customerId.text.toString()
            Intent(this,AgentRegistrationActivity::class.java).apply {
                putExtra("number", phone)
                putExtra("countryCode", selectedCountryCode.replace("+", ""))
                startActivity(this)
            }
        }
    }

    var gsc: GoogleSignInClient? = null

    /**
     * getResult throws ApiException when Google sign-in failed. On success, the account is read
     * back and its ID token (or "" when absent) is sent to the server with the FCM token and
     * attribution data.
     */
    private var gsoLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val task =
                GoogleSignIn.getSignedInAccountFromIntent(result.data)
            try {
                task.getResult(ApiException::class.java)

                val account =
                    GoogleSignIn.getLastSignedInAccount(this) // use this to get token and also get ID and Email

                val referrerRequest =
                    RefererRequest.getAttributionModelFromJson(this)

                if (account != null) {
                    Timber.e("account " + account.email)
                    Timber.e("account " + account.id)

                    val model = LoginModel()
                    val gcmId = FirebaseNotificationService.getToken(this)
                    model.payload = account.idToken ?: ""
                    model.gcmId = gcmId
                    model.refererRequest = referrerRequest

                    initiateLoginWithGoogleFlow(model)
                }
            } catch (e: ApiException) {
                binding.googleLoginBtn.isEnabled = true
                binding.googleLoginProgress.visibility = GONE
                Timber.e(e)
                // A user cancel restores the button silently. Other status codes show
                // CommonStatusCodes' text for the code.
                if (e.statusCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                    // No need to show a toast in this case
                } else {
                    // Show a toast with the localized status code string for other errors
                    Toast.makeText(
                        applicationContext,
                        CommonStatusCodes.getStatusCodeString(e.statusCode),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } catch (e: Exception) {
                binding.googleLoginBtn.isEnabled = true
                binding.googleLoginProgress.visibility = GONE
            }
        }

    /**
     * Used only by the non-live path, where isNew is false. Fast login starts only when the
     * verification screen returns exactly result code 22012024, and every other result is ignored.
     */
    private var loginOtpLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == 22012024) {
                initiateFastLogin()
            }
        }

    /**
     * Shows progress and blocks the button. If requestId or gcmCode is missing, it starts over
     * with sendGcmCode. Otherwise it retries validation with the stored pair.
     */
    private fun initiateFastLogin() {
        binding.fastLoginProgress.visibility = VISIBLE
        binding.fastLoginBtn.isClickable = false
        if (gcmCode.isEmpty() || requestId.isEmpty()) {
            sendGcmCode()
            return
        }
        initiateLoginWithDeviceIdv1(Helper.getDeviceId(this), requestId, gcmCode)
    }

    /**
     * Rejects, in order: an empty entry, anything Helper.isValidPhoneNumber refuses, and anything
     * longer than 10 characters. For example, an 11-digit entry passes the first two checks and
     * fails the third.
     */
    private fun startNonLiveFlow() {
        val customerId = Objects.requireNonNull(binding.customerId.text).toString()
        if (TextUtils.isEmpty(customerId)) {
            Toast.makeText(
                this@LoginActivity,
                getString(R.string.toast_number_required),
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        if (!Helper.isValidPhoneNumber(customerId)) {
            Toast.makeText(
                this@LoginActivity,
                getString(R.string.toast_invalid_number),
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        if (customerId.length > 10) {
            Toast.makeText(
                this@LoginActivity,
                getString(R.string.toast_invalid_number),
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        Helper.hideSoftKeyboard(this@LoginActivity)

        Handler(Looper.myLooper()!!).postDelayed({
            try {
                goToLoginScreenForUser(customerId, Constants.SMS_TYPE.SMS, false)
            } catch (exception: Exception) {
                Timber.e(exception)
            }
        }, 300)
    }

    /**
     * Passes the mobile number, role USER, the medium's enum name and the dialing code without "+"
     * as extras. isNew picks a plain start, or loginOtpLauncher so the returned result can start
     * fast login.
     */
    private fun goToLoginScreenForUser(number: String, medium: Constants.SMS_TYPE, isNew: Boolean) {
        if (medium == Constants.SMS_TYPE.WHATSAPP) {
            toast("Otp sent on whatsApp.")
        }
        val bundle = Bundle()

        bundle.putString("mobile", number)
        bundle.putString("loginAs", "USER")
        bundle.putString("medium", medium.name)
        bundle.putString("countryCode",selectedCountryCode.replace("+", ""))
        val intent = Intent(this@LoginActivity, PhoneVerificationActivity::class.java)
        intent.putExtras(bundle)
        if (isNew) {
            startActivity(intent)
        } else {
            try {
                loginOtpLauncher.launch(intent)
            } catch (exception: Exception) {
                Timber.e(exception)
            }
        }
    }

    /**
     * After the keyboard delay, it shows an OtpConfirmationSheet whose callback passes the chosen
     * medium to goToLoginScreenForStreamer. WhatsApp is offered according to isWhatsAppLogin.
     */
    private fun vitokLogin(loginAs: String) {
        if (this@LoginActivity.isConnected) {
            val number = Objects.requireNonNull(binding.customerId.text).toString()
            if (TextUtils.isEmpty(number)) {
                Toast.makeText(
                    this@LoginActivity, getString(R.string.toast_number_required),
                    Toast.LENGTH_SHORT
                ).show()
                return
            }
            Helper.hideSoftKeyboard(this)

            Handler(Looper.myLooper()!!).postDelayed({
                try {
                    val confirmationSheet =
                        OtpConfirmationSheet(isWhatsAppLogin) { medium ->
                            goToLoginScreenForStreamer(number, loginAs, medium)
                        }
                    confirmationSheet.isCancelable = true
                    if (confirmationSheet.isAdded || confirmationSheet.isVisible) {
                        return@postDelayed
                    }
                    confirmationSheet.show(supportFragmentManager, "OtpConfirmationSheet")
                } catch (exception: Exception) {
                    Timber.e(exception)
                }
            }, 300)
        } else {
            Toast.makeText(
                this@LoginActivity, getString(R.string.not_connected),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Builds the same extras as goToLoginScreenForUser, but the role is the passed STREAMER or
     * AGENT, and it always uses a plain start.
     */
    internal fun goToLoginScreenForStreamer(number: String, loginAs: String, medium: Constants.SMS_TYPE) {
        val bundle = Bundle()
        bundle.putString("mobile", number)
        bundle.putString("loginAs", loginAs)
        bundle.putString("medium", medium.name)
        bundle.putString("countryCode",selectedCountryCode.replace("+", ""))
        val intent = Intent(this@LoginActivity, PhoneVerificationActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * Only request code 100 is forwarded to the Truecaller SDK, which turns it into the
     * ITrueCallback calls.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100) {
            TruecallerSDK.getInstance()
                .onActivityResultObtained(this, requestCode, resultCode, data)
        }
    }

    /**
     * Sends the Truecaller payload for server checking. A success with a body goes to
     * loginResponse, and exceptions there are swallowed. A 403 signs out back to this screen.
     * Other codes toast the parsed reason, and transport failures show the no-network toast.
     */
    private fun initiateLoginFlow(model: LoginModel) {
        val call = apiService.validateWithTrueCaller(model)
        call.enqueue(object : Callback<LoginResponse> {
            override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                Timber.d("onResponse: %s", response.raw())
                if (response.isSuccessful) {
                    if (response.body() != null) {
                        try {
                            loginResponse(response)
                        } catch (ignored: Exception) {
                        }
                    }
                } else if (response.code() == 403) {
                    Helper.signOut(
                        this@LoginActivity,
                        LoginActivity::class.java
                    )
                } else {
                    val modelError = ErrorHandler.parseError(response)
                    Toast.makeText(
                        this@LoginActivity,
                        getString(
                            R.string.toast_error_message
                        )
                                + ": " + modelError.reason,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                Helper.noNetworkToast(this@LoginActivity, t)
            }
        })
    }

    /**
     * Shows progress while the server checks the Google token. After any HTTP response, success or
     * not, it signs the Google client out and restores the button. Response codes are handled as
     * in initiateLoginFlow.
     */
    private fun initiateLoginWithGoogleFlow(model: LoginModel) {
        binding.googleLoginProgress.visibility = VISIBLE
        binding.googleLoginBtn.isEnabled = false
        model.refererRequest =
            RefererRequest.getAttributionModelFromJson(this)

        Timber.e("GoogleLoginModel $model")
        val call = apiService.validateWithGoogle(model)
        call.enqueue(object : Callback<LoginResponse> {
            override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                Timber.e("onResponse: %s", response.raw())
                signOutGsc()
                binding.googleLoginProgress.visibility = GONE
                binding.googleLoginBtn.isEnabled = true
                if (response.isSuccessful) {
                    if (response.body() != null) {
                        try {
                            loginResponse(response)
                        } catch (ignored: Exception) {
                        }
                    }
                } else if (response.code() == 403) {
                    Helper.signOut(
                        this@LoginActivity,
                        LoginActivity::class.java
                    )
                } else {
                    val modelError = ErrorHandler.parseError(response)
                    Toast.makeText(
                        this@LoginActivity,
                        getString(
                            R.string.toast_error_message
                        )
                                + ": " + modelError.reason,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                binding.googleLoginProgress.visibility = GONE
                binding.googleLoginBtn.isEnabled = true
                Helper.noNetworkToast(this@LoginActivity, t)
            }
        })
    }

    /**
     * The sign-out result is only logged. A null client skips it.
     */
    private fun signOutGsc() {
        if (gsc != null) {
            gsc!!.signOut()?.addOnCompleteListener {
                Timber.e("Sign out successfully")
            }
        }
    }

    /**
     * Device-id login with empty code and requestId fields. A success goes to loginResponse with
     * isDeviceLogin set, which skips the onboarding route.
     */
    private fun initiateLoginWithDeviceId(deviceId: String) {
        val gcmId = FirebaseNotificationService.getToken(this)
        val refererRequest = RefererRequest.getAttributionModelFromJson(this)
        val model = LoginDeviceIdModel(deviceId, gcmId, "","",refererRequest)
        Timber.e("deviceIdModel $model")
        val call = apiService.validateWithDeviceId(model)
        call.enqueue(object : Callback<LoginResponse> {
            override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                Timber.d("onResponse: %s", response.raw())
                if (response.isSuccessful) {
                    if (response.body() != null) {
                        try {
                            loginResponse(response, true)
                        } catch (ignored: Exception) {
                        }
                    }
                } else if (response.code() == 403) {
                    Helper.signOut(
                        this@LoginActivity,
                        LoginActivity::class.java
                    )
                } else {
                    val modelError = ErrorHandler.parseError(response)
                    Toast.makeText(
                        this@LoginActivity,
                        getString(
                            R.string.toast_error_message
                        )
                                + ": " + modelError.reason,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                Helper.noNetworkToast(this@LoginActivity, t)
            }
        })
    }

    /**
     * Clearing requestId first makes any code event that arrives during this request wait on
     * requestIdLiveData. The request is then sent with the FCM token, fetching it first when the
     * stored one is empty.
     */
    private fun sendGcmCode() {
        requestId = ""
        loginProgressDialog = LoginProgressDialog(this)
        lifecycleScope.launch {
            loginProgressDialog?.showProgressFastLogin()
        }
        var token = FirebaseNotificationService.getToken(this@LoginActivity)
        if (token.isEmpty()) {
            FirebaseNotificationService.fetchFCMToken(this@LoginActivity)
            token = FirebaseNotificationService.getToken(this@LoginActivity)
        }
        val call =
            RetrofitInstance.getLoginService(this@LoginActivity).sendGcmCode(token)
        call.enqueue(object : Callback<OtpModelV1> {
            override fun onResponse(call: Call<OtpModelV1>, response: Response<OtpModelV1>) {
                Timber.e("onResponse: %s", response.raw())
                if (response.isSuccessful) {
                    if (response.body() != null) {
                        val loginModel = response.body()!!
                        requestId = loginModel.requestId
                        Timber.e("LOGIN_CODE: b  requestId = $requestId")
                        Timber.i("onResponse: %s", requestId)
                        // Setting the value synchronously wakes any observer left waiting by
                        // loginCodeObservers. That observer then compares this id with its event's
                        // id.
                        requestIdLiveData.value = requestId
                        binding.fastLoginProgress.visibility = GONE
                        binding.fastLoginBtn.isClickable = true
                    }
                } else {
                    // A rejected request clears both fast-login values, so the next attempt starts
                    // fresh. It then toasts the reason and closes the login screen.
                    try {
                        requestId = ""
                        gcmCode = ""
                        binding.fastLoginProgress.visibility = VISIBLE
                        binding.fastLoginBtn.isClickable = true
                        val modelError = ErrorHandler.parseError(response)
                        Toast.makeText(
                            this@LoginActivity,
                            getString(
                                R.string.toast_error_message
                            ) + ": " + modelError.reason,
                            Toast.LENGTH_SHORT
                        ).show()
                        finish()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            // A network failure restores the button and closes the dialog. requestId stays empty
            // until the next attempt.
            override fun onFailure(call: Call<OtpModelV1>, t: Throwable) {
                binding.fastLoginProgress.visibility = GONE
                binding.fastLoginBtn.isClickable = true
                loginProgressDialog?.dismiss()
                Helper.noNetworkToast(this@LoginActivity, t)
            }
        })
    }

    /**
     * Sends the device id, FCM token, received code, requestId and attribution data. A success
     * hides both spinners and calls loginResponse with isDeviceLogin set. An HTTP error re-enables
     * fast login, and a 403 signs out.
     */
    internal fun initiateLoginWithDeviceIdv1(deviceId: String, requestId: String, gcmCode: String) {
        val gcmId = FirebaseNotificationService.getToken(this)
        val refererRequest = RefererRequest.getAttributionModelFromJson(this)
        val model = LoginDeviceIdModel(deviceId, gcmId, gcmCode, requestId,refererRequest)
        Timber.e("deviceIdModel $model")
        Timber.e("LOGIN_CODE: c  requestId = $requestId refererRequest = $refererRequest")
        val call = apiService.validateWithDeviceIdv1(model)
        call.enqueue(object : Callback<LoginResponse> {
            override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                Timber.d("onResponse: %s", response.raw())
                if (response.isSuccessful) {
                    binding.loginProgress.visibility = GONE
                    if (response.body() != null) {
                        binding.fastLoginProgress.visibility = GONE
                        try {
                            loginResponse(response, true)
                        } catch (ignored: Exception) {
                        }
                    }
                } else {
                    binding.fastLoginProgress.visibility = GONE
                    binding.fastLoginBtn.isClickable = true
                    if (response.code() == 403) {
                        Helper.signOut(
                            this@LoginActivity,
                            LoginActivity::class.java
                        )
                    } else {
                        val modelError = ErrorHandler.parseError(response)
                        Toast.makeText(
                            this@LoginActivity,
                            getString(
                                R.string.toast_error_message
                            )
                                    + ": " + modelError.reason,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }

            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                binding.fastLoginProgress.visibility = GONE
                binding.fastLoginBtn.isClickable = true
                Helper.noNetworkToast(this@LoginActivity, t)
            }
        })
    }

    /**
     * Saves the session: ACCOUNT_ID, AUTH_TOKEN, USER_ROLE ("STREAMER" when the response's
     * streamer flag is set, else "USER"), the full response JSON, and whether profile details
     * exist. It then routes the user. Example: a Vitok Google login with an empty profile goes to
     * onboarding, while the same response from device login goes to the splash screen.
     */
    private fun loginResponse(response: Response<LoginResponse>, isDeviceLogin: Boolean = false) {
        if (response.isSuccessful) {
            val loginResponse = response.body()
            if (loginResponse != null) {
                SharedPref.setString(
                    this,
                    "ACCOUNT_ID",
                    loginResponse.id.toString()
                )
                SharedPref.setString(this, "AUTH_TOKEN", loginResponse.authToken)
                SharedPref.setString(
                    this,
                    "USER_ROLE",
                    if (loginResponse.streamer) "STREAMER" else "USER"
                )
                SharedPref.setString(
                    this,
                    "LOGIN_RESPONSE",
                    Gson().toJson(loginResponse)
                )
                SharedPref.setBoolean(
                    this,
                    "USER_DETAILS_AVAILABLE",
                    !loginResponse.isEmpty
                )

                // The analytics event and the two Adjust key writes happen only for new users on
                // non-Vitok builds.
                if (!isVitok && loginResponse.newUser) {
                    AnalyticsHelper.sendEvent(
                        "new_user", this, true
                    )
                    SharedPref.setString(applicationContext, "ADJUST_ADVERTISEMENT_ID", "")
                    SharedPref.setString(applicationContext, "ADJUST_ADID", "")
                }
                // Sets the TikTok identity on every successful login, new or returning.
                TiktokAnalyticsHelper.setTikTokIdentity(loginResponse.id.toString(), null)

                // The 100 ms post runs onboarding on the next main-loop pass. This path does not
                // finish this activity itself and relies on the CLEAR_TASK flag.
                if (loginResponse.isEmpty && !isDeviceLogin && isVitok) {
                    Handler(Looper.getMainLooper()).postDelayed({
                        goToInputUserInfoActivity()
                    }, 100)
                } else {
                    goToSplashScreen()
                }

                Toast.makeText(
                    this,
                    getString(R.string.toast_login_success),
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else {
            // A non-success response toasts the parsed reason, and parse errors are only printed.
            try {
                val modelError = ErrorHandler.parseError(response)
                Toast.makeText(
                    this,
                    getString(R.string.toast_error_message) + ": " + modelError.reason,
                    Toast.LENGTH_SHORT
                ).show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot return to the login screen.
     */
    private fun goToHomeActivity() {
        val intent = Intent(this@LoginActivity, HomeActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
    }

    private fun goToStreamerHomeActivity() {
        val intent = Intent(this@LoginActivity, StreamerHomeActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    /**
     * Marks SHOW_BONUS true and APP_ACCESS false before clearing the task and opening
     * OnboardActivity.
     */
    private fun goToInputUserInfoActivity() {
        SharedPref.setBoolean(this@LoginActivity, "SHOW_BONUS", true)
        SharedPref.setBoolean(this@LoginActivity, "APP_ACCESS", false)
        val intent = Intent(this@LoginActivity, OnboardActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
    }

    /**
     * Writes the same two flags as goToInputUserInfoActivity, but opens UserRegistrationActivity.
     */
    private fun goRegistrationActivity() {
        SharedPref.setBoolean(this@LoginActivity, "SHOW_BONUS", true)
        SharedPref.setBoolean(this@LoginActivity, "APP_ACCESS", false)
        val intent = Intent(this@LoginActivity, UserRegistrationActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
    }

    /**
     * Clears the task, fades in the splash screen and also finishes this activity explicitly.
     */
    private fun goToSplashScreen() {
        val intent = Intent(this@LoginActivity, SplashActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        finish()
    }

    /**
     * With the initial flags, isNewUIApp is true, so this shows the app name and footer and turns
     * the login button white with black text and icon.
     */
    private fun showNewAppUI() {
        if (!isNewUIApp) return

        binding.appNameTv.visibility = VISIBLE
        binding.newAppFooterView.root.visibility = VISIBLE

        binding.loginBtnLl.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        binding.line1.setBackgroundColor(ContextCompat.getColor(this, R.color.white_60))
        binding.line2.setBackgroundColor(ContextCompat.getColor(this, R.color.white_60))
        binding.loginBtnText.setTextColor(ContextCompat.getColor(this, R.color.black))
        ImageViewCompat.setImageTintList(
            binding.loginBtnImg,
            ContextCompat.getColorStateList(this, R.color.black)
        )

        binding.orTv.setTextColor(ContextCompat.getColor(this, R.color.white))
    }

    /**
     * Clearing the shared country list forces the next login screen to reload it from the
     * database. Disposing the RxBus subscription stops late code events from starting a login on a
     * destroyed screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        App.countryList.clear()
        loginProgressDialog?.dismiss()
        disposable?.dispose()
        TruecallerSDK.clear()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    /**
     * Supplies the ActivityLoginBinding that the rest of the class reaches through binding.
     */
    override fun inflateLayout(layoutInflater: LayoutInflater): ActivityLoginBinding {
        return ActivityLoginBinding.inflate(layoutInflater)
    }

    /**
     * Applies the country chosen in the bottom sheet to the display, the dialing code, the region
     * and the flag. The lengths are updated before the filter is rebuilt, so the new filter
     * already uses the country's maximum.
     */
    override fun onBottomSheetDismissed(countryListModel: CountryModel) {
        binding.countryCodeView.tvCode.text = countryListModel.dialingCode
        selectedCountryCode = countryListModel.dialingCode
        selectedCountryCode2Digit = countryListModel.code2Digit
        setPhoneNumberLength(countryListModel.maxMobileNumberLength, countryListModel.minMobileNumberLength)
        Glide.with(this).load(countryListModel.flagUrl).into(binding.countryCodeView.ivFlag)
        setPhoneNumberLengthFilter()
    }

    /**
     * Example: a live non-Vitok build with a country maximum of 12 gets a 12-character limit.
     * Non-live builds, and Vitok without international streamers, are capped at 10 whatever the
     * country.
     */
    private fun setPhoneNumberLengthFilter() {
        val maxLength =
            if ((isVitok && !internationalStreamerEnabled) || (!isVitok && isNotLive)) 10 else maxMobileNumberLength

        binding.customerId.filters = arrayOf(
            InputFilter.LengthFilter(maxLength)
        )
    }

    /**
     * Region IN is fixed at 10 and 10. Otherwise the maximum must fall in 4..17 or becomes 17, and
     * the minimum must fall in 4..max or becomes 4. Example: max 20 and min 5 give 17 and 5. Max 8
     * and min 9 give 8 and 4. Null and null give 17 and 4.
     */
    private fun setPhoneNumberLength(maxPhoneLength: Int?, minPhoneLength: Int?) {
        // Check if the selected country code is IN (country code +91)
        if (selectedCountryCode2Digit == "IN") {
            maxMobileNumberLength = 10
            minMobileNumberLength = 10
        } else {
            maxMobileNumberLength =
                if (maxPhoneLength != null && maxPhoneLength in 4..17) maxPhoneLength else 17
            minMobileNumberLength =
                if (minPhoneLength != null && minPhoneLength in 4..maxMobileNumberLength) minPhoneLength else 4
        }
        Timber.d("MOBILE_NUMBER_LENGTH:  max: $maxMobileNumberLength,  min: $minMobileNumberLength")
    }
}
