/*
 * Declares what the course presenter can ask its screen to show: the overview, error text, GST
 * options and toasts. Categories arrive through showCategories when the load was unfiltered and
 * through updateCategories when it was filtered by course.
 */
package app.course.overview.category

import co.classplus.app.data.model.base.TaxGstModel
import co.classplus.app.data.model.videostore.categories.CategoryResponseModel
import co.classplus.app.data.model.videostore.overview.GetOverviewModel

import app.ui.base.MvpMessageView

interface CourseView : MvpMessageView {

    fun showOverview(overview: GetOverviewModel.OverViewModel)

    fun showCategories(categories: ArrayList<CategoryResponseModel.CategoryResponse>?)

    fun updateCategories(categories: ArrayList<CategoryResponseModel.CategoryResponse>?)

    fun showErrorMessage(message: String?)

    fun showGstOptions(options: ArrayList<TaxGstModel>)

    override fun showToast(message: String?)

}
