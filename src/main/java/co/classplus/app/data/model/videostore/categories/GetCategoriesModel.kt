/*
 * Wraps an optional list of categories at data.categories.
 */
package co.classplus.app.data.model.videostore.categories

class GetCategoriesModel {
    var data: Data? = null

    class Data {
        var categories: ArrayList<CategoryResponseModel.CategoryResponse>? = null
    }
}
