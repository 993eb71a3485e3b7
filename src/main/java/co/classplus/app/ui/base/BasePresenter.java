package co.classplus.app.ui.base;

import android.os.Bundle;

import java.net.HttpURLConnection;

import app.data.DataManager;
import app.ui.base.MvpMessageView;
import app.ui.base.MvpPresenter;
import app.utils.rx.SchedulerProvider;
import co.classplus.app.data.network.retrofit.RetrofitException;
import co.kevin.hvauq.R;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Holds the data layer, the schedulers and the requests of one screen, and the failed call that the
 * screen's Retry control replays through retryRequest.
 */
public abstract class BasePresenter<V extends MvpMessageView> implements MvpPresenter<V> {

    private final DataManager dataManager;
    private final SchedulerProvider schedulerProvider;
    private final CompositeDisposable compositeDisposable;
    private V mvpView;
    private Bundle retryBundle;
    private String retryTag;

    public BasePresenter(DataManager dataManager, SchedulerProvider schedulerProvider,
                         CompositeDisposable compositeDisposable) {
        this.dataManager = dataManager;
        this.schedulerProvider = schedulerProvider;
        this.compositeDisposable = compositeDisposable;
    }

    @Override
    public void onAttach(V mvpView) {
        this.mvpView = mvpView;
    }

    @Override
    public void onDetach() {
        // Every running request is ended before the view is dropped, so no result reaches a
        // detached view.
        compositeDisposable.dispose();
        mvpView = null;
    }

    public boolean isViewAttached() {
        return mvpView != null;
    }

    public V getView() {
        return mvpView;
    }

    public V getMvpView() {
        return mvpView;
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    public SchedulerProvider getSchedulerProvider() {
        return schedulerProvider;
    }

    public CompositeDisposable getCompositeDisposable() {
        return compositeDisposable;
    }

    public boolean isStudent() {
        return dataManager.getUserType() == DataManager.USER_TYPE_STUDENT;
    }

    /**
     * New groups tell the server where they were made only when a student makes them.
     */
    public boolean isConversationSourceRequired() {
        return isStudent();
    }

    public void handleError(RetrofitException error, Bundle bundle) {
        handleError(error, bundle, null);
    }

    /**
     * Shows the server's message, or a generic one, and keeps the call for Retry unless the session
     * was refused (401).
     */
    public void handleError(RetrofitException error, Bundle bundle, String tag) {
        // With no view there is nothing to show, and no call is kept for Retry either.
        if (!isViewAttached()) {
            return;
        }
        String message = error != null ? error.getErrorMessage() : null;
        // A null error, or a message that is null or empty, falls back to the generic string.
        if (message == null || message.isEmpty()) {
            message = mvpView.getViewContext().getString(R.string.something_went_wrong);
        }
        mvpView.showMessage(message);
        // A call is kept only when a tag is given. A refused session (401) is not kept, since
        // replaying it would be refused again. A null error counts as not refused.
        if (tag != null && (error == null || error.getCode() != HttpURLConnection.HTTP_UNAUTHORIZED)) {
            registerRetry(error, bundle, tag);
        }
    }

    /**
     * Keeps the call for Retry and offers the control, showing nothing else.
     */
    public void registerRetry(RetrofitException error, Bundle bundle, String tag) {
        // Only one call is kept, so a later failure replaces the earlier one.
        retryBundle = bundle;
        retryTag = tag;
        // The call is kept even with no view; the control is only offered while one is attached.
        if (isViewAttached()) {
            mvpView.showRetry();
        }
    }

    /**
     * The screen's Retry control: replays the kept call once.
     */
    public void retry() {
        Bundle bundle = retryBundle;
        String tag = retryTag;
        // The kept call is cleared before the replay, not after, so a replay that fails and
        // registers itself again is not wiped out. With nothing kept, retryRequest gets two nulls.
        retryBundle = null;
        retryTag = null;
        retryRequest(bundle, tag);
    }
}
