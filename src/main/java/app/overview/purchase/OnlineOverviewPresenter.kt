/*
 * Drives a course overview and checkout screen: each request method reads the access token from
 * the data manager, builds a Gson JsonObject body where one is needed, runs the call on the io
 * scheduler, delivers the result on the ui scheduler and adds the subscription to the shared
 * CompositeDisposable. Results and failures go to static handlers in the companion object, which
 * take the presenter explicitly, return early once the view is detached, hide the loading
 * indicator or progress dialog and pass data on to the view. Most failures reach handleError with
 * a Bundle of the original arguments and a tag string, and retryRequest maps each tag back to its
 * request method by reading the same Bundle keys. The cart, checkout, gateway and signed-payload
 * failures only show a message and leave nothing to retry.
 */
package app.overview.purchase

import android.os.Bundle
import app.data.DataManager
import app.ui.common.utils.CommonUtils
import app.utils.rx.SchedulerProvider
import co.classplus.app.data.model.base.BaseResponseModel
import co.classplus.app.data.model.batch.settings.BatchTabsOrderSettings
import co.classplus.app.data.model.bundlerecommendation.CartResponseModel
import co.classplus.app.data.model.bundlerecommendation.GatewaysPayloadResponse
import co.classplus.app.data.model.bundlerecommendation.SignedPayloadResponse
import co.classplus.app.data.model.videostore.overview.PublishUnpublishResponseModel
import co.classplus.app.data.model.videostore.overview.ResellPermissionModel
import co.classplus.app.data.model.videostore.overview.SubscribeCartResponseModel
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BasePresenter
import co.kevin.hvauq.R
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import java.net.HttpURLConnection
import javax.inject.Inject

/**
 * The data manager, scheduler provider and disposable container passed in are handed to
 * BasePresenter, and every request below reads them back through getDataManager,
 * getSchedulerProvider and getCompositeDisposable. V is bound to CheckoutView, so the handlers can
 * call the checkout callbacks such as showOrderCreated and showSignedPayload on getView().
 */
class OnlineOverviewPresenter<V : CheckoutView> @Inject constructor(dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), PurchaseContract<V> {

    /**
     * Fetches the tab settings for one course; the success handler passes them to
     * showBatchTabsSettings, and the error handler keeps courseId so the "API_GET_BATCH_TAB" retry
     * can call this method again.
     */
    override fun loadCourseTabsSettings(courseId: Int) {
        if (!isViewAttached()) return
        // subscribeOn(io) keeps the network call off the main thread, and observeOn(ui) makes sure
        // the handlers, which touch the view, run on the ui thread. Adding the Disposable to the
        // shared container lets the presenter cancel every pending call at once when that
        // container is cleared or disposed, so no handler fires for a screen that has gone.
        getCompositeDisposable().add(getDataManager().getCourseTabsSettings(getDataManager().getAccessToken(), courseId)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe({ onBatchTabsSuccess(this,
                    it) },
                        { err -> onBatchTabsError(this, courseId,
                            err) }))
    }

    /**
     * Completes a purchase through subscribeCart. setDefault and stateKey are not part of the
     * request body; they are only carried to onSubscribeCartSuccess, which may save the state as
     * the default. Every argument is also carried to onPurchaseCourseError so that a retry can
     * rebuild the identical request.
     */
    override fun purchaseCourse(orderId: String, razorpayTransactionId: String, totalAmount: Long, setDefault: Boolean, selectedState: String, stateKey: String?, isCouponApplied: Int, redemptionId: String?, couponCode: String?, activeInstallmentId: Int?, installmentNumbers: ArrayList<Int>?) {
        getView().showLoading()
        // The body comes from buildPurchaseParams, so the razorpayTransactionId argument is sent
        // under the key "paymentTransactionId".
        getCompositeDisposable().add(getDataManager().subscribeCart(getDataManager().getAccessToken(), buildPurchaseParams(orderId,
                razorpayTransactionId,
                totalAmount,
                selectedState,
                isCouponApplied,
                redemptionId,
                couponCode,
                activeInstallmentId,
                installmentNumbers))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe({ onSubscribeCartSuccess(this,
                    setDefault,
                    stateKey,
                    selectedState,
                    it) },
                        { error -> onPurchaseCourseError(this,
                            orderId,
                            razorpayTransactionId,
                            totalAmount,
                            setDefault,
                            selectedState,
                            stateKey,
                            isCouponApplied,
                            redemptionId,
                            couponCode,
                            activeInstallmentId,
                            installmentNumbers,
                            error) }))
    }

