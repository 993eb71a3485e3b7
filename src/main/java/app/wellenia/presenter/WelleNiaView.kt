/*
 * Declares what the home screen renders for WelleNiaContract: the list of home cards, a way to
 * empty a slot, one show method per card type, and a sub-category success hook. Each card show
 * method receives the card content as a raw Gson JsonObject, which leaves parsing of its fields to
 * the implementation. It also receives the slot index and a nullable target slot, mirroring
 * CardResponseModel's data and newPosition fields.
 */
package app.wellenia.presenter

import app.ui.base.MvpMessageView
import co.classplus.app.data.model.wellenia.cards.FetchCardsResponseModel
import com.google.gson.JsonObject

/**
 * The home screen: a slot per home card, each filled by its type's show method at its position, or
 * emptied by showNoData. newPosition, when the server gives one, is the slot the card moves to.
 */
interface WelleNiaView : MvpMessageView {

    /**
     * The list may be null; each CardModel carries the type, title, query and cacheKey that the
     * contract's card fetches take.
     */
    fun showHomeCards(cards: ArrayList<FetchCardsResponseModel.CardModel>?)

    /**
     * Gets only the slot index, with no data or newPosition.
     */
    fun showNoData(position: Int)

    /**
     * data is non-null even though CardResponseModel.data is nullable, so a null payload has to be
     * handled before any show method can be called with it.
     */
    fun showActionCarousel(data: JsonObject, position: Int, newPosition: Int?)

    fun showCarouselEvents(data: JsonObject, position: Int, newPosition: Int?)

    fun showCarouselNew(data: JsonObject, position: Int, newPosition: Int?)

    fun showCarouselWithText(data: JsonObject, position: Int, newPosition: Int?)

    fun showContentCarousel(data: JsonObject, position: Int, newPosition: Int?)

    fun showContinue(data: JsonObject, position: Int, newPosition: Int?)

    fun showCourseFeedback(data: JsonObject, position: Int, newPosition: Int?)

    fun showCourseListing(data: JsonObject, position: Int, newPosition: Int?)

    fun showDynamicCard(data: JsonObject, position: Int, newPosition: Int?)

    fun showEmptyResource(data: JsonObject, position: Int, newPosition: Int?)

    fun showEzCred(data: JsonObject, position: Int, newPosition: Int?)

    fun showFeaturedCarousel(data: JsonObject, position: Int, newPosition: Int?)

    fun showFeedback(data: JsonObject, position: Int, newPosition: Int?)

    fun showFixed(data: JsonObject, position: Int, newPosition: Int?)

    fun showFocusContent(data: JsonObject, position: Int, newPosition: Int?)

    fun showGames(data: JsonObject, position: Int, newPosition: Int?)

    fun showInfo(data: JsonObject, position: Int, newPosition: Int?)

    fun showInlineVideo(data: JsonObject, position: Int, newPosition: Int?)

    fun showKycVideos(data: JsonObject, position: Int, newPosition: Int?)

    fun showListingWithoutFilter(data: JsonObject, position: Int, newPosition: Int?)

    fun showLiveClasses(data: JsonObject, position: Int, newPosition: Int?)

    fun showLiveClassesNew(data: JsonObject, position: Int, newPosition: Int?)

    fun showMySchedule(data: JsonObject, position: Int, newPosition: Int?)

    fun showOnboarding(data: JsonObject, position: Int, newPosition: Int?)

    fun showPaymentCarousel(data: JsonObject, position: Int, newPosition: Int?)

    fun showPurchaseCourse(data: JsonObject, position: Int, newPosition: Int?)

    fun showShare(data: JsonObject, position: Int, newPosition: Int?)

    fun showShareApp(data: JsonObject, position: Int, newPosition: Int?)

    fun showShareCard(data: JsonObject, position: Int, newPosition: Int?)

    fun showStaggeredText(data: JsonObject, position: Int, newPosition: Int?)

    fun showStatsCard(data: JsonObject, position: Int, newPosition: Int?)

    fun showStatsTiles(data: JsonObject, position: Int, newPosition: Int?)

    fun showTextList(data: JsonObject, position: Int, newPosition: Int?)

    fun showWebView(data: JsonObject, position: Int, newPosition: Int?)

    /**
     * Takes no arguments and pairs with WelleNiaContract.submitSubCategory.
     */
    fun showSubCategorySuccess()
}
