/*
 * Holds a nullable numeric id together with a display name.
 */
package co.classplus.app.data.model.base

class NameId {
    var id: Int? = null
    var name: String? = null
}
