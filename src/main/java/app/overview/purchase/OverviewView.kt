/*
 * Declares the callbacks an overview presenter uses to hand back the course, its coupons and each
 * purchase step's result, on top of the shared loading and message calls.
 */
package app.overview.purchase

import app.ui.base.MvpMessageView
import co.classplus.app.data.model.bundlerecommendation.DataCart
import co.classplus.app.data.model.bundlerecommendation.GatewaysPayloadResponse
import co.classplus.app.data.model.bundlerecommendation.SignedPayloadData
import co.classplus.app.data.model.videostore.overview.CourseCouponsModel
import co.classplus.app.data.model.videostore.overview.GetOverviewModel

/**
 * View for the course overview screen, where a course is bought.
 */
interface OverviewView : MvpMessageView {

    fun showOverview(overview: GetOverviewModel.OverViewModel, states: ArrayList<String>)

    fun showCoupons(coupons: CourseCouponsModel?)

    fun showGateways(gateways: GatewaysPayloadResponse)

    fun showCartData(cartData: DataCart?)

    /**
     * gatewayTimeout may be null; PurchaseActivity then shows it as 0.
     */
    fun showOrderCreated(orderId: String?, gatewayOrderId: String?, gatewayTimeout: Int?)

    fun showSignedPayload(signedPayloadData: SignedPayloadData)

    fun showCourseAccess()

    fun showErrorMessage(message: String?)
}
