/*
 * Loads a course's overview, its categories and its tax/GST options, and saves course edits for a
 * CourseView. Each request runs on the io scheduler, delivers on the ui scheduler and is added to
 * compositeDisposable. Every request first shows loading, and its handlers hide it and pass data
 * or errors to the view. A loaded overview chains into fetchCategories(-1), and a successful
 * update that carries both a course id and an installment id chains into updateActiveInstallment.
 * Some failures save their inputs in a Bundle under a tag so that retryRequest can repeat the same
 * call.
 */
package app.course.overview.category

import android.os.Bundle

import co.classplus.app.data.model.base.BaseResponseModel
import co.classplus.app.data.model.base.TaxGstResponseModel
import co.classplus.app.data.model.videostore.categories.GetCategoriesModel
import co.classplus.app.data.model.videostore.overview.GetOverviewModel
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BasePresenter

import app.data.DataManager
import app.data.network.api.OverviewApi
import app.ui.common.utils.CommonUtils
import app.utils.rx.SchedulerProvider

import com.google.gson.JsonObject
import com.google.gson.JsonParser

import io.reactivex.disposables.CompositeDisposable

import java.net.HttpURLConnection

import javax.inject.Inject

class CoursePresenter<V : CourseView> @Inject constructor(dataManager: DataManager, schedulerProvider: SchedulerProvider,
                                                          compositeDisposable: CompositeDisposable) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable),
        CoursePresenterContract<V> {

    /**
     * Repeats the request named by tag using the inputs its error handler saved in bundle, and
     * ignores an unknown tag. A missing course id falls back to -1. The overview retry always
     * passes isFreeContent as false.
     */
    override fun retryRequest(bundle: Bundle?, tag: String?) {
        when (tag) {
            API_GET_OVERVIEW -> {

                bundle?.let {
                    fetchCourseOverview(it.getInt(PARAM_COURSE_ID, -1), false)
                }
            }
            API_UPDATE_COURSE -> {
                val updateModel = JsonParser().parse(bundle?.getString(PARAM_UPDATE_MODEL, ""))
                val isFound: Boolean = CommonUtils.isNotEmpty(bundle?.getString(PARAM_UPDATE_MODEL, ""))
                // courseId and activeInstallmentId are not saved for a retry, so a retried update
                // never chains into updateActiveInstallment.
                if (isFound) updateCourse(updateModel as JsonObject, null, null)
            }
            API_GET_CATEGORIES -> bundle?.let { fetchCategories(it.getInt(PARAM_COURSE_ID, -1)) }
            API_GET_TAX_GST -> fetchTaxGst()
        }
    }

    /**
     * A courseId of -1 means no filter: buildCourseIdFilter returns an empty string and the result
     * goes to showCategories. Any other id is sent as a one-element filter, and the result goes to
     * updateCategories.
     */
    fun fetchCategories(courseId: Int) {

        view.showLoading()

        compositeDisposable.add(dataManager.getCategories(dataManager.getAccessToken(), 0, buildCourseIdFilter(courseId))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ res ->
                    onCategoriesLoaded(courseId, res)
                }, { throwable ->
                    onCategoriesError(courseId, throwable)
                }))
    }

    /**
     * When courseId and activeInstallmentId are both non-null, success triggers
     * updateActiveInstallment, whose own toast is shown. Otherwise the response message is shown
     * as a toast.
     */
    override fun updateCourse(courseModel: JsonObject, courseId: Int?, activeInstallmentId: Int?) {

        view.showLoading()

        compositeDisposable.add(dataManager.updateCourse(dataManager.getAccessToken(), courseModel)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ res ->
                    onUpdateCourseSuccess(courseId, activeInstallmentId, res)
                }, { throwable ->
                    onUpdateCourseError(courseModel, throwable)
                }))
    }

    /**
     * On success this also starts fetchCategories(-1), so a second loading cycle follows the
     * overview.
     */
    override fun fetchCourseOverview(courseId: Int, isFreeContent: Boolean) {

        view.showLoading()

        compositeDisposable.add(
                OverviewApi.getOverview(dataManager, dataManager.getAccessToken(), courseId, isFreeContent)
                        .subscribeOn(schedulerProvider.io())
                        .observeOn(schedulerProvider.ui())
                        .subscribe({ response ->
                            onOverviewLoaded(response)
                        }, { throwable ->
                            onOverviewError(courseId, throwable)

                        }))
    }

    override fun fetchTaxGst() {

        view.showLoading()

        compositeDisposable.add(dataManager.getTaxGst(dataManager.getAccessToken())
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ res ->
                    onTaxGstLoaded(res)
                }, { throwable ->
                    onTaxGstError(throwable)
                }))
    }

    private fun onUpdateCourseSuccess(courseId: Int?, activeInstallmentId: Int?, res: BaseResponseModel) {
        if (!isViewAttached) {
            return
        }
        view.hideLoading()
        if (courseId != null && activeInstallmentId != null) {
            updateActiveInstallment(courseId, activeInstallmentId)
        } else view.showToast(res.getMessage())
    }

    private fun onUpdateCourseError(courseModel: JsonObject, throwable: Throwable) {
        if (!isViewAttached) {
            return
        }
        view.hideLoading()
        val errorResponse = throwable as? RetrofitException
        // A 401 shows nothing here. Other failures show the message, and retryable ones keep the
        // JSON text for retryRequest.
        if (errorResponse?.code != HttpURLConnection.HTTP_UNAUTHORIZED) {
            view.showErrorMessage(errorResponse?.errorMessage)
            if (errorResponse?.isRetryable == true) {
                val bundle = Bundle()
                bundle.putString(PARAM_UPDATE_MODEL, courseModel.toString())
                registerRetry(errorResponse, bundle, API_UPDATE_COURSE)
            }
        }
    }

    /**
     * Ends the chain started by onUpdateCourseSuccess by hiding loading and showing the server
     * message for the installment update.
     */
    private fun onInstallmentUpdateSuccess(model: BaseResponseModel) {
        view.hideLoading()
        view.showToast(model.getMessage())
    }

    private fun onInstallmentUpdateError(throwable: Throwable) {

        view.hideLoading()
        handleError(throwable as? RetrofitException, null)
    }

    private fun onCategoriesLoaded(courseId: Int, res: GetCategoriesModel) {

        if (!isViewAttached) {
            return
        }

        view.hideLoading()
        // -1 marks the unfiltered load started after the overview. Any other id comes from a
        // course-filtered request.
        if (courseId == -1) {
            view.showCategories(res.data?.categories)
        } else {
            view.updateCategories(res.data?.categories)
        }
    }

    private fun onCategoriesError(courseId: Int, throwable: Throwable) {

        if (!isViewAttached) {
            return
        }

        view.hideLoading()

        val errorResponse = throwable as? RetrofitException
        // A 406 shows the server's message. Anything else, including a non-Retrofit error that
        // leaves errorResponse null, goes to handleError with the course id saved for a categories
        // retry.
        if (errorResponse?.code == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
            view.showErrorMessage(errorResponse.errorMessage)
        } else {
            val bundle = Bundle()
            bundle.putInt(PARAM_COURSE_ID, courseId)
            handleError(errorResponse, bundle, API_GET_CATEGORIES)
        }
    }

    private fun onOverviewLoaded(getOverviewModel: GetOverviewModel) {

        if (!isViewAttached) {
            return
        }

        view.hideLoading()
        // Categories are requested before the overview is shown. fetchCategories calls showLoading
        // again, so loading shows until the categories result arrives.
        fetchCategories(-1)
        view.showOverview(getOverviewModel.overviewModel)
    }

    private fun onOverviewError(courseId: Int, throwable: Throwable) {

        if (!isViewAttached) {
            return
        }

        view.hideLoading()

        val errorResponse = throwable as? RetrofitException
        // A 406 shows the message. Other retryable errors register an overview retry with the
        // course id, and the rest end with no message.
        if (errorResponse?.code == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
            view.showErrorMessage(errorResponse.errorMessage)
        } else {
            if (errorResponse?.isRetryable == true) {
                val bundle = Bundle()
                bundle.putInt(PARAM_COURSE_ID, courseId)
                registerRetry(errorResponse, bundle, API_GET_OVERVIEW)
            }
        }
    }

    private fun onTaxGstLoaded(responseModel: TaxGstResponseModel) {

        if (!isViewAttached) {
            return
        }

        view.hideLoading()
        // Options are shown only when both data and gstOptionValue are present.
        responseModel.data?.gstOptionValue?.let {
            view.showGstOptions(it)
        }
    }

    private fun onTaxGstError(throwable: Throwable) {

        if (!isViewAttached) {
            return
        }

        view.hideLoading()

        val errorResponse = throwable as? RetrofitException
        if (errorResponse?.code == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
            view.showErrorMessage(errorResponse.errorMessage)
        } else {
            // The bundle stays empty because a tax/GST retry needs no inputs.
            val bundle = Bundle()
            handleError(errorResponse, bundle, API_GET_TAX_GST)
        }
    }

    fun updateActiveInstallment(courseId: Int?, activeInstallmentId: Int?) {
        view.showLoading()
        compositeDisposable.add(dataManager.updateActiveInstallment(dataManager.getAccessToken(), buildUpdateModel(courseId, activeInstallmentId))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ model -> onInstallmentUpdateSuccess(model) }, { throwable -> onInstallmentUpdateError(throwable) }))
    }

    /**
     * For example, courseId 12 and activeInstallmentId 3 give
     * {"courseId":12,"activeInstallmentId":3}. Gson writes a null Int as JSON null.
     */
    fun buildUpdateModel(courseId: Int?, activeInstallmentId: Int?): JsonObject {
        return JsonObject().apply {
            addProperty("courseId", courseId)
            addProperty("activeInstallmentId", activeInstallmentId)
        }
    }

    fun buildCourseIdFilter(courseId: Int): String {
        // For example, 42 gives "[42]", and -1 gives an empty string, which means no course
        // filter.
        return if (courseId != -1) "[" + courseId + "]" else ""
    }

    /**
     * Bundle keys and retry tags. retryRequest matches on the tag.
     */
    companion object {

        private const val PARAM_COURSE_ID = "PARAM_COURSE_ID"
        private const val API_GET_OVERVIEW = "API_GET_OVERVIEW"
        private const val API_UPDATE_COURSE = "API_UPDATE_COURSE"
        private const val API_GET_CATEGORIES = "API_GET_CATEGORIES"
        private const val API_GET_TAX_GST = "API_GET_TAX_GST"
        private const val PARAM_UPDATE_MODEL = "PARAM_UPDATE_MODEL"
    }
}
