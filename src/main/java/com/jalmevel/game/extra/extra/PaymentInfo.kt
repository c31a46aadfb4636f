package com.jalmevel.game.extra.extra

/**
 * heepay order data read from /pay.
 */
class PaymentInfo {
    var tokenID: String = ""
    var agentId: String = ""
    var billNo: String = ""
}
