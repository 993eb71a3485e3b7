/*
 * Holds a nullable name paired with a nullable integer value.
 */
package co.classplus.app.data.model.base

class TaxGstModel {
    var name: String? = null
    var value: Int? = null
}
