/*
 * Wraps an optional list of TaxGstModel options under data.
 */
package co.classplus.app.data.model.base

class TaxGstResponseModel {
    var data: TaxGstData? = null

    class TaxGstData {
        var gstOptionValue: ArrayList<TaxGstModel>? = null
    }
}
