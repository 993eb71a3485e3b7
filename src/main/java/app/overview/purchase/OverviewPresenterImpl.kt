/*
 * Runs the course purchase and overview requests for an OverviewView. Each public method shows
 * loading, builds a Gson JsonObject body and calls DataManager or OverviewApi on the io scheduler.
 * The result comes back on the ui scheduler to a matching handler in the companion object. Every
 * handler checks again that a view is attached, hides loading and passes data or error text to the
 * view. All subscriptions go into the shared CompositeDisposable. When the purchase or overview
 * call fails, its arguments go to handleError in a Bundle under a request tag, and retryRequest
 * reads that Bundle back to resend the same call.
 */
package app.overview.purchase

import android.os.Bundle

import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.bundlerecommendation.CartResponseModel
import co.classplus.app.data.model.bundlerecommendation.GatewaysPayloadResponse
import co.classplus.app.data.model.bundlerecommendation.SignedPayloadResponse
import co.classplus.app.data.model.videostore.overview.CourseCouponsModel
import co.classplus.app.data.model.videostore.overview.GetOverviewModel
import co.classplus.app.data.model.videostore.overview.SubscribeCartResponseModel
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BasePresenter
import co.kevin.hvauq.R

import app.data.DataManager
import app.data.network.api.OverviewApi
import app.ui.common.utils.CommonUtils
import app.utils.rx.SchedulerProvider

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import io.reactivex.disposables.CompositeDisposable

import java.net.HttpURLConnection

import javax.inject.Inject

class OverviewPresenterImpl<V : OverviewView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), OverviewPresenter<V> {

    /**
     * GraphQL text that buildCouponsQuery sends with the variables from buildVariables. It asks
     * for the course price, whether the student holds at least one coupon (limit 1), and the
     * CLAIMED redeems for the course. The mapper block after the query reads only redeems[0], so
     * with two claimed redeems only the first coupon and redeem id are used. With none, both are
     * null and no redeemId is set.
     */
    var overviewQuery = "query (\$token: String!, \$courseId:String!, \$primaryCourseId: String, \$isBundlingCourse: Boolean) {\n" +
        " withAuth(token:\$token) {\n" +
        "user {\n" +
        "  region\n" +
        "  language\n" +
        "  coursePrice(courseIds: [\$courseId], primaryCourseId: \$primaryCourseId, isBundlingCourse: \$isBundlingCourse){\n" +
        "   id\n" +
        "   handlingFactor\n" +
        "   ifFeeHandledByTutor\n" +
        "   redeemableAmount\n" +
        "   discount\n" +
        "   price\n" +
        "   name\n" +
        "  }\n" +
        "  student{\n" +
        "     hashCoupons : coupons(limit:1,offset: 0){\n" +
        "       id\n" +
        "      }\n" +
        "   }\n" +
        "  redeems(courseIds: [\$courseId], state: CLAIMED){ \n" +
        "    id\n" +
        "   coupon{\n" +
        "     id\n" +
        "     code\n" +
        "     name\n" +
        "     amount\n" +
        "     discountType\n" +
        "     couponType\n" +
        "     maxAmount\n" +
        "     totalLimit\n" +
        "     userLimit\n" +
        "     startDateTime\n" +
        "     endDateTime\n" +
        "     courseIds\n" +
        "      totalRedeem: redeemCount(notInState: REVERSED,isTotalCount: true)\n" +
        "      redeemCount(notInState: REVERSED,isTotalCount: false)\n" +
        "     isApplicableToAllCourses\n" +
        "    }\n" +
        "   }\n" +
        " }}}\n" +
        "mapper<safejs- " +
        " \n" +
        "const hashCoupon = data.withAuth.user.student.hashCoupons.length > 0;\n" +
        "const coupon = data.withAuth.user.redeems && data.withAuth.user.redeems.length ? [data.withAuth.user.redeems[0].coupon] : null;\n" +
        "const redeemId = data.withAuth.user.redeems && data.withAuth.user.redeems.length ? data.withAuth.user.redeems[0].id : null;\n" +
        "data = courseOverview(coupon, data.withAuth.user.coursePrice, 0, true, hashCoupon, null, 0, data.withAuth.user.region, data.withAuth.user.language);\n" +
        "if (redeemId) {\n" +
        "data.label.redeemId = redeemId ;\n" +
        "data.coupons[0].coupon.redeemId = redeemId " +
        "}\n" +
        "-js>\n"

