/*
 * Holds an optional ordered list of tab names as strings.
 */
package co.classplus.app.data.model.batch.settings

class BatchTabsOrderSettings {
    var tabs: ArrayList<String>? = null
}
