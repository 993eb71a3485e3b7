package app.data.network.api

import app.data.DataManager
import co.classplus.app.data.model.videostore.overview.GetOverviewModel
import io.reactivex.Observable

/**
 * The course overview call that the course and purchase screens share.
 */
object OverviewApi {

    /**
     * Passes straight through to DataManager. The flag travels unchanged as the overview call's
     * flag query.
     */
    fun getOverview(dataManager: DataManager, token: String, courseId: Int, flag: Boolean): Observable<GetOverviewModel> =
            dataManager.getCourseOverview(token, courseId, flag)
}
