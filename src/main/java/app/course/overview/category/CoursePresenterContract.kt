/*
 * Declares the presenter calls a course overview screen makes: saving a course as JSON, loading
 * its overview and loading tax/GST options.
 */
package app.course.overview.category

import app.ui.base.MvpMessageView
import app.ui.base.MvpPresenter

import com.google.gson.JsonObject

interface CoursePresenterContract<V : MvpMessageView> : MvpPresenter<V> {

    fun updateCourse(courseModel: JsonObject, courseId: Int?, activeInstallmentId: Int?)

    fun fetchCourseOverview(courseId: Int, isFreeContent: Boolean)

    fun fetchTaxGst()
}
