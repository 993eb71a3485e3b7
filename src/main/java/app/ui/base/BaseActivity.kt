/*
 * Gives every screen the MvpMessageView calls by writing to the shared pb_loading, tv_message and
 * btn_retry views, and ties the presenter to the activity's lifetime.
 */
package app.ui.base

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView
import android.widget.Toast
import co.classplus.app.ClassplusApplication
import co.classplus.app.ui.base.BasePresenter
import co.kevin.hvauq.R

/**
 * A screen's share of MvpMessageView: its layout includes layout_status (message, loading and the
 * Retry control, which replays the call its presenter kept).
 */
abstract class BaseActivity : Activity(), MvpMessageView {

    protected abstract val presenter: BasePresenter<*>

    protected val app: ClassplusApplication
        get() = application as ClassplusApplication

    override fun onContentChanged() {
        super.onContentChanged()
        // Runs after each setContentView, so every layout a subclass sets must contain btn_retry;
        // otherwise findViewById returns null and this line throws.
        findViewById<View>(R.id.btn_retry).setOnClickListener {
            // The button hides itself before retrying, so it cannot be pressed again until
            // showRetry offers it.
            it.visibility = View.GONE
            presenter.retry()
        }
    }

    override fun onDestroy() {
        // Pairs with the onAttach that each subclass calls in onCreate.
        presenter.onDetach()
        super.onDestroy()
    }

    override fun showLoading() {
        findViewById<View>(R.id.pb_loading).visibility = View.VISIBLE
    }

    override fun hideLoading() {
        findViewById<View>(R.id.pb_loading).visibility = View.GONE
    }

    override fun showToast(message: String?) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    override fun showMessage(resId: Int) {
        // Resource messages go through the string version, so both forms end up in tv_message.
        showMessage(getString(resId))
    }

    override fun showMessage(message: String?) {
        findViewById<TextView>(R.id.tv_message).text = message
    }

    override fun getViewContext(): Context = this

    override fun showRetry() {
        findViewById<View>(R.id.btn_retry).visibility = View.VISIBLE
    }
}
