/*
 * Builds the home screen from a server-chosen list of cards. The home-card answer arrives in
 * showHomeCards, which adds one TextView slot per card, tags it with the card's index, and passes
 * the card's query and cache key to the fetch registered for its type. Every content callback ends
 * in showCard, which finds the slot by that tag, fills it and may move it, so the tag, not the
 * view's position, links an answer to its card. Slots of unknown types or without data are hidden,
 * and the presenter's cached-card count is refreshed after each change.
 */
package app.wellenia

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.ui.base.BaseActivity
import app.utils.CardTypes.CardType
import app.wellenia.presenter.WelleNiaPresenter
import app.wellenia.presenter.WelleNiaView
import co.classplus.app.data.model.common.deeplink.DeeplinkModel
import co.classplus.app.data.model.wellenia.cards.FetchCardsResponseModel
import co.classplus.app.data.model.wellenia.courseIn.SubCategoryModel
import co.kevin.hvauq.R
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable

/**
 * The launcher: a slot per home card, each filled with its content once its type's fetch answers.
 */
class HomeActivity : BaseActivity(), WelleNiaView {

    /**
     * Created lazily on first access in onCreate; the fetchers map binds its function references
     * to this same instance.
     */
    override val presenter by lazy {
        WelleNiaPresenter<WelleNiaView>(app.dataManager, app.schedulerProvider, CompositeDisposable())
    }

    /**
     * Looked up on each use, so it works only after setContentView.
     */
    private val slots get() = findViewById<LinearLayout>(R.id.ll_cards)
    /**
     * Kept so showCard can read a card's title by the index its slot is tagged with.
     */
    private var cards: List<FetchCardsResponseModel.CardModel> = emptyList()
    /**
     * Holds the deeplink, sub-category and slot index of the latest card that carried a
     * subCategory; a later such card replaces an earlier one.
     */
    private var subCategoryCard: Triple<DeeplinkModel?, SubCategoryModel?, Int>? = null

    /**
     * Each card type's fetch: the card's query, its slot and its cache key.
     */
    private val fetchers: Map<String, (String?, Int, String?) -> Unit> by lazy {
        // Every entry except the dynamic card is a bound reference with the shared (query,
        // position, cacheKey) shape; the dynamic card's fetch takes its type as an extra first
        // argument, so a lambda supplies it. A type missing from this map gets no fetch.
        mapOf(
                CardType.ACTION_CAROUSEL.type to presenter::fetchActionCarousel,
                CardType.BANNER_CAROUSEL.type to presenter::fetchBannerCarousel,
                CardType.CAROUSEL_CARDS_WITH_TEXT_1.type to presenter::fetchCarouselWithTextOne,
                CardType.CAROUSEL_CARDS_WITH_TEXT_3.type to presenter::fetchCarouselWithTextThree,
                CardType.CAROUSEL_EVENTS.type to presenter::fetchCarouselEvents,
                CardType.CONTINUE.type to presenter::fetchContinueLearning,
                CardType.COURSE_IMAGE_CAROUSEL_DESCRIPTION_TAG.type to presenter::fetchFeaturedCarousel,
                CardType.COURSE_IMAGE_CAROUSEL_NEW.type to presenter::fetchCarouselNew,
                CardType.COURSE_LISTING_FILTER_SORT_1.type to presenter::fetchCourseListing,
                CardType.EMPTY_RESOURCE.type to presenter::fetchEmptyResources,
                CardType.EZ_CREDIT.type to presenter::fetchEzCredit,
                CardType.FEEDBACK_CONTENT_RATING.type to presenter::fetchFeedbackContent,
                CardType.FEEDBACK_STAR.type to presenter::fetchFeedbackStars,
                CardType.FIXED.type to presenter::fetchFixedCards,
                CardType.FOCUS_CONTENT.type to presenter::fetchFocusContent,
                CardType.GAMES_LISTING.type to presenter::fetchGames,
                CardType.INFO_1.type to presenter::fetchInfoCards,
                CardType.JW_INLINE_LIST.type to presenter::fetchInlineVideos,
                CardType.LISTING_VIDEOS.type to presenter::fetchListingVideos,
                CardType.LISTING_WITHOUT_FILTER_SORT.type to presenter::fetchListingWithoutFilter,
                CardType.LIVE.type to presenter::fetchLiveClasses,
                CardType.MY_SCHEDULE.type to presenter::fetchMySchedule,
                CardType.ONBOARDING_PROGESS.type to presenter::fetchOnboarding,
                CardType.PAYMENT_CAROUSEL_CARDS.type to presenter::fetchPaymentCarousel,
                CardType.PURCHASE_COURSE_DESIGN_CARD.type to presenter::fetchPurchaseCourse,
                CardType.SHARE.type to presenter::fetchShare,
                CardType.SHARE_APP_NEW.type to presenter::fetchShareApp,
                CardType.SIMPLE_CTA_HEADING.type to presenter::fetchShareCard,
                CardType.STAGGERED_TEXT.type to presenter::fetchStaggeredText,
                CardType.STATS.type to presenter::fetchStats,
                CardType.STATS_TILES_CARD.type to presenter::fetchStatsTiles,
                CardType.TEXT_LIST.type to presenter::fetchTextList,
                CardType.UPCOMING_LIVE_CLASSES.type to presenter::fetchLiveClassesNew,
                CardType.WEB_VIEW.type to presenter::fetchWebView,
                CardType.DYNAMIC_CARD.type to { query: String?, position: Int, cacheKey: String? ->
                    presenter.fetchDynamicCard(CardType.DYNAMIC_CARD.type, query, position, cacheKey)
                })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        // Attached before any fetch starts, so the answers find a view.
        presenter.onAttach(this)
        // Does nothing until showCard has stored a sub-category card, which is also when this
        // button is made visible.
        findViewById<Button>(R.id.btn_submit_sub_category).setOnClickListener {
            subCategoryCard?.let { (deeplink, subCategory, position) -> presenter.submitSubCategory(deeplink, subCategory, position) }
        }
        // The home cards and the SafetyNet keys are requested independently at start; neither
        // waits for the other.
        presenter.fetchHomeCards(HOME_QUERY)
        presenter.fetchSafetyNet(SAFETY_NET_QUERY, SAFETY_NET_CACHE_KEY)
    }

