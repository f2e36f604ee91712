// Stand-in for the TikTok Business SDK, which no registry here serves: only the members the app
// calls, each logging what it was given under the tag TikTokBusinessSdk. Nothing is sent anywhere.
package com.tiktok

import android.content.Context
import android.util.Log
import com.tiktok.appevents.base.TTBaseEvent

object TikTokBusinessSdk {
    private const val TAG = "TikTokBusinessSdk"

    class TTConfig(val context: Context) {
        internal var tiktokAppId: String? = null
        internal var applicationId: String? = null

        fun setTTAppId(id: String) = apply { tiktokAppId = id }

        fun setAppId(id: String) = apply { applicationId = id }
    }

    fun initializeSdk(config: TTConfig) {
        // Unlike the real SDK, no initialized state is kept, so later calls behave the same
        // whether or not this ran.
        Log.i(TAG, "initializeSdk appId=${config.applicationId} ttAppId=${config.tiktokAppId}")
    }

    fun startTrack() {
        Log.i(TAG, "startTrack")
    }

    fun identify(externalId: String?, externalUserName: String?, phoneNumber: String?, email: String?) {
        Log.i(TAG, "identify externalId=$externalId userName=$externalUserName phone=$phoneNumber email=$email")
    }

    fun logout() {
        Log.i(TAG, "logout")
    }

    fun trackTTEvent(event: TTBaseEvent) {
        Log.i(TAG, "trackTTEvent $event")
    }
}