    /**
     * Gson stores a null redemptionId or couponCode as a JSON null member rather than leaving the
     * key out. The installment fields are written only as a pair: with activeInstallmentId = 7 and
     * installmentNumbers = [1, 2] the body gains "installmentId": 7 and "installmentNumbers": [1,
     * 2]; if either of the two is null, neither key is written.
     */
    fun buildPurchaseParams(orderId: String, paymentTransactionId: String, totalAmount: Long, state: String, isCouponApplied: Int, redemptionId: String?, couponCode: String?, activeInstallmentId: Int?, installmentNumbers: ArrayList<Int>?): JsonObject {
        return JsonObject().apply {
            addProperty("orderId", orderId)
            addProperty("paymentTransactionId", paymentTransactionId)
            addProperty("totalAmount", totalAmount)
            addProperty("state", state)
            addProperty("isCouponApplied", isCouponApplied)
            addProperty("redemptionId", redemptionId)
            addProperty("couponCode", couponCode)
            if (activeInstallmentId != null && installmentNumbers != null) {
                addProperty("installmentId", activeInstallmentId)
                val numbers = JsonArray()
                installmentNumbers.forEach { numbers.add(it) }
                add("installmentNumbers", numbers)
            }
        }
    }

    /**
     * Sends the whole permission list as one JSON object built by toResellPermissionMap. The
     * original list, not the JSON, is handed to the error handler, because the retry Bundle stores
     * it as a parcelable list.
     */
    override fun updateResellPermissions(courseId: Int, sharedPermissions: ArrayList<ResellPermissionModel>) {
        if (!isViewAttached()) return
        getView().showLoading()
        getCompositeDisposable().add(getDataManager().updateSharedPermissions(getDataManager().getAccessToken(), courseId,
                        toResellPermissionMap(sharedPermissions))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe({ onSharePermissionSuccess(this,
                    it) },
                        { error -> onSharePermissionError(this, courseId,
                            sharedPermissions, error) }))
    }

    /**
     * Sends courseId and status to markCourseFeatured, using the same body builder as
     * updateCourseStatus. There is no view-attached check before starting.
     */
    override fun markCourseFeatured(courseId: Int, newStatus: Int) {
        getCompositeDisposable().add(getDataManager().markCourseFeatured(getDataManager().getAccessToken(), courseStatusParams(courseId, newStatus))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe({ onMarkFeaturedSuccess(this,
                    it) },
                        { error -> onMarkFeaturedError(this, courseId,
                            newStatus, error) }))
    }

    /**
     * Deletes a course; on success the view gets the server message and then onCourseDeleted, and
     * on failure the course id is saved for the "API_DEL_COURSE" retry.
     */
    override fun deleteCourse(courseId: Int) {
        if (!isViewAttached()) return
        getView().showLoading()
        getCompositeDisposable().add(getDataManager().deleteCourse(getDataManager().getAccessToken(), courseId)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe({ onDeleteCourseSuccess(this,
                    it) },
                        { error -> onDeleteCourseError(this, courseId,
                            error) }))
    }

    /**
     * The four cart and gateway requests call showProgressDialog before starting, and their
     * handlers call hideDialog, not hideLoading.
     */
    override fun createOrder(courseId: Int, redemptionId: String?, currentAmount: Long?, couponCode: String?, isCouponApplied: Int, orderId: String?, deliveryAddressId: Int?, installmentId: Int?, installmentNumbers: ArrayList<Int>?) {
        if (!isViewAttached()) return
        getView().showProgressDialog()
        // includeOrderId is true here, so the body also carries the given orderId and
        // "paymentType": "orderId". The signed payload that comes back is passed to
        // showSignedPayload.
        getCompositeDisposable().add(getDataManager().getSignedPayload(getDataManager().getAccessToken(), buildCartParams(true, courseId,
                        redemptionId, currentAmount, couponCode, isCouponApplied,
                        orderId, deliveryAddressId, installmentId, installmentNumbers))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe({ onSignedPayloadSuccess(this,
                    it) },
                        { error -> onSignedPayloadError(this,
                            error) }))
    }

