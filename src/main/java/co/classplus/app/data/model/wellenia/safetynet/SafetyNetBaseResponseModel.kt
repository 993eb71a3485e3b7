/*
 * Wraps under data an apiKey and a nonce, both nullable strings.
 */
package co.classplus.app.data.model.wellenia.safetynet

class SafetyNetBaseResponseModel {
    var data: SafetyNetModel? = null

    class SafetyNetModel {
        var apiKey: String? = null
        var nonce: String? = null
    }
}
