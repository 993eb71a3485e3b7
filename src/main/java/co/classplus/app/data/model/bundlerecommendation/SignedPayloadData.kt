/*
 * Holds an order id together with a payload string and its signature.
 */
package co.classplus.app.data.model.bundlerecommendation

class SignedPayloadData {
    var orderId: String? = null
    var payload: String? = null
    var signature: String? = null
}
