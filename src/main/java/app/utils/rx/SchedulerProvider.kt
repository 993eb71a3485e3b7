package app.utils.rx

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/**
 * Requests run on io(); their results are delivered on ui(), the main thread.
 */
class SchedulerProvider @Inject constructor() {

    fun io(): Scheduler = Schedulers.io()

    /**
     * Results that touch views must be observed on ui().
     */
    fun ui(): Scheduler = AndroidSchedulers.mainThread()
}
