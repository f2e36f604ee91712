// Stand-in for the TikTok Business SDK's purchase event (see com.tiktok.TikTokBusinessSdk).
package com.tiktok.appevents.contents

import com.tiktok.appevents.base.TTBaseEvent

class TTPurchaseEvent(properties: Map<String, Any?>) : TTBaseEvent("Purchase", properties) {

    class Builder {
        private val properties = linkedMapOf<String, Any?>()

        fun setCurrency(currency: TTContentsEventConstants.Currency) = apply { properties["currency"] = currency }

        fun setValue(value: Double) = apply { properties["value"] = value }

        fun addProperty(key: String, value: Any?) = apply { properties[key] = value }

        fun build() = TTPurchaseEvent(properties)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}