    override fun showHomeCards(cards: ArrayList<FetchCardsResponseModel.CardModel>?) {
        // A null list is treated as empty: every slot is removed and no fetch starts.
        this.cards = cards ?: emptyList()
        slots.removeAllViews()
        // Each slot is tagged with its index in cards, and that tag stays the same when showCard
        // later moves the view.
        this.cards.forEachIndexed { position, card ->
            slots.addView(layoutInflater.inflate(R.layout.item_card, slots, false).apply { tag = position })
            // invoke returns Unit, which is never null, so the elvis branch runs only when the
            // card's type has no fetcher, and that slot is hidden at once.
            fetchers[card.type]?.invoke(card.query, position, card.cacheKey) ?: showNoData(position)
        }
        showCachedCount()
    }

    override fun showNoData(position: Int) {
        // A missing slot is ignored. The text is cleared and the slot hidden, but a later showCard
        // for the same index makes it visible again.
        slots.findViewWithTag<TextView>(position)?.apply {
            text = ""
            visibility = View.GONE
        }
        showCachedCount()
    }

    /**
     * Fills the card's slot, moved to newPosition when the server gives one. A schedule card also
     * loads the schedule; a card with sub-categories can submit them.
     */
    private fun showCard(data: JsonObject, position: Int, newPosition: Int?) {
        // Answers for an index that has no slot, such as one beyond the current card list, are
        // dropped.
        val slot = slots.findViewWithTag<TextView>(position) ?: return
        slot.visibility = View.VISIBLE
        slot.text = getString(R.string.card, cards[position].title, data.get("text")?.asString)
        // The slot moves only when the server gives a position different from its current index.
        // With five slots, the slot at index 1 and newPosition 9, it is removed, leaving four
        // children, and re-added at minOf(9, 4) = 4, the end.
        if (newPosition != null && newPosition != slots.indexOfChild(slot)) {
            slots.removeView(slot)
            slots.addView(slot, minOf(newPosition, slots.childCount))
        }
        // A card that names a scheduleQuery starts a second fetch. Its callback appends one more
        // line to the same slot: the schedule text when responseStatus equals SCHEDULE_LOADED, and
        // the unavailable string otherwise.
        data.get("scheduleQuery")?.asString?.let { query ->
            presenter.fetchScheduleCards(query) { schedule ->
                slot.append("\n" + if (schedule.responseStatus == SCHEDULE_LOADED) schedule.data?.get("text")?.asString
                        else getString(R.string.schedule_unavailable))
            }
        }
        // getAsJsonObject returns null when subCategory is absent, so only cards that have one arm
        // the submit button. A missing deeplink parses to null, which the Triple allows.
        data.getAsJsonObject("subCategory")?.let {
            subCategoryCard = Triple(gson.fromJson(data.get("deeplink"), DeeplinkModel::class.java),
                    gson.fromJson(it, SubCategoryModel::class.java), position)
            findViewById<View>(R.id.btn_submit_sub_category).visibility = View.VISIBLE
        }
        showCachedCount()
    }

    private fun showCachedCount() {
        // The count comes from the presenter, not from this screen's slots.
        findViewById<TextView>(R.id.tv_cached_count).text = getString(R.string.cached_cards, presenter.getCachedCount())
    }

    override fun showSubCategorySuccess() {
        showMessage(R.string.sub_categories_saved)
    }