    /**
     * Builds the same cart body as createOrder but with includeOrderId false and null for both
     * orderId and installmentNumbers, so this request never carries orderId, paymentType or
     * installmentNumbers. The reply's order id, gateway order id and gateway timeout go to
     * showOrderCreated.
     */
    override fun getOrderId(courseId: Int, redemptionId: String?, currentAmount: Long?, couponCode: String?, isCouponApplied: Int, deliveryAddressId: Int?, installmentId: Int?) {
        if (!isViewAttached()) return
        getView().showProgressDialog()
        getCompositeDisposable().add(getDataManager().createCartOrder(getDataManager().getAccessToken(), buildCartParams(false, courseId,
                        redemptionId, currentAmount, couponCode, isCouponApplied,
                        null, deliveryAddressId, installmentId, null))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe({ onCartSuccess(this,
                    it) },
                        { error -> onCartError(this,
                            error) }))
    }

    /**
     * Checkout variant of getOrderId: the body from buildCheckoutParams adds the gateway code and
     * state, and the whole data block of the reply is passed to showCartData rather than split
     * into separate ids.
     */
    override fun getOrderIdV2(gatewayCode: String?, courseId: Int, redemptionId: String?, currentAmount: Long?, couponCode: String?, isCouponApplied: Int, deliveryAddressId: Int?, state: String?, installmentId: Int?, installmentNumbers: ArrayList<Int>?) {
        if (!isViewAttached()) return
        getView().showProgressDialog()
        getCompositeDisposable().add(getDataManager().getCheckoutCart(getDataManager().getAccessToken(), buildCheckoutParams(courseId, redemptionId,
                        currentAmount, couponCode, isCouponApplied,
                        deliveryAddressId, installmentId, installmentNumbers,
                        gatewayCode, state))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe({ onCartDataSuccess(this,
                    it) },
                        { error -> onCartDataError(this,
                            error) }))
    }

    /**
     * courseId and state are nullable and are handed to getPaymentGateways as they are, with no
     * body built here; the full response goes to showGateways.
     */
    override fun getGateways(courseId: Int?, state: String?) {
        if (!isViewAttached()) return
        getView().showProgressDialog()
        getCompositeDisposable().add(getDataManager().getPaymentGateways(getDataManager().getAccessToken(), courseId, state)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe({ onGatewaysSuccess(this,
                    it) },
                        { error -> onGatewaysError(this,
                            error) }))
    }

    /**
     * Changes which installment plan is active for a course; on success the view is told
     * onActiveInstallmentUpdated(true), and on failure both ids are kept for the
     * "API_SET_ACTIVE_INSTALLMENT" retry.
     */
    override fun updateActiveInstallment(courseId: Int, activeInstallmentId: Int) {
        if (!isViewAttached()) return
        getView().showLoading()
        getCompositeDisposable().add(getDataManager().updateActiveInstallment(getDataManager().getAccessToken(), courseActiveInstallmentParams(courseId, activeInstallmentId))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe({ onActiveInstallmentSuccess(this,
                    it) },
                        { error -> onActiveInstallmentError(this, courseId,
                            activeInstallmentId, error) }))
    }

    /**
     * Uses the same courseId and status body as markCourseFeatured but a different endpoint; the
     * reply is handled by onPublishResponse, which picks between two view updates.
     */
    override fun updateCourseStatus(courseId: Int, newStatus: Int) {
        if (!isViewAttached()) return
        getView().showLoading()
        getCompositeDisposable().add(getDataManager().updateCourseStatus(getDataManager().getAccessToken(), courseStatusParams(courseId, newStatus))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe({ onPublishResponse(this,
                    it) },
                        { error -> onUpdateCourseStatusError(this, courseId,
                            newStatus, error) }))
    }

