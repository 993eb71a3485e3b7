/*
 * Declares the screen callbacks for a course checkout flow on top of MvpMessageView. A presenter
 * calls them to deliver tab settings, cart data, gateways, signed payloads, created orders, course
 * status changes and error or info text.
 */
package app.overview.purchase

import co.classplus.app.data.model.batch.settings.BatchTabsOrderSettings
import co.classplus.app.data.model.bundlerecommendation.DataCart
import co.classplus.app.data.model.bundlerecommendation.GatewaysPayloadResponse
import co.classplus.app.data.model.bundlerecommendation.SignedPayloadData
import app.ui.base.MvpMessageView

interface CheckoutView : MvpMessageView {

    fun showBatchTabsSettings(tabsOrderSettings: BatchTabsOrderSettings)

    /**
     * Redeclared with override, so this is MvpMessageView's member and not a new one.
     */
    override fun showRetry()

    fun showInfoMessage(message: String?)

    fun showSignedPayload(signedPayloadData: SignedPayloadData)

    /**
     * All three values are nullable, so an implementation must handle a missing id or timeout.
     */
    fun showOrderCreated(orderId: String?, gatewayOrderId: String?, gatewayTimeout: Int?)

    fun showBatchTabsOrder(tabsOrderSettings: BatchTabsOrderSettings?)

    fun showCourseAccess()

    fun showDeliveryAddress(deliveryAddressId: Int?)

    fun hideDialog()

    fun onActiveInstallmentUpdated(isExpanded: Boolean)

    fun showProgressDialog()

    fun showCartData(cartData: DataCart?)

    fun showPaymentLoading()

    fun showGateways(gateways: GatewaysPayloadResponse)

    fun showErrorMessage(message: String?)

    fun onCourseDeleted()

    /**
     * isOpenModal asks the screen to open its modal after a publish or unpublish.
     */
    fun onCourseStatusUpdated(isOpenModal: Boolean)

    fun refreshCourseOverview()

}
