/*
 * Shows a buyer the course name, its price and the states it can be bought in, pre-fills the state
 * field, and lists coupons on request; the purchase buttons come from PurchaseActivity. The
 * overview answer seeds amount, which a later cart answer may replace with its total. The state
 * and coupon fields are read again each time a purchase step is requested.
 */
package app.overview.purchase

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import co.classplus.app.data.model.videostore.overview.CourseCouponsModel
import co.classplus.app.data.model.videostore.overview.GetOverviewModel
import co.kevin.hvauq.R
import io.reactivex.disposables.CompositeDisposable

/**
 * A course's overview for a buyer, started with its id: price, states, coupons and the purchase steps.
 */
class OverviewActivity : PurchaseActivity(), OverviewView {

    override val presenter by lazy {
        OverviewPresenterImpl<OverviewView>(app.dataManager, app.schedulerProvider, CompositeDisposable())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_overview)
        presenter.onAttach(this)
        bindPurchaseControls()
        findViewById<Button>(R.id.btn_coupons).setOnClickListener { presenter.getCourseCoupons(courseId) }
        // false goes in as isBundlingCourse.
        presenter.getOverview(courseId, false)
    }

    override fun requestGateways() = presenter.getGateways(courseId, state)

    override fun requestCart() =
            presenter.getOrderIdV2(gatewayCode, courseId, null, amount, couponCode, isCouponApplied, state = state)

    override fun requestCartOrder() = presenter.getOrderId(courseId, null, amount, couponCode, isCouponApplied)

    override fun requestSignedOrder() =
            presenter.createOrder(courseId, null, amount, couponCode, isCouponApplied, orderId, -1, -1, null)

    override fun requestPurchase() = presenter.purchaseCourse(orderId ?: "", transactionId, amount, setDefault, state, state,
            isCouponApplied, null, couponCode)

    override fun showOverview(overview: GetOverviewModel.OverViewModel, states: ArrayList<String>) {
        // A missing price counts as 0, so the purchase steps send 0 until a cart total replaces
        // it.
        amount = overview.price ?: 0L
        findViewById<TextView>(R.id.tv_course_name).text = overview.name
        findViewById<TextView>(R.id.tv_course_price).text = getString(R.string.price, amount)
        findViewById<TextView>(R.id.tv_states).text = states.joinToString(", ")
        // Uses the saved default state first, then the first listed state; if the list is empty,
        // the field is left empty.
        findViewById<EditText>(R.id.et_state).setText(app.dataManager.defaultState ?: states.firstOrNull())
    }

    override fun showCoupons(coupons: CourseCouponsModel?) {
        // Every coupon object must carry code and amount fields; if one is missing, get returns
        // null and the asString or asLong read throws. With no data or no coupons array, the text
        // is cleared.
        findViewById<TextView>(R.id.tv_coupons).text = coupons?.data?.getAsJsonArray("coupons")
                ?.joinToString("\n") { getString(R.string.coupon, it.asJsonObject.get("code").asString, it.asJsonObject.get("amount").asLong) }
    }
}
