/*
 * Builds the app-wide data manager and scheduler provider once in onCreate, and exposes this
 * instance and its context statically.
 */
package co.classplus.app

import android.app.Application
import android.content.Context
import app.data.AppDataManager
import app.data.DataManager
import app.utils.rx.SchedulerProvider
import co.classplus.app.data.model.wellenia.safetynet.SafetyNetBaseResponseModel

/**
 * Holds the one data layer and scheduler provider that every screen's presenter is given.
 */
class ClassplusApplication : Application() {

    /**
     * Both lateinit fields are set only in onCreate; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dataManager: DataManager
    lateinit var schedulerProvider: SchedulerProvider
    var safetyNetResponse: SafetyNetBaseResponseModel.SafetyNetModel? = null

    override fun onCreate() {
        super.onCreate()
        application = this
        appContext = applicationContext
        dataManager = AppDataManager(this)
        schedulerProvider = SchedulerProvider()
    }

    companion object {
        lateinit var appContext: Context
        private lateinit var application: ClassplusApplication

        /**
         * Throws UninitializedPropertyAccessException if called before onCreate has run.
         */
        fun instance(): ClassplusApplication = application
    }
}
