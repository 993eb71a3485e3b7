/*
 * Holds a target screen name and one optional string parameter.
 */
package co.classplus.app.data.model.common.deeplink

class DeeplinkModel {
    var screen: String? = null
    var paramOne: String? = null
}
