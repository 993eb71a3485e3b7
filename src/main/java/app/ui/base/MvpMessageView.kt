package app.ui.base

import android.content.Context
import androidx.annotation.StringRes

/**
 * What every screen offers its presenter: loading, messages, its context and a Retry control.
 */
interface MvpMessageView {

    fun showLoading()

    fun hideLoading()

    fun showToast(message: String?)

    /**
     * A string resource id, resolved to text by the screen.
     */
    fun showMessage(@StringRes resId: Int)

    fun showMessage(message: String?)

    fun getViewContext(): Context

    /**
     * Offers the Retry control; pressing it replays the call the presenter kept.
     */
    fun showRetry()
}
