// Stand-in for the TikTok Business SDK's event (see com.tiktok.TikTokBusinessSdk).
package com.tiktok.appevents.base

open class TTBaseEvent(val eventName: String, val properties: Map<String, Any?>) {
    override fun toString() = "$eventName $properties"

    class Builder(private val eventName: String) {
        fun build() = TTBaseEvent(eventName, emptyMap())
    }

    companion object {
        fun newBuilder(eventName: String) = Builder(eventName)
    }
}
