package app.ui.base

import android.os.Bundle

/**
 * A presenter talks to its view only between onAttach and onDetach.
 */
interface MvpPresenter<V : MvpMessageView> {

    fun onAttach(mvpView: V)

    fun onDetach()

    /**
     * Replays a failed call from the bundle its error handler kept; the tag names the call.
     */
    fun retryRequest(bundle: Bundle?, tag: String?)
}
