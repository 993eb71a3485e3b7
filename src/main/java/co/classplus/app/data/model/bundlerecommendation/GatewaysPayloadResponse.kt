/*
 * Wraps an optional list of gateways, each with a code and a name.
 */
package co.classplus.app.data.model.bundlerecommendation

class GatewaysPayloadResponse {
    var data: ArrayList<Gateway>? = null

    class Gateway {
        var code: String? = null
        var name: String? = null
    }
}
