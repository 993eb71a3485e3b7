/*
 * Holds the purchase state shared by the checkout and overview screens and wires the five purchase
 * buttons to abstract request methods, which each screen answers with its own presenter. The
 * answers come back through the show methods here, which store the gateway code, order id and
 * amount that later requests read, so each step relies on the one before having answered. State,
 * coupon, default flag and transaction id are not stored; they are read from their fields on every
 * access.
 */
package app.overview.purchase

import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import app.ui.base.BaseActivity
import co.classplus.app.data.model.bundlerecommendation.DataCart
import co.classplus.app.data.model.bundlerecommendation.GatewaysPayloadResponse
import co.classplus.app.data.model.bundlerecommendation.SignedPayloadData
import co.kevin.hvauq.R

/**
 * What the checkout and overview screens share to buy a course (layout_purchase): state and coupon,
 * gateways, the cart, its order, the signed order and the purchase after payment.
 */
abstract class PurchaseActivity : BaseActivity() {

    /**
     * Stays -1 until bindPurchaseControls reads the intent, and remains -1 when the extra is
     * missing.
     */
    protected var courseId = -1
    protected var gatewayCode: String? = null
    /**
     * Set first by the cart answer and replaced by showOrderCreated, so the purchase sends the
     * latest order id.
     */
    protected var orderId: String? = null
    protected var amount = 0L

    protected val state get() = findViewById<EditText>(R.id.et_state).text.toString()
    /**
     * Blank coupon text becomes null, so no coupon is sent; isCouponApplied follows from it: 1 for
     * "SAVE10" and 0 for an empty field.
     */
    protected val couponCode get() = findViewById<EditText>(R.id.et_coupon).text.toString().takeIf { it.isNotEmpty() }
    protected val isCouponApplied get() = if (couponCode != null) 1 else 0
    protected val setDefault get() = findViewById<CheckBox>(R.id.cb_set_default).isChecked
    protected val transactionId get() = findViewById<EditText>(R.id.et_transaction).text.toString()

    protected abstract fun requestGateways()
    protected abstract fun requestCart()
    protected abstract fun requestCartOrder()
    protected abstract fun requestSignedOrder()
    protected abstract fun requestPurchase()

    protected fun bindPurchaseControls() {
        // Must run after setContentView, since it looks up the buttons in the loaded layout.
        courseId = intent.getIntExtra(EXTRA_COURSE_ID, -1)
        findViewById<Button>(R.id.btn_gateways).setOnClickListener { requestGateways() }
        findViewById<Button>(R.id.btn_checkout_cart).setOnClickListener { requestCart() }
        findViewById<Button>(R.id.btn_cart_order).setOnClickListener { requestCartOrder() }
        findViewById<Button>(R.id.btn_signed_order).setOnClickListener { requestSignedOrder() }
        findViewById<Button>(R.id.btn_purchase).setOnClickListener { requestPurchase() }
    }

    fun showGateways(gateways: GatewaysPayloadResponse) {
        // Only the first gateway's code is kept; an empty or missing list leaves gatewayCode null
        // for the next cart request.
        gatewayCode = gateways.data?.firstOrNull()?.code
        findViewById<TextView>(R.id.tv_gateways).text = gateways.data?.joinToString(", ") { it.name ?: "" }
    }

    fun showCartData(cartData: DataCart?) {
        orderId = cartData?.orderId
        // A cart without a total keeps the amount already known, such as the overview price.
        amount = cartData?.totalAmount ?: amount
        findViewById<TextView>(R.id.tv_cart).text = getString(R.string.cart_data, orderId, amount)
    }

    fun showOrderCreated(orderId: String?, gatewayOrderId: String?, gatewayTimeout: Int?) {
        this.orderId = orderId
        findViewById<TextView>(R.id.tv_order).text = getString(R.string.order_created, orderId, gatewayOrderId, gatewayTimeout ?: 0)
    }

    fun showSignedPayload(signedPayloadData: SignedPayloadData) {
        findViewById<TextView>(R.id.tv_signed).text = getString(R.string.order_signed, signedPayloadData.orderId, signedPayloadData.signature)
    }

    fun showCourseAccess() {
        findViewById<TextView>(R.id.tv_access).setText(R.string.course_access)
    }

    fun showErrorMessage(message: String?) {
        showMessage(message)
    }

    companion object {
        const val EXTRA_COURSE_ID = "course_id"
    }
}
