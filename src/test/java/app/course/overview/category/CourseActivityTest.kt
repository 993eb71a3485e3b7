/*
 * Drives CourseActivity through the backend with three courses: 101, whose categories and
 * sub-categories are edited and saved; 102, which the server keeps read-only; and 999, which the
 * server does not know. row reads rv_categories by position, and saved reduces the stored
 * categories to pairs of category id and sub-category ids for comparison. Failure tests go offline
 * around one action, check that Retry is offered, then replay it and compare the screen or the
 * stored course.
 */
package app.course.overview.category

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ScreenTest
import co.kevin.hvauq.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import stubs.AppHost

@RunWith(RobolectricTestRunner::class)
class CourseActivityTest : ScreenTest<CourseActivity>(CourseActivity::class.java) {

    private fun openCourse(id: Int) = open(CourseActivity.EXTRA_COURSE_ID to id)

    private fun row(position: Int): View = activity.findViewById<RecyclerView>(R.id.rv_categories).getChildAt(position)

    private fun subCategories(position: Int): List<String> = row(position).findViewById<RecyclerView>(R.id.rv_sub_category).let { list ->
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_sub_category).text.toString() }
    }

    /**
     * Each stored category becomes its id paired with its sub-category id list, for example 1 to
     * [12, 13].
     */
    private fun saved() = backend.courses.getValue(101).categories.map { (id, subs) -> id to subs }

    @Test
    fun opensWithTheOverviewAndTheCourseCategories() {
        openCourse(101)

        assertEquals("Algebra Basics", text(R.id.tv_course_name))
        assertEquals("Science", text(R.id.tv_name, row(0)))
        assertEquals(listOf("Physics", "Chemistry"), subCategories(0))
    }

    @Test
    fun picksACategoryForANewRowAndRefusesADuplicate() {
        openCourse(101)
        // A new row is added, then its picker is opened. Item 0 is Science, already on row 0, so
        // it is refused with a toast; item 2 fills the new row with Commerce.
        click(R.id.btn_add_categories, row(0))
        click(R.id.ll_categories, row(1))
        // The picker is an AlertDialog list: clickOnItem picks by index, and settle lets the
        // resulting work finish.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        AppHost.settle()
        assertEquals("Science is already added", ShadowToast.getTextOfLatestToast())

        click(R.id.ll_categories, row(1))
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2)
        AppHost.settle()
        assertEquals("Commerce", text(R.id.tv_name, row(1)))
    }

    @Test
    fun editsARowsSubCategoriesAndSavesWithTheActiveInstallment() {
        openCourse(101)
        // The add icon appends Biology from the server. Removing the first sub-category then
        // leaves Chemistry and Biology, which are saved as ids 12 and 13.
        click(R.id.iv_add_sub_categories, row(0))
        assertEquals(listOf("Physics", "Chemistry", "Biology"), subCategories(0))

        click(R.id.iv_remove_sub_category, row(0).findViewById<RecyclerView>(R.id.rv_sub_category).getChildAt(0))
        type(R.id.et_installment, "2")
        // Save sends the categories together with installment 2, and the toast reports the
        // installment change.
        click(R.id.btn_save)

        assertEquals(listOf(1 to listOf(12, 13)), saved())
        assertEquals(2, backend.courses.getValue(101).activeInstallmentId)
        assertEquals("Active installment updated", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun savesWithoutAnInstallmentShowingTheMessage() {
        openCourse(101)
        // An empty installment field leaves the active installment at 1 and shows the plain
        // course-updated toast.
        type(R.id.et_installment, "")
        click(R.id.btn_save)

        assertEquals("Course updated", ShadowToast.getTextOfLatestToast())
        assertEquals(1, backend.courses.getValue(101).activeInstallmentId)
    }

    @Test
    fun aCourseThatCantBeEditedIsReadOnlyAndItsSaveIsRefused() {
        // Course 102 is read-only: the add icon is refused with a toast, the add-row button is
        // hidden, and a save the server refuses shows its message with no Retry.
        openCourse(102)
        click(R.id.iv_add_sub_categories, row(0))
        assertEquals("You can't change sub-categories", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, row(0).findViewById<View>(R.id.btn_add_categories).visibility)

        click(R.id.btn_save)
        assertEquals("This course can't be edited", text(R.id.tv_message))
        assertFalse(visible(R.id.btn_retry))
    }

    @Test
    fun showsTheGstOptions() {
        openCourse(101)
        click(R.id.btn_gst)

        // Each GST option takes its own line, joined by a newline.
        assertEquals("GST included\nGST extra (18%)", text(R.id.tv_gst_options))
    }

    @Test
    fun failedCategoriesAndGstShowTheErrorAndAreRetried() {
        openCourse(101)
        backend.offline = true
        // An offline sub-category add shows the generic message; Retry replays that add, which
        // brings in Biology.
        click(R.id.iv_add_sub_categories, row(0))
        assertEquals("Something went wrong", text(R.id.tv_message))
        backend.offline = false
        click(R.id.btn_retry)
        assertEquals(listOf("Physics", "Chemistry", "Biology"), subCategories(0))

        backend.offline = true
        // The GST request fails and is replayed the same way.
        click(R.id.btn_gst)
        assertTrue(visible(R.id.btn_retry))
        backend.offline = false
        click(R.id.btn_retry)
        assertEquals("GST included\nGST extra (18%)", text(R.id.tv_gst_options))
    }

    @Test
    fun anUnknownCourseShowsTheServerMessage() {
        // This server refusal, unlike a network failure, leaves no Retry.
        openCourse(999)

        assertEquals("No such course", text(R.id.tv_message))
        assertFalse(visible(R.id.btn_retry))
    }

    @Test
    fun failedOverviewAndSaveAreRetried() {
        // Going offline before opening makes the overview fail on open; Retry then loads it.
        backend.offline = true
        openCourse(101)
        assertTrue(visible(R.id.btn_retry))
        backend.offline = false
        click(R.id.btn_retry)
        assertEquals("Algebra Basics", text(R.id.tv_course_name))

        click(R.id.btn_add_categories, row(0))
        click(R.id.ll_categories, row(1))
        // Item 1 fills the new row with category 2. The save fails offline and is replayed,
        // storing category 1 with 11 and 12 and category 2 with no sub-categories.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        backend.offline = true
        click(R.id.btn_save)
        backend.offline = false
        click(R.id.btn_retry)
        assertEquals(listOf(1 to listOf(11, 12), 2 to emptyList()), saved())
    }
}
