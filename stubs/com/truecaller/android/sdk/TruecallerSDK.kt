// Stand-in for the Truecaller SDK, which no registry here serves: only the members the app calls,
// each logging what it was given under the tag TruecallerSDK. There is no Truecaller app on this
// machine, so the SDK is never usable and a profile request fails.
package com.truecaller.android.sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log

interface ITrueCallback {
    fun onSuccessProfileShared(trueProfile: TrueProfile)
    fun onFailureProfileShared(trueError: TrueError)
    fun onVerificationRequired(trueError: TrueError?)
}

class TrueError(val errorType: Int)

class TrueProfile(val signatureAlgorithm: String, val payload: String, val signature: String)

class TruecallerSdkScope private constructor(val context: Context, val callback: ITrueCallback, val options: Map<String, Any>) {

    class Builder(private val context: Context, private val callback: ITrueCallback) {
        private val options = linkedMapOf<String, Any>()

        fun consentMode(value: Int) = apply { options["consentMode"] = value }
        fun buttonColor(value: Int) = apply { options["buttonColor"] = value }
        fun buttonTextColor(value: Int) = apply { options["buttonTextColor"] = value }
        fun loginTextPrefix(value: Int) = apply { options["loginTextPrefix"] = value }
        fun loginTextSuffix(value: Int) = apply { options["loginTextSuffix"] = value }
        fun ctaTextPrefix(value: Int) = apply { options["ctaTextPrefix"] = value }
        fun buttonShapeOptions(value: Int) = apply { options["buttonShapeOptions"] = value }
        fun privacyPolicyUrl(value: String) = apply { options["privacyPolicyUrl"] = value }
        fun termsOfServiceUrl(value: String) = apply { options["termsOfServiceUrl"] = value }
        fun footerType(value: Int) = apply { options["footerType"] = value }
        fun consentTitleOption(value: Int) = apply { options["consentTitleOption"] = value }
        fun sdkOptions(value: Int) = apply { options["sdkOptions"] = value }
        fun build() = TruecallerSdkScope(context, callback, options)
    }
}

class TruecallerSDK private constructor(private val scope: TruecallerSdkScope) {
    val isUsable: Boolean = false

    /**
     * This fails at once through the callback, before returning, where the real SDK opens
     * Truecaller's consent screen and answers later.
     */
    fun getUserProfile(activity: Activity) {
        Log.i(TAG, "getUserProfile from ${activity.javaClass.simpleName}: no Truecaller app")
        scope.callback.onFailureProfileShared(TrueError(ERROR_TYPE_NOT_USABLE))
    }

    /**
     * This always returns false and never calls the callback, so no activity result is treated as
     * a Truecaller one, unlike the real SDK.
     */
    fun onActivityResultObtained(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        Log.i(TAG, "onActivityResultObtained requestCode=$requestCode resultCode=$resultCode data=$data")
        return false
    }

    companion object {
        private const val TAG = "TruecallerSDK"
        private const val ERROR_TYPE_NOT_USABLE = 4
        private var instance: TruecallerSDK? = null

        fun init(scope: TruecallerSdkScope) {
            Log.i(TAG, "init ${scope.options}")
            instance = TruecallerSDK(scope)
        }

        fun getInstance(): TruecallerSDK = instance ?: throw IllegalStateException("TruecallerSDK.init was not called")

        fun clear() {
            Log.i(TAG, "clear")
            instance = null
        }
    }
}
