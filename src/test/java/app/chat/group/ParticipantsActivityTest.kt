/*
 * Drives ParticipantsActivity for conversation conv-1 against the backend: paging and search of
 * the participant list, group creation and rename, per-row removal and reply toggling, and how
 * failures surface. names reads the rows of ll_participants in order through their name views, and
 * row finds one row by its user id tag. Failure tests flip backend.offline around a click, then
 * check the message, the Retry button and the stored server state after the call is replayed.
 */
package app.chat.group

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.ScreenTest
import co.kevin.hvauq.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ParticipantsActivityTest : ScreenTest<ParticipantsActivity>(ParticipantsActivity::class.java) {

    private fun openGroup() = open(ParticipantsActivity.EXTRA_CONVERSATION_ID to "conv-1")

    private fun names(): List<String> = activity.findViewById<LinearLayout>(R.id.ll_participants).let { rows ->
        (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.tv_participant_name).text.toString() }
    }

    /**
     * findViewWithTag compares with equals, so the boxed Int tag must equal userId; row(3) is the
     * row tagged 3.
     */
    private fun row(userId: Int): View = activity.findViewById<LinearLayout>(R.id.ll_participants).findViewWithTag(userId)

    @Test
    fun pagesThroughTheParticipantsAndSearches() {
        openGroup()
        assertEquals("Physics batch", text(R.id.tv_group_name))
        assertEquals((1..20).map { "Student $it" }, names())

        // Pages hold 20 participants: the first click brings the list to 40 and the second adds
        // the last 5, reaching 45, after which the next-page button hides.
        click(R.id.btn_next_page)
        click(R.id.btn_next_page)
        assertEquals((1..45).map { "Student $it" }, names())
        assertFalse(visible(R.id.btn_next_page))

        type(R.id.et_search, "student 4")
        click(R.id.btn_search)
        // Matching ignores case, so "student 4" finds Student 4 and Student 40 to 45, seven names
        // in all, and the count reads 7 of 7.
        assertEquals(listOf(4, 40, 41, 42, 43, 44, 45).map { "Student $it" }, names())
        assertEquals("Showing 7 of 7", text(R.id.tv_count))
    }

    @Test
    fun createsAGroupAndOpensIt() {
        openGroup()
        type(R.id.et_new_group_name, "Study circle")
        type(R.id.et_new_group_members, "2, 4")
        click(R.id.btn_create_group)

        // The new group's id comes back in the intent that opens it, under the same
        // conversation-id extra this screen reads.
        val id = shadowOf(activity).nextStartedActivity.getStringExtra(ParticipantsActivity.EXTRA_CONVERSATION_ID)
        val group = backend.conversations.getValue(id!!)
        assertEquals("Study circle", group.name)
        // The members field holds user ids; ids 2 and 4 come back as those two participants, by
        // name.
        assertEquals(listOf("Bilal", "Dev"), group.participants.map { it.name })
        assertEquals(8, group.source)
    }

    @Test
    fun renamesTheGroup() {
        openGroup()
        type(R.id.et_group_name, "Physics 2026")
        click(R.id.btn_rename)

        assertEquals("Physics 2026", text(R.id.tv_group_name))
        assertEquals("Physics 2026", backend.conversations.getValue("conv-1").name)
    }

    @Test
    fun removesAParticipantAndRefreshesTheList() {
        openGroup()
        click(R.id.btn_remove_participant, row(3))

        assertEquals("Participant removed", ShadowToast.getTextOfLatestToast())
        assertFalse("Student 3" in names())
        // 45 participants minus the removed one leaves 44 on the server.
        assertEquals(44, backend.conversations.getValue("conv-1").participants.size)
    }

    @Test
    fun turnsRepliesOffAndOn() {
        openGroup()
        click(R.id.btn_replies, row(2))
        assertEquals("Replies are turned off", text(R.id.tv_message))
        // participants[1] is the second member, whose row carries tag 2; canReply 0 is stored
        // after turning replies off.
        assertEquals(0, backend.conversations.getValue("conv-1").participants[1].canReply)

        click(R.id.btn_replies, row(2))
        // The two directions report in different places: turning off writes to the message view,
        // turning on shows a toast.
        assertEquals("Replies are turned on", ShadowToast.getTextOfLatestToast())
        assertEquals("Replies off", text(R.id.btn_replies, row(2)))
    }

    @Test
    fun networkFailureOffersRetryWhichReplaysTheCall() {
        openGroup()
        // Going offline before the rename makes the call fail, so the generic message appears and
        // the stored name stays unchanged.
        backend.offline = true
        type(R.id.et_group_name, "Renamed later")
        click(R.id.btn_rename)
        assertEquals("Something went wrong", text(R.id.tv_message))
        assertEquals("Physics batch", backend.conversations.getValue("conv-1").name)

        backend.offline = false
        click(R.id.btn_retry)
        assertEquals("Renamed later", backend.conversations.getValue("conv-1").name)
        // Retry replays the kept rename once, then hides the button.
        assertFalse(visible(R.id.btn_retry))

        backend.offline = true
        // The failed next-page click adds nothing, so the later click fetches the second page and
        // the list reaches 40, not 45.
        click(R.id.btn_next_page)
        backend.offline = false
        click(R.id.btn_next_page)
        assertEquals((1..40).map { "Student $it" }, names())

        backend.offline = true
        type(R.id.et_search, "student 4")
        click(R.id.btn_search)
        backend.offline = false
        // Retry replays the search with its query and gives the same seven matches as an online
        // search.
        click(R.id.btn_retry)
        assertEquals(listOf(4, 40, 41, 42, 43, 44, 45).map { "Student $it" }, names())
        assertEquals("Showing 7 of 7", text(R.id.tv_count))
    }

    @Test
    fun refusedRequestShowsTheServerMessageAndKeepsRetry() {
        openGroup()
        type(R.id.et_new_group_members, "1")
        click(R.id.btn_create_group)

        assertEquals("Group name is required", text(R.id.tv_message))
        // A server refusal other than an expired session still keeps the call for Retry; here a
        // create request without a group name is refused with the server's message.
        assertTrue(visible(R.id.btn_retry))
    }

    @Test
    fun expiredSessionShowsTheMessageWithoutRetry() {
        // The token "expired" makes the backend refuse the session; its message is shown, Retry is
        // withheld as handleError does for 401, and no participants load.
        open(ParticipantsActivity.EXTRA_CONVERSATION_ID to "conv-1", token = "expired")

        assertEquals("Session expired, please sign in again", text(R.id.tv_message))
        assertFalse(visible(R.id.btn_retry))
        assertEquals(emptyList<String>(), names())
    }
}
