// Stand-in for the TikTok Business SDK's constants (see com.tiktok.TikTokBusinessSdk).
package com.tiktok.appevents.contents

class TTContentsEventConstants {
    /**
     * Only INR, whereas the real SDK's Currency lists many currencies.
     */
    enum class Currency { INR }
}
