/*
 * Declares the presenter calls for buying and managing a course, for any view extending
 * MvpMessageView. These cover cart and order requests, gateways, purchase confirmation, tab
 * settings, course status, deletion, featuring, resell permissions and the active installment.
 */
package app.overview.purchase

import co.classplus.app.data.model.videostore.overview.ResellPermissionModel
import app.ui.base.MvpMessageView
import app.ui.base.MvpPresenter

interface PurchaseContract<V : MvpMessageView> : MvpPresenter<V> {

    /**
     * deliveryAddressId and installmentId default to -1 and installmentNumbers to null, so a
     * caller that omits them passes -1 rather than null.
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
    fun updateCourseStatus(courseId: Int, status: Int)
    fun getGateways(courseId: Int?, state: String?)
    /**
     * Has no installmentNumbers parameter, unlike createOrder and getOrderIdV2.
     */
    fun getOrderId(
        courseId: Int,
        redemptionId: String?,
        amount: Long?,
        couponCode: String?,
        isCouponApplied: Int,
        deliveryAddressId: Int? = -1,
        installmentId: Int? = -1
    )
    fun loadCourseTabsSettings(courseId: Int)
    fun deleteCourse(courseId: Int)
    fun markCourseFeatured(courseId: Int, status: Int)
    /**
     * Here installmentId comes before installmentNumbers and defaults to -1, so positional callers
     * must follow this order.
     */
    fun purchaseCourse(
        orderId: String, razorpayTransactionId: String,
        amount: Long, setDefault: Boolean,
        selectedState: String, selectedValue: String?,
        isCouponApplied: Int, redemptionId: String?,
        couponCode: String?, installmentId: Int? = -1, installmentNumbers: ArrayList<Int>? = null
    )

    fun updateResellPermissions(courseId: Int, resellPermissions: ArrayList<ResellPermissionModel>)

    fun updateActiveInstallment(courseId: Int, activeInstallmentId: Int)
}
