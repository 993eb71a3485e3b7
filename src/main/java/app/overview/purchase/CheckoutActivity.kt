/*
 * Builds a tutor-side checkout screen that reads the course id through PurchaseActivity, loads the
 * course's tab settings on start, and wires buttons to the presenter's course actions: batch tabs
 * by code, publish or unpublish, featured, delete, resell permission and active installment. The
 * purchase steps are the shared ones from PurchaseActivity, answered here with the presenter's
 * gateway, cart, order and purchase calls. Results come back through the CheckoutView callbacks,
 * which write into this screen's TextViews or reuse BaseActivity's loading and message views.
 */
package app.overview.purchase

import android.app.AlertDialog
import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import co.classplus.app.data.model.batch.settings.BatchTabsOrderSettings
import co.classplus.app.data.model.videostore.overview.ResellPermissionModel
import co.kevin.hvauq.R
import io.reactivex.disposables.CompositeDisposable

/**
 * The tutor's checkout screen for a course, started with its id: tabs, publish, featured, delete,
 * resell permissions, active installment, and the purchase steps.
 */
class CheckoutActivity : PurchaseActivity(), CheckoutView {

    /**
     * Created on first use, which is presenter.onAttach in onCreate; BaseActivity's Retry and
     * onDestroy reach the same instance.
     */
    override val presenter by lazy {
        OnlineOverviewPresenter<CheckoutView>(app.dataManager, app.schedulerProvider, CompositeDisposable())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkout)
        // Attached before any button or load can call the presenter, so its answers have a view;
        // bindPurchaseControls must follow setContentView because it looks up controls in this
        // layout.
        presenter.onAttach(this)
        bindPurchaseControls()
        findViewById<Button>(R.id.btn_batch_tabs).setOnClickListener {
            presenter.requestBatchTabsOrder(findViewById<EditText>(R.id.et_batch_code).text.toString())
        }
        // Status 1 publishes and 0 unpublishes; this screen only ever sets featured to 1.
        findViewById<Button>(R.id.btn_publish).setOnClickListener { presenter.updateCourseStatus(courseId, 1) }
        findViewById<Button>(R.id.btn_unpublish).setOnClickListener { presenter.updateCourseStatus(courseId, 0) }
        findViewById<Button>(R.id.btn_featured).setOnClickListener { presenter.markCourseFeatured(courseId, 1) }
        findViewById<Button>(R.id.btn_delete).setOnClickListener { presenter.deleteCourse(courseId) }
        findViewById<Button>(R.id.btn_resell).setOnClickListener {
            // The checkbox becomes 1 or 0 in a single permission entry keyed by PERMISSION_RESELL.
            val allowed = if (findViewById<CheckBox>(R.id.cb_allow_resell).isChecked) 1 else 0
            presenter.updateResellPermissions(courseId, arrayListOf(ResellPermissionModel(PERMISSION_RESELL, allowed)))
        }
        findViewById<Button>(R.id.btn_installment).setOnClickListener {
            // If the text is empty or not a whole number, such as "2a", toIntOrNull returns null
            // and no request is sent.
            findViewById<EditText>(R.id.et_installment).text.toString().toIntOrNull()?.let { presenter.updateActiveInstallment(courseId, it) }
        }
        presenter.loadCourseTabsSettings(courseId)
    }

    override fun requestGateways() = presenter.getGateways(courseId, state)

    override fun requestCart() =
            presenter.getOrderIdV2(gatewayCode, courseId, null, amount, couponCode, isCouponApplied, state = state)

    override fun requestCartOrder() = presenter.getOrderId(courseId, null, amount, couponCode, isCouponApplied)

    /**
     * The two -1 values mean no delivery address and no installment.
     */
    override fun requestSignedOrder() =
            presenter.createOrder(courseId, null, amount, couponCode, isCouponApplied, orderId, -1, -1, null)

    /**
     * A missing order id is sent as an empty string, and the typed state fills both the selected
     * state and the selected value.
     */
    override fun requestPurchase() = presenter.purchaseCourse(orderId ?: "", transactionId, amount, setDefault, state, state,
            isCouponApplied, null, couponCode)

    override fun showBatchTabsSettings(tabsOrderSettings: BatchTabsOrderSettings) {
        // A null tab list leaves the text null, which the TextView shows as empty.
        findViewById<TextView>(R.id.tv_course_tabs).text = tabsOrderSettings.tabs?.joinToString(", ")
    }

    override fun showBatchTabsOrder(tabsOrderSettings: BatchTabsOrderSettings?) {
        findViewById<TextView>(R.id.tv_batch_tabs).text = tabsOrderSettings?.tabs?.joinToString(", ")
    }

    override fun showInfoMessage(message: String?) = showMessage(message)

    override fun showDeliveryAddress(deliveryAddressId: Int?) {
        // Writes into the same tv_order view as showOrderCreated, so the answer that arrives last
        // is the one that stays on screen.
        findViewById<TextView>(R.id.tv_order).text = deliveryAddressId?.toString()
    }

    override fun hideDialog() = hideLoading()

    override fun showProgressDialog() = showLoading()

    override fun showPaymentLoading() = showLoading()

    /**
     * The active installment is set: its section stays open.
     */
    override fun onActiveInstallmentUpdated(isExpanded: Boolean) {
        findViewById<TextView>(R.id.tv_installment).setText(if (isExpanded) R.string.installment_active else R.string.empty)
    }

    override fun onCourseDeleted() {
        finish()
    }

    override fun onCourseStatusUpdated(isOpenModal: Boolean) {
        // When isOpenModal is false, nothing is shown.
        if (isOpenModal) AlertDialog.Builder(this).setMessage(R.string.course_published).setPositiveButton(android.R.string.ok, null).show()
    }

    override fun refreshCourseOverview() {
        // A refresh reloads only the tab settings, the one piece of course data this screen loads.
        presenter.loadCourseTabsSettings(courseId)
    }

    companion object {
        private const val PERMISSION_RESELL = "allowResell"
    }
}
