/*
 * Declares the calls a home-screen presenter accepts, for a view that must be a WelleNiaView. Most
 * card fetches take the query and cacheKey held by a FetchCardsResponseModel.CardModel, plus the
 * index of that card's slot. The slot index lets a result go back to the same slot through a
 * WelleNiaView show method or showNoData. The list that showHomeCards takes is made of those
 * CardModel entries, which ties the single fetchHomeCards query to the per-card fetches.
 */
package app.wellenia.presenter

import app.ui.base.MvpPresenter
import co.classplus.app.data.model.common.deeplink.DeeplinkModel
import co.classplus.app.data.model.wellenia.courseIn.SubCategoryModel
import co.classplus.app.data.model.wellenia.revampModels.ItemYourScheduleCardResponseModel

/**
 * The home screen's presenter: the home cards, each card's content by its type, schedule cards,
 * sub-category submit, SafetyNet keys and the cached count.
 */
interface WelleNiaContract<V : WelleNiaView> : MvpPresenter<V> {

    fun fetchFeedbackStars(query: String?, position: Int, cacheKey: String?)

    fun fetchInfoCards(query: String?, position: Int, cacheKey: String?)

    fun fetchFocusContent(query: String?, position: Int, cacheKey: String?)

    fun fetchBannerCarousel(query: String?, position: Int, cacheKey: String?)

    fun fetchTextList(query: String?, position: Int, cacheKey: String?)

    fun fetchWebView(query: String?, position: Int, cacheKey: String?)

    fun fetchCarouselEvents(query: String?, position: Int, cacheKey: String?)

    fun fetchStaggeredText(query: String?, position: Int, cacheKey: String?)

    /**
     * Differs from the other card fetches only by the extra tag argument placed before the query.
     */
    fun fetchDynamicCard(tag: String?, query: String?, position: Int, cacheKey: String?)

    fun fetchStatsTiles(query: String?, position: Int, cacheKey: String?)

    fun fetchCourseListing(query: String?, position: Int, cacheKey: String?)

    fun fetchListingVideos(query: String?, position: Int, cacheKey: String?)

    fun fetchFixedCards(query: String?, position: Int, cacheKey: String?)

    fun fetchCarouselNew(query: String?, position: Int, cacheKey: String?)

    fun fetchEzCredit(query: String?, position: Int, cacheKey: String?)

    fun fetchShare(query: String?, position: Int, cacheKey: String?)

    fun fetchShareApp(query: String?, position: Int, cacheKey: String?)

    /**
     * Takes no position, so its result belongs to no card slot; ClassplusApplication keeps a
     * nullable field of the SafetyNetModel type that this answer carries.
     */
    fun fetchSafetyNet(query: String?, cacheKey: String?)

    fun fetchPurchaseCourse(query: String?, position: Int, cacheKey: String?)

    fun fetchGames(query: String?, position: Int, cacheKey: String?)

    fun fetchOnboarding(query: String?, position: Int, cacheKey: String?)

    fun fetchShareCard(query: String?, position: Int, cacheKey: String?)

    fun fetchEmptyResources(query: String?, position: Int, cacheKey: String?)

    fun fetchLiveClasses(query: String?, position: Int, cacheKey: String?)

    fun fetchLiveClassesNew(query: String?, position: Int, cacheKey: String?)

    fun fetchMySchedule(query: String?, position: Int, cacheKey: String?)

    fun fetchContinueLearning(query: String?, position: Int, cacheKey: String?)

    fun fetchStats(query: String?, position: Int, cacheKey: String?)

    fun fetchActionCarousel(query: String?, position: Int, cacheKey: String?)

    fun fetchPaymentCarousel(query: String?, position: Int, cacheKey: String?)

    fun fetchFeedbackContent(query: String?, position: Int, cacheKey: String?)

    fun fetchCarouselWithTextOne(query: String?, position: Int, cacheKey: String?)

    fun fetchCarouselWithTextThree(query: String?, position: Int, cacheKey: String?)

    fun fetchInlineVideos(query: String?, position: Int, cacheKey: String?)

    fun fetchListingWithoutFilter(query: String?, position: Int, cacheKey: String?)

    fun fetchFeaturedCarousel(query: String?, position: Int, cacheKey: String?)

    /**
     * The query here is non-null, whereas the per-card fetches above all accept a null query.
     */
    fun fetchHomeCards(query: String)

    /**
     * Hands its result to callback as an ItemYourScheduleCardResponseModel, with a responseStatus
     * beside the data, rather than through a view method.
     */
    fun fetchScheduleCards(query: String, callback: (ItemYourScheduleCardResponseModel) -> Unit)

    /**
     * Both models may be null; the view's no-argument showSubCategorySuccess is the matching
     * success hook.
     */
    fun submitSubCategory(deeplinkModel: DeeplinkModel?, subCategoryModel: SubCategoryModel?, position: Int)

    fun getCachedCount(): Int
}