    /**
     * Replays a failed request from the Bundle and tag that an error handler passed to
     * handleError. A null Bundle or tag, or a tag not listed below, does nothing. Each branch
     * reads the keys its error handler wrote; a missing int key reads as 0 through Bundle.getInt.
     */
    override fun retryRequest(bundle: Bundle?, apiRequest: String?) {
        if (bundle == null || apiRequest == null) return
        when (apiRequest) {
            "API_GET_BATCH_TAB" -> {
                val courseId = bundle.getInt("PARAM_COURSE_ID")
                loadCourseTabsSettings(courseId)
            }
            "API_PURCHASE_COURSE" -> {
                // The two-argument getString returns "" when the key is absent, which gives the
                // non-null String that purchaseCourse needs for these parameters.
                val orderId = bundle.getString("PARAM_ORDER_ID", "")
                val transactionId = bundle.getString("PARAM_TRANSACTION_ID", "")
                val totalAmount = bundle.getLong("PARAM_AMOUNT")
                val setDefault = bundle.getBoolean("PARAM_SET_DEF")
                val selectedState = bundle.getString("PARAM_SELECTED_STATE_NAME", "")
                val stateKey = bundle.getString("PARAM_SELECTED_STATE_KEY")
                val isCouponApplied = bundle.getInt("PARAM_IS_COUPON_APPLIED")
                val redemptionId = bundle.getString("PARAM_REDEMPTION_ID")
                val couponCode = bundle.getString("PARAM_COUPON_CODE")
                // containsKey is checked because getInt would turn an absent key into 0.
                // onPurchaseCourseError writes the key only for a non-null id, so an id of 5 comes
                // back as 5, while a purchase made without an installment comes back as null and
                // buildPurchaseParams then leaves out the installment fields.
                val installmentId = if (bundle.containsKey("PARAM_INSTALLMENT_ID")) bundle.getInt("PARAM_INSTALLMENT_ID") else null
                // getIntegerArrayList returns null when the list was stored as null or not stored
                // at all, which also keeps the installment fields out of the rebuilt body.
                purchaseCourse(orderId, transactionId, totalAmount, setDefault, selectedState, stateKey,
                        isCouponApplied, redemptionId, couponCode, installmentId, bundle.getIntegerArrayList("PARAM_INSTALLMENT_NUMBERS"))
            }
            "API_SET_ACTIVE_INSTALLMENT" -> updateActiveInstallment(bundle.getInt("PARAM_COURSE_ID"), bundle.getInt("PARAM_INSTALLMENT_ID"))
            "API_DEL_COURSE" -> deleteCourse(bundle.getInt("PARAM_COURSE_ID"))
            "API_MARK_FEATURED" -> markCourseFeatured(bundle.getInt("PARAM_COURSE_ID"), bundle.getInt("PARAM_STATUS"))
            "API_UPDATE_SHARED_PERM" -> updateResellPermissions(
                    bundle.getInt("PARAM_COURSE_ID"),
                    bundle.getParcelableArrayList<ResellPermissionModel>("PARAM_SHARED_PERM") as ArrayList<ResellPermissionModel>
            )
            "API_GET_BATCH_TAB_ORDER" -> {
                // A missing batch code reads back as "", so requestBatchTabsOrder always receives
                // a non-null String.
                val batchCode = bundle.getString("PARAM_BATCH_CODE", "")
                requestBatchTabsOrder(batchCode)
            }
            "API_UPDATE_COURSE_STATUS" -> updateCourseStatus(
                    bundle.getInt("PARAM_COURSE_ID"),
                    bundle.getInt("PARAM_STATUS")
            )
        }
    }

    /**
     * Loads the tab order for a batch code and passes it to showBatchTabsOrder; retryRequest calls
     * it for the "API_GET_BATCH_TAB_ORDER" tag.
     */
    fun requestBatchTabsOrder(batchCode: String) {
        getView().showLoading()
        getCompositeDisposable().add(getDataManager().getBatchTabsOrder(getDataManager().getAccessToken(), batchCode)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(
                        { onBatchTabsOrderSuccess(
                            this, it) },
                        {
                            // The error lambda captures batchCode so that onBatchTabsOrderError
                            // can put it into the retry Bundle.
                            err -> onBatchTabsOrderError(
                            this, batchCode, err)
                        }
                )
        )
    }

    /**
     * Flattens the list into one object where each model's key becomes a property holding its
     * status. An empty list gives {}; if two models share a key, Gson replaces the earlier member,
     * so the later status is the one sent.
     */
    fun toResellPermissionMap(resellPermissions: ArrayList<ResellPermissionModel>): JsonObject {
        val ob = JsonObject()
        resellPermissions.forEach { ob.addProperty(it.key, it.status) }
        return ob
    }

    /**
     * Shared body for createOrder (includeOrderId = true) and getOrderId (false). The course is
     * always sent as a one-element "courseList".
     */
    fun buildCartParams(includeOrderId: Boolean, courseId: Int, redemptionId: String?, currentAmount: Long?, couponCode: String?, isCouponApplied: Int, orderId: String?,
                        deliveryAddressId: Int?, installmentId: Int?, installmentNumbers: ArrayList<Int>?): JsonObject {
        return JsonObject().also {
            // courseListOf wraps the single id, so a course id of 42 is sent as "courseList":
            // [42].
            it.add("courseList", courseListOf(courseId))
            it.addProperty("redemptionId", redemptionId)
            it.addProperty("currentAmount", currentAmount)
            it.addProperty("couponCode", couponCode)
            it.addProperty("isCouponApplied", isCouponApplied)
            // The address and installment id are added only when CommonUtils.isValidId accepts them. An empty
            // installmentNumbers list is still sent as [], while a null list leaves the key out.
            if (CommonUtils.isValidId(deliveryAddressId)) it.addProperty("deliveryAddressId", deliveryAddressId)
            if (CommonUtils.isValidId(installmentId)) it.addProperty("installmentId", installmentId)
            installmentNumbers?.let { installmentNos ->
                val nos = JsonArray().also { ns -> installmentNos.forEach { ns.add(it) } }
                it.add("installmentNumbers", nos)
            }
            // Only createOrder passes true. orderId may still be null here, and Gson then stores
            // it as a JSON null while "paymentType" is always the literal "orderId".
            if (includeOrderId) {
                it.addProperty("orderId", orderId)
                it.addProperty("paymentType", "orderId")
            }
        }
    }

