/*
 * Declares a category with an id, a name, optional sub-categories, and a selection flag that
 * starts false.
 */
package co.classplus.app.data.model.videostore.categories

import co.classplus.app.data.model.base.NameId

class CategoryResponseModel {

    class CategoryResponse {
        var id: Int? = null
        var name: String? = null
        var subCat: ArrayList<NameId>? = null
        var isSelected: Boolean = false
    }
}
