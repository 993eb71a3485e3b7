/*
 * Purchase tests that each concrete screen test inherits and runs once per subclass, against
 * course 101 unless an id is given. They walk from gateways to a cart, an order and a signed
 * order, then make a purchase that is refused until the backend marks the transaction paid.
 * Subclasses only say where the unpaid message appears.
 */
package app.overview.purchase

import android.widget.CheckBox
import app.ScreenTest
import co.classplus.app.ClassplusApplication
import co.kevin.hvauq.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The purchase steps that the checkout and overview screens share, each through its own presenter.
 */
abstract class PurchaseScreenTest<A : PurchaseActivity>(screen: Class<A>) : ScreenTest<A>(screen) {

    /**
     * The id goes in as an Int extra, so the screen receives an int, not a string.
     */
    protected fun openCourse(id: Int = 101) = open(PurchaseActivity.EXTRA_COURSE_ID to id)

    /** Where the screen shows the server's message about an unpaid purchase. */
    protected abstract fun unpaidMessage(): String

    @Test
    fun goesFromGatewaysToASignedOrder() {
        openCourse()
        type(R.id.et_state, "Delhi")
        type(R.id.et_coupon, "WELCOME10")
        click(R.id.btn_gateways)
        assertEquals("Razorpay, UPI", text(R.id.tv_gateways))

        click(R.id.btn_checkout_cart)
        // The cart is the only order stored so far. Coupon WELCOME10 takes 500 off the price of
        // 5000, giving 4500.
        val cart = backend.orders.values.single()
        assertEquals("Cart ${cart.id}, total 4500", text(R.id.tv_cart))

        click(R.id.btn_cart_order)
        // Creating the order adds a second record; the last one is the order, and its gateway id
        // is its own id prefixed with gw-.
        val order = backend.orders.values.last()
        assertEquals("Order ${order.id}, gateway order gw-${order.id}, 900 s to pay", text(R.id.tv_order))

        click(R.id.btn_signed_order)
        // Only the prefix carrying the order id is compared.
        assertTrue(text(R.id.tv_signed).startsWith("Signed order ${order.id}: "))
    }

    @Test
    fun aSignedOrderWithoutAnOrderShowsTheGenericError() {
        openCourse()
        // Asking for a signed order before any order exists fails with the generic message.
        click(R.id.btn_signed_order)

        assertEquals("Some error occurred", text(R.id.tv_message))
    }

    @Test
    fun purchaseWaitsForPaymentThenGivesAccessAndSavesTheState() {
        openCourse()
        type(R.id.et_state, "Karnataka")
        click(R.id.btn_cart_order)
        // With this box checked, a granted purchase stores Karnataka as the default state.
        activity.findViewById<CheckBox>(R.id.cb_set_default).isChecked = true
        type(R.id.et_transaction, "pay_1")
        click(R.id.btn_purchase)
        assertEquals("Payment not received yet", unpaidMessage())
        assertEquals("", text(R.id.tv_access))

        // Once pay_1 is marked paid, the same click succeeds.
        backend.markPaid("pay_1")
        click(R.id.btn_purchase)
        assertEquals("You now have access to this course", text(R.id.tv_access))
        assertTrue(backend.courses.getValue(101).purchased)
        assertEquals("Karnataka", ClassplusApplication.instance().dataManager.defaultState)
    }
}
