/*
 * Holds a course overview's id, name, price, edit permission, active installment id and
 * categories.
 */
package co.classplus.app.data.model.videostore.overview

import co.classplus.app.data.model.videostore.categories.CategoryResponseModel
import com.google.gson.annotations.SerializedName

class GetOverviewModel {
    /**
     * Read from the JSON key data despite the property's name; it starts as an empty
     * OverViewModel, not null.
     */
    @SerializedName("data")
    var overviewModel: OverViewModel = OverViewModel()

    class OverViewModel {
        var id: Int? = null
        var name: String? = null
        var price: Long? = null
        var canEdit: Boolean? = null
        var activeInstallmentId: Int? = null
        var categories: ArrayList<CategoryResponseModel.CategoryResponse>? = null
    }
}
