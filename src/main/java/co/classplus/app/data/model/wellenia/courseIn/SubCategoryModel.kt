/*
 * Holds add flags, an edit screen name, and sub-categories, each with an id, a parent id and a
 * name.
 */
package co.classplus.app.data.model.wellenia.courseIn

class SubCategoryModel {
    var addCategory: Boolean? = null
    var addSubCategory: Boolean? = null
    var editScreenName: String? = null
    var subCategoryList: ArrayList<SubCategory>? = null

    class SubCategory {
        var id: Int? = null
        var parentId: Int? = null
        var name: String? = null
    }
}
