/*
 * Drives HomeActivity, which shows one TextView per home card in ll_cards; each view is tagged
 * with its position and reads as a title, a colon and the content. The backend can blank a card's
 * content or fail the queries listed in failingQueries. The tests check hiding, the message,
 * Retry, and that an answer from an earlier start is served from the card cache. The data manager
 * is replaced when a test needs an empty cache.
 */
package app.wellenia

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.ScreenTest
import app.data.AppDataManager
import co.classplus.app.ClassplusApplication
import co.kevin.hvauq.R
import com.google.gson.JsonNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest : ScreenTest<HomeActivity>(HomeActivity::class.java) {

    private fun slots(): List<TextView> = activity.findViewById<LinearLayout>(R.id.ll_cards).let { cards ->
        (0 until cards.childCount).map { cards.getChildAt(it) as TextView }
    }

    /**
     * Finds a card by its title prefix, such as "My schedule: ".
     */
    private fun slot(title: String) = slots().first { it.text.startsWith("$title: ") }

    @Test
    fun loadsTheHomeCardsAndFillsEachByItsType() {
        open()

        val shown = slots()
        assertEquals(35, shown.size)
        // Every shown card is visible and has content after its title, none reading null.
        assertTrue(shown.all { it.visibility == View.VISIBLE && !it.text.endsWith(": null") && it.text.contains(": ") })
        assertEquals("Your stats: 8 tests taken", shown[0].text.toString())
        assertEquals("Notes: 3 new notes", shown[1].text.toString())
        assertEquals("My schedule: 2 classes today\nMaths at 10:00, Physics at 12:00", slot("My schedule").text.toString())
        assertEquals("For you: Recommended: Music Theory", shown.last().text.toString())
        assertEquals("Cached cards: 36", text(R.id.tv_cached_count))
    }

    @Test
    fun aCardWithNoDataIsEmptied() {
        // JsonNull content for TEXT_LIST empties and hides the card at position 0, the Notes card.
        backend.setCardContent("TEXT_LIST", JsonNull.INSTANCE)
        open()

        val notes = slots().first { it.tag == 0 }
        assertEquals(View.GONE, notes.visibility)
        assertEquals("", notes.text.toString())
    }

    @Test
    fun aFailedCardIsRetried() {
        // A failing TEXT_LIST query hides the Notes card and shows the card message; Retry reloads
        // that card.
        backend.failingQueries.add("TEXT_LIST")
        open()
        assertEquals(View.GONE, slots().first { it.tag == 0 }.visibility)
        assertEquals("This card is not available right now", text(R.id.tv_message))

        backend.failingQueries.clear()
        click(R.id.btn_retry)
        assertEquals("Notes: 3 new notes", slots().first { it.tag == 0 }.text.toString())
    }

    @Test
    fun aFailedHomeFetchIsRetried() {
        // When the whole home fetch fails, no cards are built; Retry builds all 35.
        backend.offline = true
        open()
        assertEquals(0, slots().size)
        assertTrue(visible(R.id.btn_retry))

        backend.offline = false
        click(R.id.btn_retry)
        assertEquals(35, slots().size)
    }

    @Test
    fun eachJoinedCardTypeIsRetriedAtItsPosition() {
        // Each joined card type sits at a fixed position from 29 to 34. Its failure hides that
        // card, and Retry refills it and hides the button.
        listOf(Triple("LIVE", 29, "Live classes: Physics live now"),
                Triple("UPCOMING_LIVE_CLASSES", 30, "Upcoming live classes: Chemistry at 17:00"),
                Triple("MY_SCHEDULE", 31, "My schedule: 2 classes today\nMaths at 10:00, Physics at 12:00"),
                Triple("JW_INLINE_LIST", 32, "Watch now: Intro to Algebra"),
                Triple("PURCHASE_COURSE_DESIGN_CARD", 33, "Buy a course: Algebra Basics for 5000"),
                Triple("DYNAMIC_CARD", 34, "For you: Recommended: Music Theory")).forEach { (type, position, shown) ->
            // A fresh start each time, so that no earlier answer is in the card cache.
            ClassplusApplication.instance().dataManager = AppDataManager(ClassplusApplication.instance())
            // Quoting the type limits the failure to that exact name, so LIVE is not also caught
            // inside UPCOMING_LIVE_CLASSES.
            backend.failingQueries.add("\"$type\"")
            open()
            // The type is passed as the assertion message, so a failure names the card.
            assertEquals(type, View.GONE, slots().first { it.tag == position }.visibility)

            backend.failingQueries.clear()
            click(R.id.btn_retry)
            assertEquals(type, shown, slots().first { it.tag == position }.text.toString())
            assertFalse(type, visible(R.id.btn_retry))
        }
    }

    @Test
    fun aFailedScheduleGivesItsCallbackTheErrorStatusAndRetryReloadsTheHome() {
        // A failing schedule query still shows the card's first line with an unavailable note.
        // Retry then reloads the whole home, not just that card.
        backend.failingQueries.add("schedule")
        open()

        assertEquals("My schedule: 2 classes today\nSchedule unavailable", slot("My schedule").text.toString())
        assertTrue(visible(R.id.btn_retry))

        backend.failingQueries.clear()
        click(R.id.btn_retry)
        assertEquals(35, slots().size)
        assertTrue(slots().all { it.visibility == View.VISIBLE })
        assertEquals("My schedule: 2 classes today\nMaths at 10:00, Physics at 12:00", slot("My schedule").text.toString())
    }

    @Test
    fun aFailedCardIsAnsweredFromTheCacheOnTheNextStart() {
        // The first start fills the cache, so on the second start the failing TEXT_LIST is
        // answered from it and no message appears.
        open()
        backend.failingQueries.add("TEXT_LIST")
        open()

        assertEquals("Notes: 3 new notes", slots().first { it.tag == 0 }.text.toString())
        assertEquals("", text(R.id.tv_message))
    }

    @Test
    fun submitsACardsSubCategories() {
        open()
        click(R.id.btn_submit_sub_category)

        assertEquals("Sub-categories saved", text(R.id.tv_message))
        val submitted = backend.courses.getValue(101).submittedSubCategories.map { it.asJsonObject }
        // Each submitted entry is a JSON object; only ids 11 and 13 are sent, all under parent 1.
        assertEquals(listOf(11, 13), submitted.map { it.get("id").asInt })
        assertTrue(submitted.all { it.get("parentId").asInt == 1 && it.get("isSelected").asInt == 5 })
    }

    @Test
    fun keepsTheSafetyNetKeys() {
        open()

        val app = ClassplusApplication.instance()
        // The key is kept on the application and also in the data manager, with the nonce next to
        // it.
        assertEquals("sn-key-7f3a", app.safetyNetResponse?.apiKey)
        assertEquals("sn-key-7f3a", app.dataManager.safetyNetApiKey)
        assertEquals("sn-nonce-91c2", app.dataManager.safetyNetNonce)
    }
}