    /**
     * Body for getOrderIdV2. It has the same core fields as buildCartParams, but "gatewayCode" is
     * added only when CommonUtils.isNotEmpty accepts it. It always sets "checkoutPayload" to 1 and always
     * sends "state", even as null.
     */
    fun buildCheckoutParams(courseId: Int, redemptionId: String?, currentAmount: Long?,
                            couponCode: String?, isCouponApplied: Int, deliveryAddressId: Int?,
                            installmentId: Int?, installmentNumbers: ArrayList<Int>?,
                            gatewayCode: String?, state: String?): JsonObject {
        return JsonObject().also {
            it.add("courseList", courseListOf(courseId))
            it.addProperty("redemptionId", redemptionId)
            it.addProperty("currentAmount", currentAmount)
            it.addProperty("couponCode", couponCode)
            it.addProperty("isCouponApplied", isCouponApplied)
            if (CommonUtils.isNotEmpty(gatewayCode)) it.addProperty("gatewayCode", gatewayCode)
            if (CommonUtils.isValidId(deliveryAddressId)) it.addProperty("deliveryAddressId", deliveryAddressId)
            if (CommonUtils.isValidId(installmentId)) it.addProperty("installmentId", installmentId)
            installmentNumbers?.let { installmentNos ->
                val nos = JsonArray().also { ns -> installmentNos.forEach { ns.add(it) } }
                it.add("installmentNumbers", nos)
            }
            it.addProperty("checkoutPayload", 1)
            it.addProperty("state", state)
        }
    }

    /**
     * Builds the one-element array that both cart body builders put under "courseList"; for
     * example 42 becomes [42].
     */
    fun courseListOf(courseId: Int): JsonArray {
        return JsonArray().also { it.add(courseId) }
    }

