/*
 * Declares the calls the overview screen makes on its presenter: the overview and coupons, then
 * the purchase chain of gateways, cart, order, signed order and purchase, each answered through
 * OverviewView.
 */
package app.overview.purchase

import app.ui.base.MvpPresenter

/**
 * Presenter for the course overview screen. As in PurchaseContract, -1 for an address or
 * installment id means none.
 */
interface OverviewPresenter<V : OverviewView> : MvpPresenter<V> {

    fun getOverview(courseId: Int, isBundlingCourse: Boolean)

    fun getCourseCoupons(courseId: Int)

    fun getGateways(courseId: Int?, state: String?)

    /**
     * state comes after parameters that have defaults and has none of its own, so a caller that
     * skips those defaults must pass it by name, as in state = state.
     */
    fun getOrderIdV2(
        gatewayCode: String?,
        courseId: Int,
        redemptionId: String?,
        amount: Long?,
        couponCode: String?,
        isCouponApplied: Int,
        deliveryAddressId: Int? = -1,
        state: String?,
        installmentId: Int? = -1,
        installmentNumbers: ArrayList<Int>? = null
    )

    fun getOrderId(
        courseId: Int,
        redemptionId: String?,
        amount: Long?,
        couponCode: String?,
        isCouponApplied: Int,
        deliveryAddressId: Int? = -1,
        installmentId: Int? = -1
    )

    fun createOrder(
        courseId: Int,
        redemptionId: String?,
        amount: Long?,
        couponCode: String?,
        isCouponApplied: Int,
        orderId: String?,
        deliveryAddressId: Int?,
        installmentId: Int?,
        installmentNumbers: ArrayList<Int>?
    )

    /**
     * Unlike the order calls, installmentId here defaults to null rather than -1.
     */
    fun purchaseCourse(
        orderId: String, razorpayTransactionId: String, amount: Long, setDefault: Boolean,
        selectedState: String, selectedValue: String?, isCouponApplied: Int, redemptionId: String?,
        couponCode: String?, installmentNumbers: ArrayList<Int>? = null, installmentId: Int? = null
    )
}
