package app.course.overview.category

import app.core.common.ui.base.MvpMessageView
import app.core.common.ui.base.MvpView

import com.google.gson.JsonObject

/**
 * Presenter operations for the course screen, with the view bound to MvpMessageView.
 */
interface CoursePresenterContract<V : MvpMessageView> : MvpView<V> {

    fun updateCourse(courseModel: JsonObject, courseId: Int?, activeInstallmentId: Int?)

    fun fetchCourseOverview(courseId: Int, isFreeContent: Boolean)

    fun fetchTaxGst()
}