    /**
     * The handlers are static and take the presenter as an argument; each one first checks
     * isViewAttached, because a response can arrive after the screen has detached, and in that
     * case nothing is shown.
     */
    companion object {

        /**
         * Body for updateActiveInstallment; courseActiveInstallmentParams(12, 3) gives
         * {"courseId": 12, "activeInstallmentId": 3}.
         */
        fun courseActiveInstallmentParams(courseId: Int, activeInstallmentId: Int): JsonObject {
            return JsonObject().also {
                it.addProperty("courseId", courseId)
                it.addProperty("activeInstallmentId", activeInstallmentId)
            }
        }

        /**
         * Shared by markCourseFeatured and updateCourseStatus; courseStatusParams(12, 1) gives
         * {"courseId": 12, "status": 1}.
         */
        fun courseStatusParams(courseId: Int, status: Int): JsonObject {
            return JsonObject().also {
                it.addProperty("courseId", courseId)
                it.addProperty("status", status)
            }
        }

        /**
         * Shows the server message as a toast, where the other success handlers use showMessage.
         */
        fun onMarkFeaturedSuccess(presenter: OnlineOverviewPresenter<*>, response: BaseResponseModel) {
            if (!presenter.isViewAttached()) return
            presenter.getView().hideLoading()
            presenter.getView().showToast(response.getMessage())
        }

        fun onMarkFeaturedError(presenter: OnlineOverviewPresenter<*>, courseId: Int, newStatus: Int, error: Throwable) {
            if (!presenter.isViewAttached()) return
            presenter.getView().hideLoading()
            // The safe cast yields null for any throwable that is not a RetrofitException. The 406
            // comparison is then false and handleError receives null for the exception, together
            // with the retry Bundle.
            val e = error as? RetrofitException
            // The 406 response is treated as handled. Other failures get a retry Bundle holding
            // both ids, so "API_MARK_FEATURED" can replay markCourseFeatured.
            if (e?.getCode() == HttpURLConnection.HTTP_NOT_ACCEPTABLE) return
            presenter.handleError(e, Bundle().also {
                it.putInt("PARAM_COURSE_ID", courseId)
                it.putInt("PARAM_STATUS", newStatus)
            }, "API_MARK_FEATURED")
        }

        /**
         * The message is shown before onCourseDeleted is called, so it is displayed before the
         * view reacts to the deletion.
         */
        fun onDeleteCourseSuccess(presenter: OnlineOverviewPresenter<*>, response: BaseResponseModel) {
            if (!presenter.isViewAttached()) return
            presenter.getView().hideLoading()
            presenter.getView().showMessage(response.getMessage())
            presenter.getView().onCourseDeleted()
        }

        /**
         * Splits the reply's data block into order id, gateway order id and gateway timeout for
         * showOrderCreated.
         */
        fun onCartSuccess(presenter: OnlineOverviewPresenter<*>, cartResponse: CartResponseModel) {
            if (!presenter.isViewAttached()) return
            presenter.getView().hideDialog()
            presenter.getView().showOrderCreated(cartResponse.getData().getOrderId(), cartResponse.getData().getGatewayOrderId(), cartResponse.getData().getGatewayTimeout())
        }

        /**
         * Cart, checkout, gateway and signed-payload failures do not go through handleError, so
         * they leave no retry Bundle and retryRequest has no tag for them; the view shows the
         * RetrofitException error message, which is null for other throwables.
         */
        fun onCartError(presenter: OnlineOverviewPresenter<*>, error: Throwable) {
            if (!presenter.isViewAttached()) return
            presenter.getView().hideDialog()
            val e = error as? RetrofitException
            presenter.getView().showMessage(e?.getErrorMessage())
        }

        /**
         * Passes the whole data block to showCartData; unlike onCartSuccess, nothing is split out.
         */
        fun onCartDataSuccess(presenter: OnlineOverviewPresenter<*>, cartResponse: CartResponseModel) {
            if (!presenter.isViewAttached()) return
            presenter.getView().hideDialog()
            presenter.getView().showCartData(cartResponse.getData())
        }

        fun onCartDataError(presenter: OnlineOverviewPresenter<*>, error: Throwable) {
            if (!presenter.isViewAttached()) return
            presenter.getView().hideDialog()
            val e = error as? RetrofitException
            presenter.getView().showMessage(e?.getErrorMessage())
        }

        /**
         * Hides the progress dialog shown by getGateways and passes the full gateway response to
         * the view.
         */
        fun onGatewaysSuccess(presenter: OnlineOverviewPresenter<*>, response: GatewaysPayloadResponse) {
            if (!presenter.isViewAttached()) return
            presenter.getView().hideDialog()
            presenter.getView().showGateways(response)
        }

        fun onGatewaysError(presenter: OnlineOverviewPresenter<*>, error: Throwable) {
            if (!presenter.isViewAttached()) return
            presenter.getView().hideDialog()
            val e = error as? RetrofitException
            presenter.getView().showMessage(e?.getErrorMessage())
        }

        /**
         * A reply whose data is null is treated as a failure: the view shows the generic
         * some_error string from the app resources instead of a payload.
         */
        fun onSignedPayloadSuccess(presenter: OnlineOverviewPresenter<*>, response: SignedPayloadResponse) {
            if (!presenter.isViewAttached()) return
            presenter.getView().hideDialog()
            response.getData()?.let { presenter.getView().showSignedPayload(it) }
                ?: presenter.getView().showErrorMessage(presenter.getView().getViewContext().getString(R.string.some_error))
        }

        /**
         * Uses showErrorMessage, where the cart and gateway error handlers use showMessage.
         */
        fun onSignedPayloadError(presenter: OnlineOverviewPresenter<*>, error: Throwable) {
            if (!presenter.isViewAttached()) return
            presenter.getView().hideDialog()
            val e = error as? RetrofitException
            presenter.getView().showErrorMessage(e?.getErrorMessage())
        }

        /**
         * The response body is not read; any successful reply reports
         * onActiveInstallmentUpdated(true).
         */
        fun onActiveInstallmentSuccess(presenter: OnlineOverviewPresenter<*>, response: BaseResponseModel) {
            if (!presenter.isViewAttached()) return
            presenter.getView().hideLoading()
            presenter.getView().onActiveInstallmentUpdated(true)
        }

        fun onActiveInstallmentError(presenter: OnlineOverviewPresenter<*>, courseId: Int, activeInstallmentId: Int, error: Throwable) {
            if (!presenter.isViewAttached()) return
            presenter.getView().hideLoading()
            val e = error as? RetrofitException
            if (e?.getCode() == HttpURLConnection.HTTP_NOT_ACCEPTABLE) return
            // The retry tag saved here is "API_SET_ACTIVE_INSTALLMENT", so retryRequest replays
            // updateActiveInstallment with this course id and installment id.
            presenter.handleError(e, Bundle().also { b ->
                b.putInt("PARAM_COURSE_ID", courseId)
                b.putInt("PARAM_INSTALLMENT_ID", activeInstallmentId)
            }, "API_SET_ACTIVE_INSTALLMENT")
        }

        /**
         * The server message is always shown first. When the reply carries a publish model, its
         * isOpenModal flag is passed to onCourseStatusUpdated; when the model is null,
         * refreshCourseOverview runs instead.
         */
        fun onPublishResponse(presenter: OnlineOverviewPresenter<*>, response: PublishUnpublishResponseModel) {
            if (!presenter.isViewAttached()) return
            presenter.getView().hideLoading()
            presenter.getView().showMessage(response.getMessage())
            response.getPublishUnpublishModel()?.let {
                presenter.getView().onCourseStatusUpdated(it.isOpenModal())
            } ?: presenter.getView().refreshCourseOverview()
        }

        /**
         * Same pattern as onMarkFeaturedError, but the tag "API_UPDATE_COURSE_STATUS" makes
         * retryRequest replay updateCourseStatus, not markCourseFeatured.
         */
        fun onUpdateCourseStatusError(presenter: OnlineOverviewPresenter<*>, courseId: Int, newStatus: Int, error: Throwable) {
            if (!presenter.isViewAttached()) return
            presenter.getView().hideLoading()
            val e = error as? RetrofitException
            if (e?.getCode() == HttpURLConnection.HTTP_NOT_ACCEPTABLE) return
            presenter.handleError(e, Bundle().also { b ->
                b.putInt("PARAM_COURSE_ID", courseId)
                b.putInt("PARAM_STATUS", newStatus)
            }, "API_UPDATE_COURSE_STATUS")
        }

        /**
         * The Bundle holds only the course id, which is all that deleteCourse needs for the
         * "API_DEL_COURSE" retry.
         */
        fun onDeleteCourseError(presenter: OnlineOverviewPresenter<*>, courseId: Int, error: Throwable) {
            if (!presenter.isViewAttached()) return
            presenter.getView().hideLoading()
            val e = error as? RetrofitException
            if (e?.getCode() == HttpURLConnection.HTTP_NOT_ACCEPTABLE) return
            presenter.handleError(e, Bundle().also { b ->
                b.putInt("PARAM_COURSE_ID", courseId)
            }, "API_DEL_COURSE")
        }

        fun onSubscribeCartSuccess(presenter: OnlineOverviewPresenter<*>, setDefault: Boolean, stateKey: String?, selectedState: String, response: SubscribeCartResponseModel) {
            if (!presenter.isViewAttached()) return
            presenter.getView().hideLoading()
            // The default state is saved before the view is updated, and only when the caller
            // asked for it; a null stateKey is passed on as it is.
            if (setDefault) presenter.getDataManager().saveDefaultState(stateKey, selectedState)
            // When the server asks for a message to be shown, that message takes the place of
            // showCourseAccess. If the data model is null, or its flag is not true, the
            // purchase completes.
            if (CommonUtils.isTrue(response.getSubscribeCartDataModel()?.getShowMessage())) {
                presenter.getView().showMessage(response.getSubscribeCartDataModel()?.getMessageText())
            } else {
                presenter.getView().showCourseAccess()
            }
        }

        fun onPurchaseCourseError(presenter: OnlineOverviewPresenter<*>, orderId: String, razorpayTransactionId: String, totalAmount: Long, setDefault: Boolean, selectedState: String, stateKey: String?, isCouponApplied: Int, redemptionId: String?, couponCode: String?, activeInstallmentId: Int?, installmentNumbers: ArrayList<Int>?, error: Throwable) {
            if (!presenter.isViewAttached()) return
            presenter.getView().hideLoading()
            // Unlike the other error handlers, there is no 406 short-circuit here: every purchase
            // failure reaches handleError. The Bundle holds every value that retryRequest
            // reads back under "API_PURCHASE_COURSE"; a null installment id is left out.
            presenter.handleError(error as? RetrofitException, Bundle().also {
                it.putString("PARAM_ORDER_ID", orderId)
                it.putString("PARAM_TRANSACTION_ID", razorpayTransactionId)
                it.putLong("PARAM_AMOUNT", totalAmount)
                it.putBoolean("PARAM_SET_DEF", setDefault)
                it.putString("PARAM_SELECTED_STATE_NAME", selectedState)
                it.putString("PARAM_SELECTED_STATE_KEY", stateKey)
                it.putInt("PARAM_IS_COUPON_APPLIED", isCouponApplied)
                it.putString("PARAM_REDEMPTION_ID", redemptionId)
                it.putString("PARAM_COUPON_CODE", couponCode)
                // A null list is stored as null, and retryRequest reads it back as null, so the
                // rebuilt purchase body again has no installment fields.
                it.putIntegerArrayList("PARAM_INSTALLMENT_NUMBERS", installmentNumbers)
                activeInstallmentId?.let { id -> it.putInt("PARAM_INSTALLMENT_ID", id) }
            }, "API_PURCHASE_COURSE")
        }

        /**
         * Hides the loading indicator and passes the course tab settings to showBatchTabsSettings.
         */
        fun onBatchTabsSuccess(presenter: OnlineOverviewPresenter<*>, tabsOrderSettings: BatchTabsOrderSettings) {
            if (!presenter.isViewAttached()) return
            presenter.getView().hideLoading()
            presenter.getView().showBatchTabsSettings(tabsOrderSettings)
        }

        /**
         * The course id and the "API_GET_BATCH_TAB" tag let retryRequest call
         * loadCourseTabsSettings again.
         */
        fun onBatchTabsError(presenter: OnlineOverviewPresenter<*>, courseId: Int, error: Throwable) {
            if (!presenter.isViewAttached()) return
            presenter.getView().hideLoading()
            val e = error as? RetrofitException
            if (e?.getCode() == HttpURLConnection.HTTP_NOT_ACCEPTABLE) return
            presenter.handleError(e, Bundle().also { b ->
                b.putInt("PARAM_COURSE_ID", courseId)
            }, "API_GET_BATCH_TAB")
        }

        /**
         * Same settings type as onBatchTabsSuccess, but delivered to showBatchTabsOrder, the
         * callback for the batch-code request.
         */
        fun onBatchTabsOrderSuccess(presenter: OnlineOverviewPresenter<*>, tabsOrderSettings: BatchTabsOrderSettings) {
            if (!presenter.isViewAttached()) return
            presenter.getView().hideLoading()
            presenter.getView().showBatchTabsOrder(tabsOrderSettings)
        }

        /**
         * The retry Bundle stores the batch code as a String under "PARAM_BATCH_CODE", the key
         * that retryRequest reads for "API_GET_BATCH_TAB_ORDER".
         */
        fun onBatchTabsOrderError(presenter: OnlineOverviewPresenter<*>, batchCode: String, error: Throwable) {
            if (!presenter.isViewAttached()) return
            presenter.getView().hideLoading()
            val e = error as? RetrofitException
            if (e?.getCode() == HttpURLConnection.HTTP_NOT_ACCEPTABLE) return
            presenter.handleError(e, Bundle().also { b ->
                b.putString("PARAM_BATCH_CODE", batchCode)
            }, "API_GET_BATCH_TAB_ORDER")
        }

        /**
         * After showing the server message the overview is refreshed, so the screen reloads the
         * permissions just saved.
         */
        fun onSharePermissionSuccess(presenter: OnlineOverviewPresenter<*>, response: BaseResponseModel) {
            if (!presenter.isViewAttached()) return
            presenter.getView().hideLoading()
            presenter.getView().showMessage(response.getMessage())
            presenter.getView().refreshCourseOverview()
        }

        /**
         * The permission list goes into the Bundle as a parcelable list, which
         * putParcelableArrayList requires; retryRequest reads it back under "PARAM_SHARED_PERM"
         * and calls updateResellPermissions again with the same course id.
         */
        fun onSharePermissionError(presenter: OnlineOverviewPresenter<*>, courseId: Int, resellPermissions: ArrayList<ResellPermissionModel>, error: Throwable) {
            if (!presenter.isViewAttached()) return
            presenter.getView().hideLoading()
            val e = error as? RetrofitException
            if (e?.getCode() == HttpURLConnection.HTTP_NOT_ACCEPTABLE) return
            presenter.handleError(e, Bundle().also {
                it.putInt("PARAM_COURSE_ID", courseId)
                it.putParcelableArrayList("PARAM_SHARED_PERM", resellPermissions)
            }, "API_UPDATE_SHARED_PERM")
        }
    }

}
