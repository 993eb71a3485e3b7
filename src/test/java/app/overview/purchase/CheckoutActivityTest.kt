/*
 * Runs the shared purchase tests of PurchaseScreenTest on CheckoutActivity, together with the
 * checkout-only actions on course 101: tab order for a course and a batch, publish and unpublish,
 * featuring, deletion, resell permissions and the active installment. After each click the test
 * reads the stored course from the backend to confirm the server changed, and the last test
 * replays two failed calls through Retry.
 */
package app.overview.purchase

import android.widget.CheckBox
import co.kevin.hvauq.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CheckoutActivityTest : PurchaseScreenTest<CheckoutActivity>(CheckoutActivity::class.java) {

    /**
     * Checkout reports an unpaid purchase in the message view, where the overview screen uses a
     * toast.
     */
    override fun unpaidMessage() = text(R.id.tv_message)

    /**
     * A getter, so each read returns the stored course as it stands after earlier actions.
     */
    private val course get() = backend.courses.getValue(101)

    @Test
    fun showsTheCourseTabsAndABatchsTabOrder() {
        openCourse()
        assertEquals("Overview, Content, Students", text(R.id.tv_course_tabs))

        // The batch code is sent with the tab request. An unknown code leaves the batch tabs and
        // the message empty and offers no Retry.
        type(R.id.et_batch_code, "BATCH1")
        click(R.id.btn_batch_tabs)
        assertEquals("Announcements, Tests, Videos", text(R.id.tv_batch_tabs))
    }

    @Test
    fun aRefusedBatchIsLeftQuietly() {
        openCourse()
        type(R.id.et_batch_code, "NOPE")
        click(R.id.btn_batch_tabs)

        assertEquals("", text(R.id.tv_batch_tabs))
        assertEquals("", text(R.id.tv_message))
        assertFalse(visible(R.id.btn_retry))
    }

    @Test
    fun publishesWithItsModalAndUnpublishesWithARefresh() {
        openCourse()
        click(R.id.btn_publish)
        assertEquals("Course published", text(R.id.tv_message))
        // Publishing also opens a dialog besides the message.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        assertEquals(1, course.status)

        // Adding a tab on the server before unpublishing shows that unpublish reloads the course
        // tabs.
        course.tabs.add("Reviews")
        click(R.id.btn_unpublish)
        assertEquals("Course unpublished", text(R.id.tv_message))
        assertEquals("Overview, Content, Students, Reviews", text(R.id.tv_course_tabs))
    }

    @Test
    fun marksTheCourseFeatured() {
        openCourse()
        click(R.id.btn_featured)

        assertEquals("Course marked featured", ShadowToast.getTextOfLatestToast())
        assertEquals(1, course.featured)
    }

    @Test
    fun deletesTheCourseAndCloses() {
        openCourse()
        click(R.id.btn_delete)

        assertEquals("Course deleted", text(R.id.tv_message))
        // Deletion finishes the activity and removes course 101 from the store.
        assertTrue(activity.isFinishing)
        assertFalse(101 in backend.courses)
    }

    @Test
    fun savesResellPermissions() {
        openCourse()
        activity.findViewById<CheckBox>(R.id.cb_allow_resell).isChecked = true
        click(R.id.btn_resell)

        assertEquals("Resell permissions updated", text(R.id.tv_message))
        // A checked box is stored as allowResell 1.
        assertEquals(mapOf("allowResell" to 1), course.permissions)
    }

    @Test
    fun setsTheActiveInstallment() {
        openCourse()
        type(R.id.et_installment, "2")
        click(R.id.btn_installment)

        assertEquals("Installment plan is active", text(R.id.tv_installment))
        assertEquals(2, course.activeInstallmentId)
    }

    @Test
    fun aFailedCallIsReplayedByRetry() {
        openCourse()
        backend.offline = true
        // An offline feature call keeps Retry, and replaying it marks the course featured.
        click(R.id.btn_featured)
        assertTrue(visible(R.id.btn_retry))

        backend.offline = false
        click(R.id.btn_retry)
        assertEquals(1, course.featured)

        backend.offline = true
        type(R.id.et_installment, "2")
        click(R.id.btn_installment)
        backend.offline = false
        // The replayed installment call updates both the store and the installment text.
        click(R.id.btn_retry)
        assertEquals(2, course.activeInstallmentId)
        assertEquals("Installment plan is active", text(R.id.tv_installment))
    }
}
