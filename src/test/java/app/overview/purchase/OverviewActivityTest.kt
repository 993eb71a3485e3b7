/*
 * Runs the shared purchase tests on OverviewActivity, along with the views only this screen has:
 * the course overview with its state list and saved default state, and claimed coupons. It also
 * checks how refusals and network failures surface. Refusals show either a toast or nothing, while
 * offline failures show the generic message and keep Retry.
 */
package app.overview.purchase

import co.classplus.app.ClassplusApplication
import co.kevin.hvauq.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class OverviewActivityTest : PurchaseScreenTest<OverviewActivity>(OverviewActivity::class.java) {

    /**
     * This screen reports an unpaid purchase as a toast.
     */
    override fun unpaidMessage() = ShadowToast.getTextOfLatestToast()

    @Test
    fun showsTheOverviewWithTheStates() {
        // The default state is saved before opening, so the state field starts at Maharashtra.
        ClassplusApplication.instance().dataManager.saveDefaultState("MH", "Maharashtra")
        openCourse()

        assertEquals("Algebra Basics", text(R.id.tv_course_name))
        assertEquals("Price: 5000", text(R.id.tv_course_price))
        assertEquals("Delhi, Karnataka, Maharashtra, Tamil Nadu", text(R.id.tv_states))
        assertEquals("Maharashtra", text(R.id.et_state))
    }

    @Test
    fun showsTheCoursesClaimedCoupons() {
        openCourse()
        click(R.id.btn_coupons)

        assertEquals("WELCOME10: 500 off", text(R.id.tv_coupons))
    }

    @Test
    fun couponErrorsAreShown() {
        // A refused coupon request is reported as a toast, while an offline one uses the message
        // view.
        openCourse(999)
        click(R.id.btn_coupons)
        assertEquals("No such course", ShadowToast.getTextOfLatestToast())

        backend.offline = true
        click(R.id.btn_coupons)
        assertEquals("Something went wrong", text(R.id.tv_message))
    }

    @Test
    fun aRefusedOverviewIsLeftQuietly() {
        // A refused overview, unlike a refused coupon request, shows nothing and offers no Retry.
        openCourse(999)

        assertEquals("", text(R.id.tv_course_name))
        assertEquals("", text(R.id.tv_message))
        assertFalse(visible(R.id.btn_retry))
    }

    @Test
    fun aFailedOverviewAndPurchaseAreReplayedByRetry() {
        backend.offline = true
        openCourse()
        assertEquals("", text(R.id.tv_course_name))
        backend.offline = false
        click(R.id.btn_retry)
        assertEquals("Algebra Basics", text(R.id.tv_course_name))
        assertEquals("Price: 5000", text(R.id.tv_course_price))

        click(R.id.btn_cart_order)
        type(R.id.et_transaction, "pay_2")
        // The payment is marked before the offline purchase, so the purchase replayed by Retry
        // grants access.
        backend.markPaid("pay_2")
        backend.offline = true
        click(R.id.btn_purchase)
        assertTrue(visible(R.id.btn_retry))
        assertEquals("", text(R.id.tv_access))

        backend.offline = false
        click(R.id.btn_retry)
        assertEquals("You now have access to this course", text(R.id.tv_access))
    }
}