    /**
     * Each of these content callbacks passes its data to showCard unchanged, so every card kind
     * fills its slot the same way.
     */
    override fun showActionCarousel(data: JsonObject, position: Int, newPosition: Int?) = showCard(data, position, newPosition)

    override fun showCarouselEvents(data: JsonObject, position: Int, newPosition: Int?) = showCard(data, position, newPosition)

    override fun showCarouselNew(data: JsonObject, position: Int, newPosition: Int?) = showCard(data, position, newPosition)

    override fun showCarouselWithText(data: JsonObject, position: Int, newPosition: Int?) = showCard(data, position, newPosition)

    override fun showContentCarousel(data: JsonObject, position: Int, newPosition: Int?) = showCard(data, position, newPosition)

    override fun showContinue(data: JsonObject, position: Int, newPosition: Int?) = showCard(data, position, newPosition)

    override fun showCourseFeedback(data: JsonObject, position: Int, newPosition: Int?) = showCard(data, position, newPosition)

    override fun showCourseListing(data: JsonObject, position: Int, newPosition: Int?) = showCard(data, position, newPosition)

    override fun showDynamicCard(data: JsonObject, position: Int, newPosition: Int?) = showCard(data, position, newPosition)

    override fun showEmptyResource(data: JsonObject, position: Int, newPosition: Int?) = showCard(data, position, newPosition)

    override fun showEzCred(data: JsonObject, position: Int, newPosition: Int?) = showCard(data, position, newPosition)

    override fun showFeaturedCarousel(data: JsonObject, position: Int, newPosition: Int?) = showCard(data, position, newPosition)

    override fun showFeedback(data: JsonObject, position: Int, newPosition: Int?) = showCard(data, position, newPosition)

    override fun showFixed(data: JsonObject, position: Int, newPosition: Int?) = showCard(data, position, newPosition)

    override fun showFocusContent(data: JsonObject, position: Int, newPosition: Int?) = showCard(data, position, newPosition)

    override fun showGames(data: JsonObject, position: Int, newPosition: Int?) = showCard(data, position, newPosition)

    override fun showInfo(data: JsonObject, position: Int, newPosition: Int?) = showCard(data, position, newPosition)

    override fun showInlineVideo(data: JsonObject, position: Int, newPosition: Int?) = showCard(data, position, newPosition)

    override fun showKycVideos(data: JsonObject, position: Int, newPosition: Int?) = showCard(data, position, newPosition)

    override fun showListingWithoutFilter(data: JsonObject, position: Int, newPosition: Int?) = showCard(data, position, newPosition)

    override fun showLiveClasses(data: JsonObject, position: Int, newPosition: Int?) = showCard(data, position, newPosition)

    override fun showLiveClassesNew(data: JsonObject, position: Int, newPosition: Int?) = showCard(data, position, newPosition)

    override fun showMySchedule(data: JsonObject, position: Int, newPosition: Int?) = showCard(data, position, newPosition)

    override fun showOnboarding(data: JsonObject, position: Int, newPosition: Int?) = showCard(data, position, newPosition)

    override fun showPaymentCarousel(data: JsonObject, position: Int, newPosition: Int?) = showCard(data, position, newPosition)

    override fun showPurchaseCourse(data: JsonObject, position: Int, newPosition: Int?) = showCard(data, position, newPosition)

    override fun showShare(data: JsonObject, position: Int, newPosition: Int?) = showCard(data, position, newPosition)

    override fun showShareApp(data: JsonObject, position: Int, newPosition: Int?) = showCard(data, position, newPosition)

    override fun showShareCard(data: JsonObject, position: Int, newPosition: Int?) = showCard(data, position, newPosition)

    override fun showStaggeredText(data: JsonObject, position: Int, newPosition: Int?) = showCard(data, position, newPosition)

    override fun showStatsCard(data: JsonObject, position: Int, newPosition: Int?) = showCard(data, position, newPosition)

    override fun showStatsTiles(data: JsonObject, position: Int, newPosition: Int?) = showCard(data, position, newPosition)

    override fun showTextList(data: JsonObject, position: Int, newPosition: Int?) = showCard(data, position, newPosition)

    override fun showWebView(data: JsonObject, position: Int, newPosition: Int?) = showCard(data, position, newPosition)

    companion object {
        // \$ stops Kotlin from interpolating, so the query text holds a literal $token
        // placeholder; it asks for each card's type, title, query and cacheKey, the fields
        // showHomeCards reads.
        const val HOME_QUERY = "query { withAuth(token: \$token) { cards { type title query cacheKey } } }"
        const val SAFETY_NET_QUERY = "query { withAuth(token: \$token) { safetyNet { apiKey nonce } } }"
        const val SAFETY_NET_CACHE_KEY = "safety_net"
        private const val SCHEDULE_LOADED = 0
        // One Gson instance is shared for parsing every card's deeplink and sub-category.
        private val gson = Gson()
    }
}
