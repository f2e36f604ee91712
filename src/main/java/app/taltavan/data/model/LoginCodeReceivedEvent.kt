package app.taltavan.data.model

/** A fast-login code that arrived by push, sent on the RxBus. */
data class LoginCodeReceivedEvent(val requestId: String, val gcmCode: String)