    /**
     * Asks createCartOrder for an order using buildPurchaseRequest with includeOrderId false and
     * no installment numbers, so the body has no orderId, paymentType or installmentNumbers. On
     * success the view gets showOrderCreated.
     */
    override fun getOrderId(courseId: Int, redemptionId: String?, amount: Long?, couponCode: String?, isCouponApplied: Int, deliveryAddressId: Int?, installmentId: Int?) {

        // With no view attached nothing is sent and no loading is shown, so no handler later has
        // to hide it.
        if (!isViewAttached) {
            return
        }
        mvpView?.showLoading()
        // The subscription is held in the presenter's CompositeDisposable, like every other
        // request made here.
        compositeDisposable.add(
            dataManager.createCartOrder(
                dataManager.accessToken,
                buildPurchaseRequest(false, courseId, redemptionId, amount, couponCode, isCouponApplied, null, deliveryAddressId, installmentId, null)
            ).subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ onPaymentOrderSuccess(this, it) }, { onPaymentOrderError(this, it) })
        )
    }

    /**
     * The handlers are static and take the presenter as an argument. Each checks isViewAttached
     * again because the response arrives later on the ui scheduler, and the view may have gone by
     * then. In that case even hideLoading is skipped.
     */
    companion object {
        private fun <V : OverviewView> onPaymentOrderError(
            presenter: OverviewPresenterImpl<V>,
            e: Throwable?
        ) {
            if (!presenter.isViewAttached) {
                return
            }
            presenter.mvpView?.hideLoading()
            // Only a RetrofitException carries errorMessage; any other throwable, or null, leaves
            // the toast text null.
            val exception = if (e is RetrofitException) e else null
            presenter.mvpView?.showToast(exception?.errorMessage)

        }

        private fun <V : OverviewView> onPaymentOrderSuccess(presenter: OverviewPresenterImpl<V>, response: CartResponseModel) {

            if (!presenter.isViewAttached) {
                return
            }
            presenter.mvpView?.hideLoading()

            // The three values are forwarded unchecked, so null ids or a null timeout reach the
            // view as null.
            presenter.mvpView?.showOrderCreated(response.data.orderId, response.data.gatewayOrderId, response.data.gatewayTimeout)

        }

        private fun <V : OverviewView> onCartDataSuccess(presenter: OverviewPresenterImpl<V>, response: CartResponseModel) {
            if (!presenter.isViewAttached) {
                return
            }
            presenter.mvpView?.hideLoading()
            // Passes response.data to showCartData as it is, null included.
            presenter.mvpView?.showCartData(response.data)
        }

        private fun <V : OverviewView> onCartDataError(presenter: OverviewPresenterImpl<V>, e: Throwable?) {
            if (!presenter.isViewAttached) {
                return
            }
            presenter.mvpView?.hideLoading()
            val exception = if (e is RetrofitException) e else null
            presenter.mvpView?.showToast(exception?.errorMessage)
        }

        /**
         * An errors list in a successful response takes precedence over data: the coupons are not
         * shown, and the first error's message is toasted unless it is null or the text "null" in
         * any case. For example, "Coupon expired" gives a toast, while a null message becomes
         * "null" and shows nothing. A null response has no errors, so showCoupons receives null.
         */
        private fun <V : OverviewView> onCouponsSuccess(presenter: OverviewPresenterImpl<V>, response: CourseCouponsModel?) {
            if (!presenter.isViewAttached) {
                return
            }
            presenter.mvpView?.hideLoading()
            val errors = response?.errors
            if (errors != null) {
                val message = errors[0].message ?: "null"
                if (!message.equals("null", true)) {
                    presenter.mvpView?.showToast(message)
                }
            } else {
                presenter.mvpView?.showCoupons(response)
            }
        }

        private fun <V : OverviewView> onCouponsError(presenter: OverviewPresenterImpl<V>, throwable: Throwable) {
            if (!presenter.isViewAttached) {
                return
            }
            presenter.mvpView?.hideLoading()
            // The throwable is ignored, and the view always gets something_went_wrong, read from
            // the application context rather than the view's.
            presenter.mvpView?.showErrorMessage(ClassplusApplication.appContext.getString(R.string.something_went_wrong))
        }

        private fun <V : OverviewView> onSignedPayloadSuccess(presenter: OverviewPresenterImpl<V>, response: SignedPayloadResponse) {
            if (!presenter.isViewAttached) {
                return
            }
            presenter.mvpView?.hideLoading()
            val data = response.data
            // A response without data is treated as a failure and shows some_error from the view's
            // context. If that context is null, showErrorMessage receives null.
            if (data != null) {
                presenter.mvpView?.showSignedPayload(data)
            } else {
                presenter.mvpView?.showErrorMessage(presenter.mvpView?.getViewContext()?.getString(R.string.some_error))
            }
        }

        private fun <V : OverviewView> onSignedPayloadError(presenter: OverviewPresenterImpl<V>, e: Throwable?) {
            if (!presenter.isViewAttached) {
                return
            }
            presenter.mvpView?.hideLoading()
            val exception = if (e is RetrofitException) e else null
            // Unlike the toast-based handlers, this one reports through showErrorMessage, with
            // null text for a non-Retrofit throwable.
            presenter.mvpView?.showErrorMessage(exception?.errorMessage)
        }

        private fun <V : OverviewView> onGatewaysSuccess(presenter: OverviewPresenterImpl<V>, response: GatewaysPayloadResponse) {
            if (!presenter.isViewAttached) {
                return
            }
            presenter.mvpView?.hideLoading()
            // The whole gateways response goes to the view unfiltered.
            presenter.mvpView?.showGateways(response)
        }

        private fun <V : OverviewView> onGatewaysError(presenter: OverviewPresenterImpl<V>, e: Throwable?) {
            if (!presenter.isViewAttached) {
                return
            }
            presenter.mvpView?.hideLoading()
            val exception = if (e is RetrofitException) e else null
            presenter.mvpView?.showToast(exception?.errorMessage)
        }

        private fun <V : OverviewView> onOverviewSuccess(presenter: OverviewPresenterImpl<V>, response: GetOverviewModel) {
            if (!presenter.isViewAttached) {
                return
            }
            presenter.mvpView?.hideLoading()
            // The states come from DataManager, not from the overview response, and are handed to
            // the view together with the overview model.
            val states = presenter.dataManager.states
            presenter.mvpView?.showOverview(response.overviewModel, states)
        }

        private fun <V : OverviewView> onOverviewError(presenter: OverviewPresenterImpl<V>, courseId: Int, throwable: Throwable) {
            if (!presenter.isViewAttached) {
                return
            }
            presenter.mvpView?.hideLoading()
            // A non-Retrofit throwable leaves exception null, so it fails the 406 test and reaches
            // handleError as null. The bundle holds only the course id, which is why retryRequest
            // can rebuild getOverview but not its isBundlingCourse flag.
            val exception = if (throwable is RetrofitException) throwable else null
            // a 406 response is not passed on to the error handler
            if (!(exception != null && exception.code == HttpURLConnection.HTTP_NOT_ACCEPTABLE)) {
                val bundle = Bundle()
                bundle.putInt("PARAM_COURSE_ID", courseId)
                presenter.handleError(exception, bundle, "API_GET_OVERVIEW")
            }
        }

        private fun <V : OverviewView> onPurchaseSuccess(
            presenter: OverviewPresenterImpl<V>, setDefault: Boolean, selectedValue: String?,
            selectedState: String, response: SubscribeCartResponseModel
        ) {
            if (!presenter.isViewAttached) {
                return
            }
            presenter.mvpView?.hideLoading()
            // The default state is saved before the message check, so it is stored even when the
            // response only shows a message.
            if (setDefault) {
                presenter.dataManager.saveDefaultState(selectedValue, selectedState)
            }
            val cartData = response.subscribeCartDataModel
            // When the showMessage flag passes CommonUtils.isTrue, the message text is toasted and
            // showCourseAccess is not called.
            if (CommonUtils.isTrue(cartData?.showMessage)) {
                presenter.mvpView?.showToast(response.subscribeCartDataModel?.messageText)
                return
            }
            // Reached only when no message was shown.
            presenter.mvpView?.showCourseAccess()
        }

        /**
         * Every purchase argument is saved in the bundle under the keys retryRequest reads
         * back, so a retry of API_PURCHASE_COURSE can resend the same subscribe request.
         */
        private fun <V : OverviewView> onPurchaseError(
            presenter: OverviewPresenterImpl<V>, orderId: String, razorpayTransactionId: String,
            amount: Long, setDefault: Boolean, selectedState: String, selectedValue: String?,
            isCouponApplied: Int, redemptionId: String?, couponCode: String?,
            installmentNumbers: ArrayList<Int>?, installmentId: Int?, throwable: Throwable
        ) {
            if (!presenter.isViewAttached) {
                return
            }
            presenter.mvpView?.hideLoading()
            val bundle = Bundle()
            bundle.putString("PARAM_ORDER_ID", orderId)
            bundle.putString("PARAM_TRANSACTION_ID", razorpayTransactionId)
            bundle.putLong("PARAM_AMOUNT", amount)
            bundle.putBoolean("PARAM_SET_DEF", setDefault)
            bundle.putString("PARAM_SELECTED_STATE_NAME", selectedState)
            bundle.putString("PARAM_SELECTED_STATE_KEY", selectedValue)
            bundle.putInt("PARAM_IS_COUPON_APPLIED", isCouponApplied)
            bundle.putString("PARAM_REDEMPTION_ID", redemptionId)
            bundle.putString("PARAM_COUPON_CODE", couponCode)
            bundle.putIntegerArrayList("PARAM_INSTALLMENT_NUMBERS", installmentNumbers)
            // Only a non-null installment id is stored, so retryRequest's containsKey test can
            // return null instead of getInt's 0.
            installmentId?.let { bundle.putInt("PARAM_INSTALLMENT_ID", it) }
            // The bundle and tag are passed whatever the throwable is; a non-Retrofit throwable is
            // passed as null.
            presenter.handleError(if (throwable is RetrofitException) throwable else null, bundle, "API_PURCHASE_COURSE")
        }
    }

    /**
     * Adds the course to the cart with addToCart and buildCartRequest, which unlike
     * buildPurchaseRequest carries the gateway code, state and checkoutPayload. The response goes
     * to showCartData.
     */
    override fun getOrderIdV2(gatewayCode: String?, courseId: Int, redemptionId: String?, amount: Long?, couponCode: String?, isCouponApplied: Int, deliveryAddressId: Int?, state: String?, installmentId: Int?, installmentNumbers: ArrayList<Int>?) {
        if (!isViewAttached) {
            return
        }
        mvpView?.showLoading()
        compositeDisposable.add(
            dataManager.addToCart(
                dataManager.accessToken,
                buildCartRequest(
                    courseId,
                    redemptionId,
                    amount,
                    couponCode,
                    isCouponApplied,
                    deliveryAddressId,
                    installmentId,
                    installmentNumbers,
                    gatewayCode,
                    state
                )
            ).subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ onCartDataSuccess(this, it) }, { onCartDataError(this, it) })
        )
    }

    /**
     * Fetches coupons through the GraphQL endpoint with overviewQuery. A successful call can still
     * carry errors, which onCouponsSuccess checks before showing coupons.
     */
    override fun getCourseCoupons(courseId: Int) {
        if (!isViewAttached) {
            return
        }

        mvpView?.showLoading()
        compositeDisposable.add(
            dataManager.graphQl(buildCouponsQuery(courseId))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ onCouponsSuccess(this, it) }, { onCouponsError(this, it) })
        )
    }

    /**
     * Calls createOrder with buildPurchaseRequest(true, ...), so the body also carries the given
     * orderId, null included, and paymentType. A response with data goes to showSignedPayload; one
     * without data goes to an error message.
     */
    override fun createOrder(courseId: Int, redemptionId: String?, amount: Long?, couponCode: String?, isCouponApplied: Int, orderId: String?, deliveryAddressId: Int?, installmentId: Int?, installmentNumbers: ArrayList<Int>?) {
        if (!isViewAttached) {
            return
        }
        mvpView?.showLoading()
        compositeDisposable.add(
            dataManager.createOrder(
                dataManager.accessToken,
                buildPurchaseRequest(true, courseId, redemptionId, amount, couponCode, isCouponApplied, orderId, deliveryAddressId, installmentId, installmentNumbers)
            ).subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ onSignedPayloadSuccess(this, it) }, { onSignedPayloadError(this, it) })
        )
    }


    /**
     * courseId and state are passed to getGateways as given, nulls included. Errors are toasted
     * rather than sent through showErrorMessage.
     */
    override fun getGateways(courseId: Int?, state: String?) {
        if (!isViewAttached) {
            return
        }
        mvpView?.showLoading()
        compositeDisposable.add(
            dataManager.getGateways(dataManager.accessToken, courseId, state)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ onGatewaysSuccess(this, it) }, { onGatewaysError(this, it) })
        )
    }

    /**
     * Sends the order id, payment transaction id and amount to subscribeCart. Unlike most requests
     * here, it has no isViewAttached check before showing loading. retryRequest calls it with the
     * values read back from the error bundle.
     */
    override fun purchaseCourse(
        orderId: String, razorpayTransactionId: String, amount: Long, setDefault: Boolean,
        selectedState: String, selectedValue: String?, isCouponApplied: Int, redemptionId: String?,
        couponCode: String?, installmentNumbers: ArrayList<Int>?, installmentId: Int?
    ) {
        mvpView?.showLoading()
        compositeDisposable.add(
            dataManager.subscribeCart(
                dataManager.accessToken,
                buildSubscribeRequest(orderId, razorpayTransactionId, amount, selectedState, isCouponApplied, redemptionId, couponCode, installmentNumbers, installmentId)
            ).subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { onPurchaseSuccess(this, setDefault, selectedValue, selectedState, it) },
                    {
                        // The error lambda closes over every argument, so onPurchaseError can
                        // store all of them for a retry.
                        onPurchaseError(
                            this, orderId, razorpayTransactionId, amount, setDefault, selectedState,
                            selectedValue, isCouponApplied, redemptionId, couponCode, installmentNumbers, installmentId, it
                        )
                    }
                )
        )
    }


    /**
     * Builds the body shared by getOrderId and createOrder. courseList is always a one-item array.
     * redemptionId, currentAmount and couponCode are always present, stored as JsonNull when null.
     * deliveryAddressId and installmentId appear only when CommonUtils.isValidId accepts them. For
     * example, courseId 42 with installmentNumbers [1, 2] gives courseList [42] and
     * installmentNumbers [1, 2]; an empty list gives [], and null omits the key.
     */
    private fun buildPurchaseRequest(includeOrderId: Boolean, courseId: Int, redemptionId: String?, amount: Long?, couponCode: String?, isCouponApplied: Int, orderId: String?, deliveryAddressId: Int?, installmentId: Int?, installmentNumbers: ArrayList<Int>?): JsonObject {
        val purchaseRequest = JsonObject()
        val courseList = buildCourseList(courseId)
        purchaseRequest.add("courseList", courseList)
        purchaseRequest.addProperty("redemptionId", redemptionId)
        purchaseRequest.addProperty("currentAmount", amount)
        purchaseRequest.addProperty("couponCode", couponCode)
        purchaseRequest.addProperty("isCouponApplied", isCouponApplied)
        if (CommonUtils.isValidId(deliveryAddressId)) {
            purchaseRequest.addProperty("deliveryAddressId", deliveryAddressId)
        }
        if (CommonUtils.isValidId(installmentId)) {
            purchaseRequest.addProperty("installmentId", installmentId)
        }
        if (installmentNumbers != null) {
            val jsonArray = JsonArray()
            for (installmentNumber in installmentNumbers) {
                jsonArray.add(installmentNumber)
            }
            purchaseRequest.add("installmentNumbers", jsonArray)
        }
        // When includeOrderId is true, orderId and paymentType "orderId" are added. createOrder
        // passes true and getOrderId passes false, so only the create-order request carries them.
        if (includeOrderId) {
            purchaseRequest.addProperty("orderId", orderId)
            purchaseRequest.addProperty("paymentType", "orderId")
        }
        return purchaseRequest
    }

    /**
     * Has the same base fields as buildPurchaseRequest. It adds gatewayCode only when
     * CommonUtils.isNotEmpty accepts it, a fixed checkoutPayload of 1, and state, which is added
     * even when null. No orderId or paymentType is ever set here.
     */
    private fun buildCartRequest(
        courseId: Int, redemptionId: String?, amount: Long?, couponCode: String?,
        isCouponApplied: Int, deliveryAddressId: Int?, installmentId: Int?, installmentNumbers: ArrayList<Int>?,
        gatewayCode: String?, state: String?
    ): JsonObject {
        val cartRequest = JsonObject()
        val courseList = buildCourseList(courseId)
        cartRequest.add("courseList", courseList)
        cartRequest.addProperty("redemptionId", redemptionId)
        cartRequest.addProperty("currentAmount", amount)
        cartRequest.addProperty("couponCode", couponCode)
        cartRequest.addProperty("isCouponApplied", isCouponApplied)
        if (CommonUtils.isNotEmpty(gatewayCode)) {
            cartRequest.addProperty("gatewayCode", gatewayCode)
        }
        if (CommonUtils.isValidId(deliveryAddressId)) {
            cartRequest.addProperty("deliveryAddressId", deliveryAddressId)
        }
        if (CommonUtils.isValidId(installmentId)) {
            cartRequest.addProperty("installmentId", installmentId)
        }
        if (installmentNumbers != null) {
            val jsonArray = JsonArray()
            for (installmentNumber in installmentNumbers) {
                jsonArray.add(installmentNumber)
            }
            cartRequest.add("installmentNumbers", jsonArray)
        }

        cartRequest.addProperty("checkoutPayload", 1)
        cartRequest.addProperty("state", state)
        return cartRequest
    }

    /**
     * Wraps one course id in a JSON array, so 42 becomes [42], the form courseList takes in both
     * request builders.
     */
    private fun buildCourseList(courseId: Int): JsonArray {
        val list = JsonArray()
        list.add(courseId)
        return list
    }

    /**
     * API_PURCHASE_COURSE and API_GET_OVERVIEW are retried; a null bundle, a null tag or any other
     * tag does nothing. Missing string keys come back as empty strings, missing numbers as 0 or
     * false, and a missing installment id as null.
     */
    override fun retryRequest(extras: Bundle?, requestTag: String?) {

        extras?.also { non_null_extras ->
            requestTag?.let { non_null_requestTag ->
                when (non_null_requestTag) {
                    "API_GET_OVERVIEW" -> getOverview(non_null_extras.getInt("PARAM_COURSE_ID"), false)
                    "API_PURCHASE_COURSE" -> {
                        val orderId = non_null_extras.getString("PARAM_ORDER_ID", "")
                        val transactionId = non_null_extras.getString("PARAM_TRANSACTION_ID", "")
                        val amount = non_null_extras.getLong("PARAM_AMOUNT")
                        val setDefault = non_null_extras.getBoolean("PARAM_SET_DEF")
                        val selectedState = non_null_extras.getString("PARAM_SELECTED_STATE_NAME", "")
                        // selectedValue, redemptionId and couponCode are read without a default,
                        // so a missing key gives null, matching their nullable parameters.
                        val selectedValue = non_null_extras.getString("PARAM_SELECTED_STATE_KEY")
                        val isCouponApplied = non_null_extras.getInt("PARAM_IS_COUPON_APPLIED")
                        val redemptionId = non_null_extras.getString("PARAM_REDEMPTION_ID")
                        val couponCode = non_null_extras.getString("PARAM_COUPON_CODE")
                        val installmentNumbers = non_null_extras.getIntegerArrayList("PARAM_INSTALLMENT_NUMBERS")
                        // containsKey is needed because getInt returns 0 for an absent key, which
                        // would turn no installment into installment id 0.
                        val installmentId = if (non_null_extras.containsKey("PARAM_INSTALLMENT_ID")) non_null_extras.getInt("PARAM_INSTALLMENT_ID") else null

                        purchaseCourse(
                            orderId,
                            transactionId,
                            amount,
                            setDefault,
                            selectedState,
                            selectedValue,
                            isCouponApplied,
                            redemptionId,
                            couponCode,
                            installmentNumbers,
                            installmentId
                        )
                    }
                }
            }
        }
    }

    /**
     * Builds the subscribeCart body. installmentId and installmentNumbers are added only as a
     * pair: numbers [3] with a null id, which a retry without a stored id produces, sends neither.
     * redemptionId and couponCode are always present, as JsonNull when null.
     */
    private fun buildSubscribeRequest(
        order_id: String, transaction_id: String, total_amount: Long,
        state: String, is_coupon_applied: Int, redemptionId: String?,
        couponCode: String?, installmentNumbers: ArrayList<Int>?, installmentId: Int?
    ): JsonObject {
        val subscribeCartRequest = JsonObject()
        subscribeCartRequest.addProperty("orderId", order_id)
        subscribeCartRequest.addProperty("paymentTransactionId", transaction_id)
        subscribeCartRequest.addProperty("totalAmount", total_amount)
        subscribeCartRequest.addProperty("state", state)
        subscribeCartRequest.addProperty("isCouponApplied", is_coupon_applied)
        subscribeCartRequest.addProperty("redemptionId", redemptionId)
        subscribeCartRequest.addProperty("couponCode", couponCode)
        if (installmentNumbers != null && installmentId != null) {
            subscribeCartRequest.addProperty("installmentId", installmentId)
            val jsonArray = JsonArray()
            for (installmentNumber in installmentNumbers) {
                jsonArray.add(installmentNumber)
            }
            subscribeCartRequest.add("installmentNumbers", jsonArray)
        }
        return subscribeCartRequest
    }

    /**
     * Loads the overview through OverviewApi. It shows loading without an isViewAttached check and
     * passes courseId to the error handler, so a failure can be retried.
     */
    override fun getOverview(courseId: Int, isBundlingCourse: Boolean) {
        mvpView?.showLoading()
        compositeDisposable.add(
            OverviewApi.getOverview(
                dataManager,
                dataManager.accessToken,
                courseId,
                isBundlingCourse
            )
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { onOverviewSuccess(this, it) },
                    { onOverviewError(this, courseId, it) }
                )
        )
    }

    /**
     * Wraps overviewQuery and its variables in the usual GraphQL body of query plus variables.
     */
    private fun buildCouponsQuery(courseId: Int): JsonObject {
        val request = JsonObject()
        request.addProperty("query", overviewQuery)
        request.add("variables", buildVariables(courseId))
        return request
    }

    private fun buildVariables(courseId: Int): JsonObject {
        val variables = JsonObject()
        variables.addProperty("token", dataManager.accessToken)
        // The query declares courseId as String!, so the int is sent as text, 42 as "42", and
        // reused as primaryCourseId. isBundlingCourse is always false here.
        variables.addProperty("courseId", courseId.toString())
        variables.addProperty("primaryCourseId", courseId.toString())
        variables.addProperty("isBundlingCourse", false)
        return variables
    }
}
