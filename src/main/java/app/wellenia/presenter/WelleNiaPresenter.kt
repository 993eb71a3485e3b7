/*
 * Loads each card's data for the view and sends it back to the card's position. Each card fetch
 * method turns away a null or empty query or cache key, wraps the query with the access token
 * through buildQueryParams, asks DataManager for that card, and adds the subscription to
 * compositeDisposable. A card's loaded handler passes the payload, the position and the response's
 * newPosition to one view method. Its failed handler shows no data and gives handleError a Bundle
 * and a card-type tag, which retryRequest maps back to the same fetch method. The only mutable
 * field, homeQuery, is set by fetchHomeCards and read when a schedule fetch fails.
 */
package app.wellenia.presenter

import android.os.Bundle

import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.base.BaseResponseModel
import co.classplus.app.data.model.common.deeplink.DeeplinkModel
import co.classplus.app.data.model.wellenia.ActionCarousel.ActionCarouselBaseResponseModel
import co.classplus.app.data.model.wellenia.CarouselCardsWithText.CarouselCardsWithTextBaseResponseModel
import co.classplus.app.data.model.wellenia.CarouselEvents.CarouselEventsBaseResponseModel
import co.classplus.app.data.model.wellenia.CarouselFeaturedCard.CarouselFeaturedCardBaseResponseModel
import co.classplus.app.data.model.wellenia.ContentCarousel.ContentCarouselBaseResponseModel
import co.classplus.app.data.model.wellenia.Continue.ContinueBaseResponseModel
import co.classplus.app.data.model.wellenia.CourseListingCard.CourseListingCardBaseResponseModel
import co.classplus.app.data.model.wellenia.EmptyResource.EmptyResourceBaseResponseModel
import co.classplus.app.data.model.wellenia.Feedback.FeedbackBaseResponseModel
import co.classplus.app.data.model.wellenia.Fixed.FixedBaseResponseModel
import co.classplus.app.data.model.wellenia.FocusContent.FocusContentBaseResponseModel
import co.classplus.app.data.model.wellenia.Info.InfoBaseResponseModel
import co.classplus.app.data.model.wellenia.ListingWithoutFilter.ListingWithoutFilterBaseResponseModel
import co.classplus.app.data.model.wellenia.PaymentCarousel.PaymentCarouselBaseResponseModel
import co.classplus.app.data.model.wellenia.ShareCard.ShareCardBaseResponseModel
import co.classplus.app.data.model.wellenia.StaggeredText.StaggeredTextBaseResponseModel
import co.classplus.app.data.model.wellenia.StatsCard.StatsCardBaseResponseModel
import co.classplus.app.data.model.wellenia.TextList.TextListBaseResponseModel
import co.classplus.app.data.model.wellenia.cards.FetchCardsResponseModel
import co.classplus.app.data.model.wellenia.carouselFeaturedNew.CarouselCardNewResponse
import co.classplus.app.data.model.wellenia.courseIn.SubCategoryModel
import co.classplus.app.data.model.wellenia.coursefeedback.CourseFeedbackBaseResponseModel
import co.classplus.app.data.model.wellenia.ezcred.EzCredCardResposeModel
import co.classplus.app.data.model.wellenia.gamesListing.GamesCardResposeModel
import co.classplus.app.data.model.wellenia.inlineVideo.InlineVideoResponseModel
import co.classplus.app.data.model.wellenia.kycVideos.KycVideoCardResposeModel
import co.classplus.app.data.model.wellenia.liveClasses.LiveClassesMainResponseModel
import co.classplus.app.data.model.wellenia.liveClasses.LiveClassesNewResponseModel
import co.classplus.app.data.model.wellenia.onboarding.OnboardingProcessModel
import co.classplus.app.data.model.wellenia.purchaseCourse.PurchaseCourseResponseModel
import co.classplus.app.data.model.wellenia.revampModels.DynamicCardCommonResponseModel
import co.classplus.app.data.model.wellenia.revampModels.DynamicScheduleCardResponseModel
import co.classplus.app.data.model.wellenia.revampModels.ItemYourScheduleCardResponseModel
import co.classplus.app.data.model.wellenia.safetynet.SafetyNetBaseResponseModel
import co.classplus.app.data.model.wellenia.statsTilesCards.StatsTilesResponseModel
import co.classplus.app.data.model.wellenia.webview.WebViewBaseResponseModel
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BasePresenter

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import io.reactivex.disposables.CompositeDisposable

import app.data.DataManager
import app.utils.CardTypes
import app.utils.SafetyNetHelper
import app.utils.rx.SchedulerProvider

import javax.inject.Inject

/**
 * V can be any WelleNiaView, so the view calls below resolve against that interface. The three
 * injected dependencies go straight to BasePresenter, and every method here reaches them through
 * its dataManager, schedulerProvider and compositeDisposable properties.
 */
class WelleNiaPresenter<V :WelleNiaView> @Inject constructor(
    dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable
): BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), WelleNiaContract<V> {

    /**
     * The query of the last fetchHomeCards call, which a failed schedule saves for its retry.
     */
    private var homeQuery: String = ""

    /**
     * Fetches the feedback-star card. A success reaches showFeedback through onFeedbackLoaded. A
     * failure is tagged FEEDBACK_STAR, which retryRequest maps back to this method with the same
     * query, position and cache key.
     */
    override fun fetchFeedbackStars(
        query: String?,
        position: Int,
        cacheKey: String?
    ) {
        // isNullOrEmpty covers both null and the empty string, so either missing argument ends in
        // showNoData(position) and no request is made. The same guard opens every per-position
        // fetch below.
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty())  {
            mvpView.showNoData(position)
            return
        }
        // The query goes out inside the object built by buildQueryParams, while the cache key goes
        // unchanged as a second argument. Both lambdas capture position, so the reply updates the
        // card that asked, even if other cards answer first.
        compositeDisposable.add(
            dataManager.getFeedbackStars(buildQueryParams(query) , cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { onFeedbackLoaded(position, it) },
                    { onFeedbackFailed(position, query, cacheKey, it) })
        )
    }

    /**
     * Fetches the info card. Data reaches showInfo, and failures carry the INFO_1 tag, so a retry
     * comes back to this method.
     */
    override fun fetchInfoCards(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty())  {
            mvpView.showNoData(position)
            return
        }
        compositeDisposable.add(
            dataManager.getInfoCards(buildQueryParams(query) , cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { onInfoLoaded(position, it) },
                    { onInfoFailed(position, query, cacheKey, it) })
        )
    }

    /**
     * Fetches the focus-content card. Data goes to showFocusContent, and the FOCUS_CONTENT failure
     * tag routes a retry back here.
     */
    override fun fetchFocusContent(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty())  {
            mvpView.showNoData(position)
            return
        }
        compositeDisposable.add(
            dataManager.getFocusContent(buildQueryParams(query) , cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { onFocusContentLoaded(position, it) },
                    { onFocusContentFailed(position, query, cacheKey, it) })
        )
    }

    /**
     * Banner data comes back as a ContentCarouselBaseResponseModel and is handled by the
     * content-carousel handlers. Their failure tag is BANNER_CAROUSEL, so retryRequest sends a
     * retry back to this method.
     */
    override fun fetchBannerCarousel(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty())  {
            mvpView.showNoData(position)
            return
        }
        compositeDisposable.add(
            dataManager.getBannerCarousel(buildQueryParams(query) , cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { onContentCarouselLoaded(position, it) },
                    { onContentCarouselFailed(position, query, cacheKey, it) })
        )
    }

    /**
     * Fetches the text-list card. The TEXT_LIST tag links its failures to this method in
     * retryRequest, and data is shown by showTextList.
     */
    override fun fetchTextList(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty())  {
            mvpView.showNoData(position)
            return
        }
        compositeDisposable.add(
            dataManager.getTextList(buildQueryParams(query) , cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { onTextListLoaded(position, it) },
                    { onTextListFailed(position, query, cacheKey, it) })
        )
    }

    /**
     * Fetches the web-view card. A failure tagged WEB_VIEW is retried through this method, and
     * data reaches showWebView.
     */
    override fun fetchWebView(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty())  {
            mvpView.showNoData(position)
            return
        }
        compositeDisposable.add(
            dataManager.getWebView(buildQueryParams(query) , cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { onWebViewLoaded(position, it) },
                    { onWebViewFailed(position, query, cacheKey, it) })
        )
    }

    /**
     * Fetches the events carousel. Data goes to showCarouselEvents, and the CAROUSEL_EVENTS tag
     * brings a retry back here.
     */
    override fun fetchCarouselEvents(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty())  {
            mvpView.showNoData(position)
            return
        }
        compositeDisposable.add(
            dataManager.getCarouselEvents(buildQueryParams(query) , cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { onCarouselEventsLoaded(position, it) },
                    { onCarouselEventsFailed(position, query, cacheKey, it) })
        )
    }

    /**
     * Fetches the staggered-text card. Data goes to showStaggeredText, and the STAGGERED_TEXT tag
     * brings a retry back here.
     */
    override fun fetchStaggeredText(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty())  {
            mvpView.showNoData(position)
            return
        }
        compositeDisposable.add(
            dataManager.getStaggeredText(buildQueryParams(query) , cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { onStaggeredTextLoaded(position, it) },
                    { onStaggeredTextFailed(position, query, cacheKey, it) })
        )
    }

    /**
     * This is the only fetch that takes a tag. The tag is not sent to the server; it only becomes
     * the error tag in onDynamicCardFailed. retryRequest calls this method again only for
     * DYNAMIC_CARD's type. A caller that passes MY_SCHEDULE's type, for example, gets its retry
     * through fetchMySchedule instead.
     */
    override fun fetchDynamicCard(tag: String?, query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty())  {
            mvpView.showNoData(position)
            return
        }

        compositeDisposable.add(
            dataManager.getDynamicCard(buildQueryParams(query) , cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { onDynamicCardLoaded(position, it) },
                    { onDynamicCardFailed(position, query, cacheKey,tag,it) })
        )
    }

    /**
     * Fetches the stats-tiles card. Data goes to showStatsTiles, and the STATS_TILES_CARD failure
     * tag brings a retry back here.
     */
    override fun fetchStatsTiles(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty())  {
            mvpView.showNoData(position)
            return
        }
        compositeDisposable.add(
            dataManager.getStatsTiles(buildQueryParams(query) , cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { onStatsTilesLoaded(position, it) },
                    { onStatsTilesFailed(position, query, cacheKey, it) })
        )
    }

    /**
     * Fetches the course listing. Data goes to showCourseListing, and a failure tagged
     * COURSE_LISTING_FILTER_SORT_1 is retried through this method.
     */
    override fun fetchCourseListing(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty())  {
            mvpView.showNoData(position)
            return
        }
        compositeDisposable.add(
            dataManager.getCourseListing(buildQueryParams(query) , cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { onCourseListingLoaded(position, it) },
                    { onCourseListingFailed(position, query, cacheKey, it) })
        )
    }

    /**
     * Listing-video data is typed as KycVideoCardResposeModel and shown by showKycVideos. Failures
     * carry LISTING_VIDEOS, so a retry comes back here and not to any other video fetch.
     */
    override fun fetchListingVideos(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty())  {
            mvpView.showNoData(position)
            return
        }
        compositeDisposable.add(
            dataManager.getListingVideos(buildQueryParams(query) , cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { onKycVideoLoaded(position, it) },
                    { onKycVideoFailed(position, query, cacheKey, it) })
        )
    }

    /**
     * Fetches the fixed cards. Data goes to showFixed, and the FIXED tag brings a retry back to
     * this method.
     */
    override fun fetchFixedCards(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty())  {
            mvpView.showNoData(position)
            return
        }
        compositeDisposable.add(
            dataManager.getFixedCards(buildQueryParams(query) , cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { onFixedLoaded(position, it) },
                    { onFixedFailed(position, query, cacheKey, it) })
        )
    }

    /**
     * Fetches the newer course-image carousel as a CarouselCardNewResponse. Data goes to
     * showCarouselNew, and COURSE_IMAGE_CAROUSEL_NEW is the retry tag.
     */
    override fun fetchCarouselNew(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty())  {
            mvpView.showNoData(position)
            return
        }
        compositeDisposable.add(
            dataManager.getCarouselNew(buildQueryParams(query) , cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { onCarouselNewLoaded(position, it) },
                    { onCarouselNewFailed(position, query, cacheKey, it) })
        )
    }

    /**
     * Fetches the EZ_CREDIT card. Data goes to showEzCred, and that tag routes a failed request
     * back here.
     */
    override fun fetchEzCredit(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty())  {
            mvpView.showNoData(position)
            return
        }
        compositeDisposable.add(
            dataManager.getEzCredit(buildQueryParams(query) , cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { onEzCredLoaded(position, it) },
                    { onEzCredFailed(position, query, cacheKey, it) })
        )
    }

    /**
     * fetchShare, fetchShareApp and fetchShareCard all receive a ShareCardBaseResponseModel. They
     * differ in DataManager call, view method and failure tag; here those are showShare and SHARE.
     */
    override fun fetchShare(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty())  {
            mvpView.showNoData(position)
            return
        }
        compositeDisposable.add(
            dataManager.getShare(buildQueryParams(query) , cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { onShareLoaded(position, it) },
                    { onShareFailed(position, query, cacheKey, it) })
        )
    }

    /**
     * Fetches the share-app card, shown by showShareApp. It is retried under SHARE_APP_NEW, which
     * keeps it apart from fetchShare despite the shared model.
     */
    override fun fetchShareApp(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty())  {
            mvpView.showNoData(position)
            return
        }
        compositeDisposable.add(
            dataManager.getShareApp(buildQueryParams(query) , cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { onShareAppLoaded(position, it) },
                    { onShareAppFailed(position, query, cacheKey, it) })
        )
    }

    /**
     * This fetch has no position. A missing query or cache key returns quietly instead of calling
     * showNoData. A result is stored for the whole app in onSafetyNetLoaded rather than shown as a
     * card, and no retry tag is produced.
     */
    override fun fetchSafetyNet(query: String?, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty())  {
            return
        }
        compositeDisposable.add(
            dataManager.getSafetyNet(buildQueryParams(query) , cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { onSafetyNetLoaded(it) }, { onSafetyNetFailed(it) })
        )
    }

    /**
     * Fetches the purchase-course card. Data goes to showPurchaseCourse, and
     * PURCHASE_COURSE_DESIGN_CARD is the retry tag.
     */
    override fun fetchPurchaseCourse(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty())  {
            mvpView.showNoData(position)
            return
        }
        compositeDisposable.add(
            dataManager.getPurchaseCourse(buildQueryParams(query) , cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { onPurchaseCourseLoaded(position, it) },
                    { onPurchaseCourseFailed(position, query, cacheKey, it) })
        )
    }

    /**
     * Fetches the games listing. Data goes to showGames, and the GAMES_LISTING tag brings a failed
     * request back here.
     */
    override fun fetchGames(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty())  {
            mvpView.showNoData(position)
            return
        }
        compositeDisposable.add(
            dataManager.getGames(buildQueryParams(query) , cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { onGamesLoaded(position, it) },
                    { onGamesFailed(position, query, cacheKey, it) })
        )
    }

    /**
     * Fetches the onboarding-progress card. Data goes to showOnboarding, and the retry tag is
     * ONBOARDING_PROGESS, spelled as in CardTypes.
     */
    override fun fetchOnboarding(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty())  {
            mvpView.showNoData(position)
            return
        }
        compositeDisposable.add(
            dataManager.getOnboarding(buildQueryParams(query) , cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { onOnboardingLoaded(position, it) },
                    { onOnboardingFailed(position, query, cacheKey, it) })
        )
    }

    /**
     * Fetches a share card shown by showShareCard. Its failures use the SIMPLE_CTA_HEADING tag,
     * and that tag is what maps back to this method.
     */
    override fun fetchShareCard(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty())  {
            mvpView.showNoData(position)
            return
        }
        compositeDisposable.add(
            dataManager.getShareCard(buildQueryParams(query) , cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { onShareCardLoaded(position, it) },
                    { onShareCardFailed(position, query, cacheKey, it) })
        )
    }

    /**
     * Fetches the empty-resource card. Data goes to showEmptyResource, and EMPTY_RESOURCE is the
     * retry tag.
     */
    override fun fetchEmptyResources(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty())  {
            mvpView.showNoData(position)
            return
        }
        compositeDisposable.add(
            dataManager.getEmptyResources(buildQueryParams(query) , cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { onEmptyResourceLoaded(position, it) },
                    { onEmptyResourceFailed(position, query, cacheKey, it) })
        )
    }

    /**
     * Fetches live classes as a LiveClassesMainResponseModel for showLiveClasses. The LIVE tag
     * routes a retry back here.
     */
    override fun fetchLiveClasses(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty())  {
            mvpView.showNoData(position)
            return
        }
        compositeDisposable.add(
            dataManager.getLiveClasses(buildQueryParams(query) , cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { onLiveClassesLoaded(position, it) },
                    { onLiveClassesFailed(position, query, cacheKey, it) })
        )
    }

    /**
     * Fetches upcoming live classes as a LiveClassesNewResponseModel for showLiveClassesNew. The
     * UPCOMING_LIVE_CLASSES tag keeps retries apart from fetchLiveClasses.
     */
    override fun fetchLiveClassesNew(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty())  {
            mvpView.showNoData(position)
            return
        }
        compositeDisposable.add(
            dataManager.getLiveClassesNew(buildQueryParams(query) , cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { onLiveClassesNewLoaded(position, it) },
                    { onLiveClassesNewFailed(position, query, cacheKey, it) })
        )
    }

    /**
     * Fetches the schedule as a position-bound card shown by showMySchedule, tagged MY_SCHEDULE.
     * It differs from fetchScheduleCards, which reports through a callback and keeps no position.
     */
    override fun fetchMySchedule(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty())  {
            mvpView.showNoData(position)
            return
        }
        compositeDisposable.add(
            dataManager.getMySchedule(buildQueryParams(query) , cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { onMyScheduleLoaded(position, it) },
                    { onMyScheduleFailed(position, query, cacheKey, it) })
        )
    }

    /**
     * Fetches the continue-learning card. Data goes to showContinue, and CONTINUE is the tag that
     * retryRequest maps back here.
     */
    override fun fetchContinueLearning(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty())  {
            mvpView.showNoData(position)
            return
        }
        compositeDisposable.add(
            dataManager.getContinueLearning(buildQueryParams(query) , cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { onContinueLoaded(position, it) },
                    { onContinueFailed(position, query, cacheKey, it) })
        )
    }

    /**
     * Fetches the stats card as a StatsCardBaseResponseModel for showStatsCard. The STATS tag
     * keeps it apart from the stats-tiles card.
     */
    override fun fetchStats(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty())  {
            mvpView.showNoData(position)
            return
        }
        compositeDisposable.add(
            dataManager.getStats(buildQueryParams(query) , cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { onStatsCardLoaded(position, it) },
                    { onStatsCardFailed(position, query, cacheKey, it) })
        )
    }

    /**
     * Fetches the action carousel. Data goes to showActionCarousel, and ACTION_CAROUSEL is the
     * retry tag.
     */
    override fun fetchActionCarousel(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty())  {
            mvpView.showNoData(position)
            return
        }
        compositeDisposable.add(
            dataManager.getActionCarousel(buildQueryParams(query) , cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { onActionCarouselLoaded(position, it) },
                    { onActionCarouselFailed(position, query, cacheKey, it) })
        )
    }

    /**
     * Fetches the payment carousel. Data goes to showPaymentCarousel, and PAYMENT_CAROUSEL_CARDS
     * is the retry tag.
     */
    override fun fetchPaymentCarousel(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty())  {
            mvpView.showNoData(position)
            return
        }
        compositeDisposable.add(
            dataManager.getPaymentCarousel(buildQueryParams(query) , cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { onPaymentCarouselLoaded(position, it) },
                    { onPaymentCarouselFailed(position, query, cacheKey, it) })
        )
    }

    /**
     * Feedback content goes through the course-feedback handlers to showCourseFeedback. It is
     * retried under FEEDBACK_CONTENT_RATING, a different tag from fetchFeedbackStars's
     * FEEDBACK_STAR.
     */
    override fun fetchFeedbackContent(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty())  {
            mvpView.showNoData(position)
            return
        }
        compositeDisposable.add(
            dataManager.getFeedbackContent(buildQueryParams(query) , cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { onCourseFeedbackLoaded(position, it) },
                    { onCourseFeedbackFailed(position, query, cacheKey, it) })
        )
    }

    /**
     * Shares getCarouselWithText and showCarouselWithText with fetchCarouselWithTextThree. The two
     * differ only in their failure tag, here CAROUSEL_CARDS_WITH_TEXT_1, and that tag decides
     * which of them retryRequest calls again.
     */
    override fun fetchCarouselWithTextOne(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty())  {
            mvpView.showNoData(position)
            return
        }
        compositeDisposable.add(
            dataManager.getCarouselWithText(buildQueryParams(query) , cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { onCarouselWithTextOneLoaded(position, it) },
                    { onCarouselWithTextOneFailed(position, query, cacheKey, it) })
        )
    }

    /**
     * Sends the same request as fetchCarouselWithTextOne. Its CAROUSEL_CARDS_WITH_TEXT_3 failure
     * tag is the only thing that routes retries back here.
     */
    override fun fetchCarouselWithTextThree(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty())  {
            mvpView.showNoData(position)
            return
        }
        compositeDisposable.add(
            dataManager.getCarouselWithText(buildQueryParams(query) , cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { onCarouselWithTextThreeLoaded(position, it) },
                    { onCarouselWithTextThreeFailed(position, query, cacheKey, it) })
        )
    }

    /**
     * Fetches the inline-video list. Data goes to showInlineVideo, and the JW_INLINE_LIST tag
     * routes failures back to this method.
     */
    override fun fetchInlineVideos(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty())  {
            mvpView.showNoData(position)
            return
        }
        compositeDisposable.add(
            dataManager.getInlineVideos(buildQueryParams(query) , cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { onInlineVideoLoaded(position, it) },
                    { onInlineVideoFailed(position, query, cacheKey, it) })
        )
    }

    /**
     * Fetches the unfiltered listing through onListingLoaded and onListingFailed.
     * LISTING_WITHOUT_FILTER_SORT is the retry tag.
     */
    override fun fetchListingWithoutFilter(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty())  {
            mvpView.showNoData(position)
            return
        }
        compositeDisposable.add(
            dataManager.getListingWithoutFilter(buildQueryParams(query) , cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { onListingLoaded(position, it) },
                    { onListingFailed(position, query, cacheKey,it) })
        )
    }

    /**
     * Fetches the featured course carousel. Its success handler calls showFeaturedCarousel with
     * the reply's data.
     */
    override fun fetchFeaturedCarousel(query: String?, position: Int, cacheKey: String?) {
        if (query.isNullOrEmpty() || cacheKey.isNullOrEmpty())  {
            mvpView.showNoData(position)
            return
        }
        compositeDisposable.add(
            dataManager.getFeaturedCarousel(buildQueryParams(query), cacheKey)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { onFeaturedCarouselLoaded(position, it) },
                    { onFeaturedCarouselFailed(position, query, cacheKey, it) })
        )
    }

    /**
     * Unlike the card fetches, this one shows a loading indicator, sends no cache key and does not
     * check the query, so an empty query is still sent.
     */
    override fun fetchHomeCards(query: String) {
        // Both home handlers balance this with hideLoading, unless the view has detached by the
        // time the reply arrives.
        mvpView.showLoading()
        // Saved before subscribing, so a schedule fetch that fails after this point replays the
        // home load with this query.
        homeQuery = query

        compositeDisposable.add(
            dataManager.getHomeCards(buildQueryParams(query))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { onHomeCardsFetched(it) },
                    { onHomeCardsFetchFailed(query, it)}
                )
        )
    }

    /**
     * The result goes to the caller's callback, not to the view. On success the model is marked
     * with status 0; on failure a new model with status 1 is sent. This fetch sends no cache key
     * and does not touch homeQuery or the loading indicator.
     */
    override fun fetchScheduleCards(query: String, callback: (ItemYourScheduleCardResponseModel) -> Unit) {
        compositeDisposable.add(
            dataManager.getScheduleCards(buildQueryParams(query))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { onScheduleCardsLoaded(callback, it) },
                    { onScheduleCardsFailed(callback, it)}
                )
        )
    }



    /**
     * Posts the chosen sub-categories for a course. The course id is the deeplink's paramOne, or
     * null when deeplinkModel is null. Unlike the card fetches, the access token is its own
     * argument rather than part of a variables object, and the body comes from
     * buildSubCategoryParams.
     */
    override fun submitSubCategory(deeplinkModel: DeeplinkModel?,
                                   subCategoryModel: SubCategoryModel?,
                                   position: Int) {
        val courseId = deeplinkModel?.paramOne
        compositeDisposable.add(
            dataManager.submitSubCategory(dataManager.accessToken, courseId,
                buildSubCategoryParams(subCategoryModel, position))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ onSubCategorySubmitted(it)},
                    {onSubCategoryFailed(it)})
        )
    }

    /**
     * Builds the request body used by every card, home, schedule and safety-net fetch. For the
     * query "q" from a student with id 42 it returns {"query":"q","variables":{"token":<access
     * token>,"studentId":"42"}}. For a non-student, variables holds only the token.
     */
    fun buildQueryParams(query: String): JsonObject {
        val queryParams = JsonObject()
        queryParams.addProperty("query", query)
        queryParams.add("variables", buildTokenParams())
        return queryParams
    }

    /**
     * Reads accessToken and studentId from dataManager on every call, so a token that changes
     * between requests is picked up by the next request.
     */
    fun buildTokenParams(): JsonObject {
        val params = JsonObject()
        params.addProperty("token", dataManager.accessToken)

        if (isStudent()) {
            // addProperty with a String value gives a JSON string, so an id of 42 is sent as "42",
            // not as a number.
            params.addProperty("studentId", dataManager.studentId.toString())
        }

        return params
    }

    /**
     * Builds the body for submitSubCategory. The three top-level fields are always written. When
     * the model is null, Gson's addProperty stores them as JSON null.
     */
    fun buildSubCategoryParams(subCategoryModel: SubCategoryModel?, position: Int): JsonObject {
        val params = JsonObject()
        params.addProperty("addCategory", subCategoryModel?.addCategory)
        params.addProperty("addSubCategory", subCategoryModel?.addSubCategory)
        params.addProperty("editScreenName", subCategoryModel?.editScreenName)

        val categories = JsonArray()
        // A null model or a null list skips the loop, the same as an empty list does.
        subCategoryModel?.subCategoryList?.forEach{
            val category = JsonObject()
            category.addProperty("id", it.id)
            category.addProperty("parentId", it.parentId)
            category.addProperty("isSelected", position)

            categories.add(category)
        }
        // The list is left out rather than sent as []. With two sub-categories the body gains a
        // two-element array of id and parentId objects; with none, it holds only the three
        // top-level fields.
        if (categories.size() > 0) {
            params.add("subCategoryList", categories)
        }
        return params
    }

    /**
     * Passes DataManager's cachedCount straight through without changing it.
     */
    override fun getCachedCount(): Int {
        return dataManager.cachedCount()
    }

    /**
     * Replays a failed card request from the Bundle that a failure handler passed to
     * handleError. The tag picks the fetch method and must equal the tag that handler used.
     * Unknown tags, a null tag or a null bundle do nothing.
     */
    override fun retryRequest(bundle: Bundle?, tag: String?) {
        if (tag == null) return
        if (bundle == null) return
        // These are the three keys every per-card failure handler writes. For a missing key,
        // getString returns null and getInt returns 0. The fetch method then sees a null query and
        // position 0 and answers with showNoData(0).
        val query = bundle.getString("QUERY")
        val position = bundle.getInt("POSITION")
        val cacheKey = bundle.getString("CACHE_KEY")

        // The home tag uses its own Bundle key, written by onHomeCardsFetchFailed and
        // onScheduleCardsFailed. If that key is missing, the query becomes "" and fetchHomeCards
        // still runs, since it has no empty check.
        if (tag.equals(FETCH_HOME_CARDS_API)) {
            val query = bundle.getString(FETCH_HOME_QUERY, "")
            fetchHomeCards(query)
        }
        else if (tag.equals(CardTypes.CardType.TEXT_LIST.type)) {
            fetchTextList(query, position, cacheKey)
        }
        else if (tag.equals(CardTypes.CardType.STAGGERED_TEXT.type)) {
            fetchStaggeredText(query, position, cacheKey)
        }
        else if (tag.equals(CardTypes.CardType.INFO_1.type)) {
            fetchInfoCards(query, position, cacheKey)
        }
        else if (tag.equals(CardTypes.CardType.FEEDBACK_CONTENT_RATING.type)) {
            fetchFeedbackContent(query, position, cacheKey)
        }
        else if (tag.equals(CardTypes.CardType.FEEDBACK_STAR.type)) {
            fetchFeedbackStars(query, position, cacheKey)
        }
        else if (tag.equals(CardTypes.CardType.COURSE_LISTING_FILTER_SORT_1.type)) {
            fetchCourseListing(query, position, cacheKey)
        }
        else if (tag.equals(CardTypes.CardType.CONTINUE.type)) {
            fetchContinueLearning(query, position, cacheKey)
        }
        else if (tag.equals(CardTypes.CardType.FIXED.type)) {
            fetchFixedCards(query, position, cacheKey)
        }
        else if (tag.equals(CardTypes.CardType.SHARE.type)) {
            fetchShare(query, position, cacheKey)
        }
        else if (tag.equals(CardTypes.CardType.FOCUS_CONTENT.type)) {
            fetchFocusContent(query, position, cacheKey)
        }
        else if (tag.equals(CardTypes.CardType.COURSE_IMAGE_CAROUSEL_DESCRIPTION_TAG.type)) {
            fetchFeaturedCarousel(query, position, cacheKey)
        }
        else if (tag.equals(CardTypes.CardType.LISTING_WITHOUT_FILTER_SORT.type)) {
            fetchListingWithoutFilter(query, position, cacheKey)
        }
        else if (tag.equals(CardTypes.CardType.CAROUSEL_CARDS_WITH_TEXT_3.type)) {
            fetchCarouselWithTextThree(query, position, cacheKey)
        }
        else if (tag.equals(CardTypes.CardType.CAROUSEL_CARDS_WITH_TEXT_1.type)) {
            fetchCarouselWithTextOne(query, position, cacheKey)
        }
        else if (tag.equals(CardTypes.CardType.PAYMENT_CAROUSEL_CARDS.type)) {
            fetchPaymentCarousel(query, position, cacheKey)
        }
        else if (tag.equals(CardTypes.CardType.EMPTY_RESOURCE.type)) {
            fetchEmptyResources(query, position, cacheKey)
        }
        else if (tag.equals(CardTypes.CardType.STATS.type)) {
            fetchStats(query, position, cacheKey)
        }
        else if (tag.equals(CardTypes.CardType.ACTION_CAROUSEL.type)) {
            fetchActionCarousel(query, position, cacheKey)
        }
        else if (tag.equals(CardTypes.CardType.CAROUSEL_EVENTS.type)) {
            fetchCarouselEvents(query, position, cacheKey)
        }
        else if (tag.equals(CardTypes.CardType.BANNER_CAROUSEL.type)) {
            fetchBannerCarousel(query, position, cacheKey)
        }
        else if (tag.equals(CardTypes.CardType.WEB_VIEW.type)) {
            fetchWebView(query, position, cacheKey)
        }
        else if (tag.equals(CardTypes.CardType.EZ_CREDIT.type)) {
            fetchEzCredit(query, position, cacheKey)
        }
        else if (tag.equals(CardTypes.CardType.ONBOARDING_PROGESS.type)) {
            fetchOnboarding(query, position, cacheKey)

        }
        else if (tag.equals(CardTypes.CardType.SHARE_APP_NEW.type)) {
            fetchShareApp(query, position, cacheKey)
        }
        else if (tag.equals(CardTypes.CardType.GAMES_LISTING.type)) {
            fetchGames(query, position, cacheKey)
        }
        else if (tag.equals(CardTypes.CardType.SIMPLE_CTA_HEADING.type)) {
            fetchShareCard(query, position, cacheKey)
        }
        else if (tag.equals(CardTypes.CardType.LISTING_VIDEOS.type)) {
            fetchListingVideos(query, position, cacheKey)
        }
        else if (tag.equals(CardTypes.CardType.COURSE_IMAGE_CAROUSEL_NEW.type)) {
            fetchCarouselNew(query, position, cacheKey)
        }
        else if (tag.equals(CardTypes.CardType.STATS_TILES_CARD.type)) {
            fetchStatsTiles(query, position, cacheKey)
        }
        else if (tag.equals(CardTypes.CardType.JW_INLINE_LIST.type)) {
            fetchInlineVideos(query, position, cacheKey)
        }
        else if (tag.equals(CardTypes.CardType.PURCHASE_COURSE_DESIGN_CARD.type)) {
            fetchPurchaseCourse(query, position, cacheKey)
        }
        else if (tag.equals(CardTypes.CardType.LIVE.type)) {
            fetchLiveClasses(query, position, cacheKey)
        }
        else if (tag.equals(CardTypes.CardType.UPCOMING_LIVE_CLASSES.type)) {
            fetchLiveClassesNew(query, position, cacheKey)
        }
        else if (tag.equals(CardTypes.CardType.MY_SCHEDULE.type)) {
            fetchMySchedule(query, position, cacheKey)
        }
        else if (tag.equals(CardTypes.CardType.DYNAMIC_CARD.type)) {
            // The tag is passed on, so a second failure is again reported under DYNAMIC_CARD's
            // type and can be retried the same way.
            fetchDynamicCard(tag, query, position, cacheKey)
        }


    }

    /**
     * Unlike the loaded handlers, every per-card failure handler calls showNoData before checking
     * isViewAttached, so that call also runs when the view may be gone. The retry Bundle keys
     * "QUERY", "CACHE_KEY" and "POSITION" must match the ones retryRequest reads.
     */
    private fun onFeaturedCarouselFailed(position: Int, query: String?, cacheKey: String?, ex: Throwable) {
        mvpView.showNoData(position)
        if (!isViewAttached()) {
            return
        }
        // hideLoading also clears an indicator left by fetchHomeCards; the per-card fetches never
        // show one themselves.
        mvpView.hideLoading()
        // A new Bundle is built for each failure, so each retry carries only its own card's query,
        // cache key and position.
        val errorBundle = Bundle()
        errorBundle.putString("QUERY", query)
        errorBundle.putString("CACHE_KEY", cacheKey)
        errorBundle.putInt("POSITION", position)

        // A failure that is not a RetrofitException reaches handleError as null. The tag sent
        // here is what retryRequest matches on to call fetchFeaturedCarousel again.
        handleError(ex as? RetrofitException, errorBundle, CardTypes.CardType.COURSE_IMAGE_CAROUSEL_DESCRIPTION_TAG.type)
    }

    /**
     * Every card's loaded handler below has the same shape. It drops the reply if the view has
     * detached, hides loading, then either shows no data for a null payload or passes the payload,
     * the requesting position and the server's newPosition to the card's view method.
     */
    private fun onFeaturedCarouselLoaded(position: Int, response: CarouselFeaturedCardBaseResponseModel) {
        if (!isViewAttached()) {
            return
        }

        mvpView.hideLoading()
        // let is called on data without ?., so the lambda also runs for null and reaches the
        // showNoData branch. With ?.let, a null payload would leave the card slot as it was.
        response.data.let {
            if (it == null) {
                mvpView.showNoData(position)
                // Because let is inline, this return leaves the whole handler, not just the
                // lambda, so the show call below is skipped.
                return
            }
            mvpView.showFeaturedCarousel(it, position, response.newPosition)
        }
    }

    /**
     * Sends the TEXT_LIST tag, which retryRequest maps to fetchTextList with the query, cache key
     * and position stored here.
     */
    private fun onTextListFailed(position: Int, query: String?, cacheKey: String?, ex: Throwable) {
        mvpView.showNoData(position)
        if (!isViewAttached()) {
            return
        }
        mvpView.hideLoading()
        val errorBundle = Bundle()
        errorBundle.putString("QUERY", query)
        errorBundle.putString("CACHE_KEY", cacheKey)
        errorBundle.putInt("POSITION", position)

        handleError(ex as? RetrofitException, errorBundle, CardTypes.CardType.TEXT_LIST.type)
    }

    /**
     * Passes a non-null text-list payload to showTextList. position and response.newPosition are
     * passed along unchanged.
     */
    private fun onTextListLoaded(position: Int, response: TextListBaseResponseModel) {
        if (!isViewAttached()) {
            return
        }

        mvpView.hideLoading()
        response.data.let {
            if (it == null) {
                mvpView.showNoData(position)
                return
            }
            mvpView.showTextList(it, position, response.newPosition)
        }
    }

    /**
     * Retries go under COURSE_LISTING_FILTER_SORT_1, so retryRequest calls fetchCourseListing with
     * this Bundle's values.
     */
    private fun onCourseListingFailed(position: Int, query: String?, cacheKey: String?, ex: Throwable) {
        mvpView.showNoData(position)
        if (!isViewAttached()) {
            return
        }
        mvpView.hideLoading()
        val errorBundle = Bundle()
        errorBundle.putString("QUERY", query)
        errorBundle.putString("CACHE_KEY", cacheKey)
        errorBundle.putInt("POSITION", position)

        handleError(ex as? RetrofitException, errorBundle, CardTypes.CardType.COURSE_LISTING_FILTER_SORT_1.type)
    }

    /**
     * Shows a non-null course listing through showCourseListing at the position the fetch
     * captured.
     */
    private fun onCourseListingLoaded(position: Int, response: CourseListingCardBaseResponseModel) {
        if (!isViewAttached()) {
            return
        }

        mvpView.hideLoading()
        response.data.let {
            if (it == null) {
                mvpView.showNoData(position)
                return
            }
            mvpView.showCourseListing(it, position, response.newPosition)
        }
    }

    /**
     * The WEB_VIEW tag routes a retry to fetchWebView with the stored query, cache key and
     * position.
     */
    private fun onWebViewFailed(position: Int, query: String?, cacheKey: String?, ex: Throwable) {
        mvpView.showNoData(position)
        if (!isViewAttached()) {
            return
        }
        mvpView.hideLoading()
        val errorBundle = Bundle()
        errorBundle.putString("QUERY", query)
        errorBundle.putString("CACHE_KEY", cacheKey)
        errorBundle.putInt("POSITION", position)

        handleError(ex as? RetrofitException, errorBundle, CardTypes.CardType.WEB_VIEW.type)
    }

    /**
     * A non-null web-view payload goes to showWebView; a null one leaves position showing no data.
     */
    private fun onWebViewLoaded(position: Int, response: WebViewBaseResponseModel) {
        if (!isViewAttached()) {
            return
        }

        mvpView.hideLoading()
        response.data.let {
            if (it == null) {
                mvpView.showNoData(position)
                return
            }
            mvpView.showWebView(it, position, response.newPosition)
        }
    }

    /**
     * The error tag is supplied by the caller of fetchDynamicCard, so retry only works if that tag
     * is one retryRequest knows.
     */
    private fun onDynamicCardFailed(position: Int, query: String?, cacheKey: String?, errorTag :String?, ex: Throwable) {
        mvpView.showNoData(position)
        if (!isViewAttached()) {
            return
        }
        mvpView.hideLoading()
        val errorBundle = Bundle()
        errorBundle.putString("QUERY", query)
        errorBundle.putString("CACHE_KEY", cacheKey)
        errorBundle.putInt("POSITION", position)

        // A null errorTag still reaches handleError, but retryRequest drops any retry whose tag is
        // null.
        handleError(ex as? RetrofitException, errorBundle, errorTag)
    }

    /**
     * showDynamicCard gets the DynamicCardCommonResponseModel payload whatever tag the caller gave
     * fetchDynamicCard.
     */
    private fun onDynamicCardLoaded(position: Int, response: DynamicCardCommonResponseModel) {
        if (!isViewAttached()) {
            return
        }

        mvpView.hideLoading()
        response.data.let {
            if (it == null) {
                mvpView.showNoData(position)
                return
            }
            mvpView.showDynamicCard(it, position, response.newPosition)
        }
    }

    /**
     * STATS_TILES_CARD makes retryRequest call fetchStatsTiles again with the same three values.
     */
    private fun onStatsTilesFailed(position: Int, query: String?, cacheKey: String?, ex: Throwable) {
        mvpView.showNoData(position)
        if (!isViewAttached()) {
            return
        }
        mvpView.hideLoading()
        val errorBundle = Bundle()
        errorBundle.putString("QUERY", query)
        errorBundle.putString("CACHE_KEY", cacheKey)
        errorBundle.putInt("POSITION", position)

        handleError(ex as? RetrofitException, errorBundle, CardTypes.CardType.STATS_TILES_CARD.type)
    }

    /**
     * A non-null stats-tiles payload goes to showStatsTiles along with position and newPosition.
     */
    private fun onStatsTilesLoaded(position: Int, response: StatsTilesResponseModel) {
        if (!isViewAttached()) {
            return
        }

        mvpView.hideLoading()
        response.data.let {
            if (it == null) {
                mvpView.showNoData(position)
                return
            }
            mvpView.showStatsTiles(it, position, response.newPosition)
        }
    }

    /**
     * Marks the received model as successful in place and hands it to the caller. If the view has
     * detached first, the callback is never called, so the caller gets neither success nor error.
     */
    private fun onScheduleCardsLoaded(
        callback: (ItemYourScheduleCardResponseModel) -> Unit,
        response: ItemYourScheduleCardResponseModel
    ) {
        if (!isViewAttached()) return
        // Set before the callback, so the caller can tell this model from the error model built in
        // onScheduleCardsFailed.
        response.responseStatus = RESPONSE_STATUS_SUCCESS
        callback(response)
    }

    /**
     * Home cards have no position or null branch of their own. The view gets whatever the
     * safe-call chain below yields.
     */
    private fun onHomeCardsFetched(response: FetchCardsResponseModel) {
        if (!isViewAttached()) return

        mvpView.hideLoading()
        // A null data, withAuth or cards gives null here, and showHomeCards receives that null as
        // is.
        val data = response.data?.withAuth?.cards
        mvpView.showHomeCards(data)
    }

    /**
     * Unlike card failures, this handler calls no showNoData and has no position. The Bundle holds
     * only the query under FETCH_HOME_QUERY, and the FETCH_HOME_CARDS_API tag sends a retry to
     * fetchHomeCards.
     */
    private fun onHomeCardsFetchFailed(query: String, ex: Throwable) {
        if (!isViewAttached()) return

        mvpView.hideLoading()
        val errorBundle = Bundle()
        errorBundle.putString(FETCH_HOME_QUERY, query)
        handleError(ex as? RetrofitException, errorBundle, FETCH_HOME_CARDS_API)
    }

    /**
     * The caller always gets a fresh model with the error status, so it can stop waiting. The
     * error is then reported under the home-cards tag with the last home query, so a retry
     * refetches all home cards, not just the schedule.
     */
    private fun onScheduleCardsFailed(callback: (ItemYourScheduleCardResponseModel) -> Unit, ex: Throwable) {
        if (!isViewAttached()) return

        val callbackResponse = ItemYourScheduleCardResponseModel()
        callbackResponse.responseStatus = RESPONSE_STATUS_ERROR

        callback(callbackResponse)

        val errorBundle = Bundle()
        // The Bundle holds homeQuery, not the schedule request's own query, because the retry
        // rebuilds the home screen. homeQuery is still "" if fetchHomeCards has not run.
        errorBundle.putString(FETCH_HOME_QUERY, homeQuery)
        handleError(ex as? RetrofitException, errorBundle, FETCH_HOME_CARDS_API)
    }

    /**
     * ONBOARDING_PROGESS links this failure to fetchOnboarding, which retryRequest calls with the
     * stored values.
     */
    private fun onOnboardingFailed(position: Int, query: String?, cacheKey: String?, ex: Throwable) {
        mvpView.showNoData(position)
        if (!isViewAttached()) {
            return
        }
        mvpView.hideLoading()
        val errorBundle = Bundle()
        errorBundle.putString("QUERY", query)
        errorBundle.putString("CACHE_KEY", cacheKey)
        errorBundle.putInt("POSITION", position)

        handleError(ex as? RetrofitException, errorBundle, CardTypes.CardType.ONBOARDING_PROGESS.type)
    }

    /**
     * Passes a non-null onboarding payload to showOnboarding for the requesting position.
     */
    private fun onOnboardingLoaded(position: Int, response: OnboardingProcessModel) {
        if (!isViewAttached()) {
            return
        }

        mvpView.hideLoading()
        response.data.let {
            if (it == null) {
                mvpView.showNoData(position)
                return
            }
            mvpView.showOnboarding(it, position, response.newPosition)
        }
    }

    /**
     * The EZ_CREDIT tag routes the retry to fetchEzCredit.
     */
    private fun onEzCredFailed(position: Int, query: String?, cacheKey: String?, ex: Throwable) {
        mvpView.showNoData(position)
        if (!isViewAttached()) {
            return
        }
        mvpView.hideLoading()
        val errorBundle = Bundle()
        errorBundle.putString("QUERY", query)
        errorBundle.putString("CACHE_KEY", cacheKey)
        errorBundle.putInt("POSITION", position)

        handleError(ex as? RetrofitException, errorBundle, CardTypes.CardType.EZ_CREDIT.type)
    }

    /**
     * Passes a non-null payload to showEzCred; a null one shows no data at position.
     */
    private fun onEzCredLoaded(position: Int, response: EzCredCardResposeModel) {
        if (!isViewAttached()) {
            return
        }

        mvpView.hideLoading()
        response.data.let {
            if (it == null) {
                mvpView.showNoData(position)
                return
            }
            mvpView.showEzCred(it, position, response.newPosition)
        }
    }

    /**
     * Tagged FEEDBACK_STAR, so a retry goes to fetchFeedbackStars and not to fetchFeedbackContent.
     */
    private fun onFeedbackFailed(position: Int, query: String?, cacheKey: String?, ex: Throwable) {
        mvpView.showNoData(position)
        if (!isViewAttached()) {
            return
        }
        mvpView.hideLoading()
        val errorBundle = Bundle()
        errorBundle.putString("QUERY", query)
        errorBundle.putString("CACHE_KEY", cacheKey)
        errorBundle.putInt("POSITION", position)

        handleError(ex as? RetrofitException, errorBundle, CardTypes.CardType.FEEDBACK_STAR.type)
    }

    /**
     * Passes a non-null feedback-star payload to showFeedback with position and newPosition.
     */
    private fun onFeedbackLoaded(position: Int, response: FeedbackBaseResponseModel) {
        if (!isViewAttached()) {
            return
        }

        mvpView.hideLoading()
        response.data.let {
            if (it == null) {
                mvpView.showNoData(position)
                return
            }
            mvpView.showFeedback(it, position, response.newPosition)
        }
    }

    /**
     * The FIXED tag brings the retry back to fetchFixedCards.
     */
    private fun onFixedFailed(position: Int, query: String?, cacheKey: String?, ex: Throwable) {
        mvpView.showNoData(position)
        if (!isViewAttached()) {
            return
        }
        mvpView.hideLoading()
        val errorBundle = Bundle()
        errorBundle.putString("QUERY", query)
        errorBundle.putString("CACHE_KEY", cacheKey)
        errorBundle.putInt("POSITION", position)

        handleError(ex as? RetrofitException, errorBundle, CardTypes.CardType.FIXED.type)
    }

    /**
     * Passes a non-null fixed-card payload to showFixed.
     */
    private fun onFixedLoaded(position: Int, response: FixedBaseResponseModel) {
        if (!isViewAttached()) {
            return
        }

        mvpView.hideLoading()
        response.data.let {
            if (it == null) {
                mvpView.showNoData(position)
                return
            }
            mvpView.showFixed(it, position, response.newPosition)
        }
    }

    /**
     * Passes a non-null CarouselCardNewResponse payload to showCarouselNew at the captured
     * position.
     */
    private fun onCarouselNewLoaded(position: Int, response: CarouselCardNewResponse) {
        if (!isViewAttached()) {
            return
        }

        mvpView.hideLoading()
        response.data.let {
            if (it == null) {
                mvpView.showNoData(position)
                return
            }
            mvpView.showCarouselNew(it, position, response.newPosition)
        }


    }

    /**
     * COURSE_IMAGE_CAROUSEL_NEW routes a retry to fetchCarouselNew. That tag differs from the
     * featured carousel's COURSE_IMAGE_CAROUSEL_DESCRIPTION_TAG.
     */
    private fun onCarouselNewFailed(position: Int, query: String?, cacheKey: String?, ex: Throwable) {
        mvpView.showNoData(position)
        if (!isViewAttached()) {
            return
        }
        mvpView.hideLoading()
        val errorBundle = Bundle()
        errorBundle.putString("QUERY", query)
        errorBundle.putString("CACHE_KEY", cacheKey)
        errorBundle.putInt("POSITION", position)

        handleError(ex as? RetrofitException, errorBundle, CardTypes.CardType.COURSE_IMAGE_CAROUSEL_NEW.type)
    }

    /**
     * The SIMPLE_CTA_HEADING tag is the one retryRequest maps to fetchShareCard.
     */
    private fun onShareCardFailed(position: Int, query: String?, cacheKey: String?, ex: Throwable) {
        mvpView.showNoData(position)
        if (!isViewAttached()) {
            return
        }
        mvpView.hideLoading()
        val errorBundle = Bundle()
        errorBundle.putString("QUERY", query)
        errorBundle.putString("CACHE_KEY", cacheKey)
        errorBundle.putInt("POSITION", position)
        handleError(ex as? RetrofitException, errorBundle, CardTypes.CardType.SIMPLE_CTA_HEADING.type)
    }

    /**
     * Passes a non-null share-card payload to showShareCard.
     */
    private fun onShareCardLoaded(position: Int, response: ShareCardBaseResponseModel) {
        if (!isViewAttached()) {
            return
        }

        mvpView.hideLoading()
        response.data.let {
            if (it == null) {
                mvpView.showNoData(position)
                return
            }
            mvpView.showShareCard(it, position, response.newPosition)
        }
    }

    /**
     * The LISTING_VIDEOS tag sends the retry to fetchListingVideos, the method that produced this
     * failure.
     */
    private fun onKycVideoFailed(position: Int, query: String?, cacheKey: String?, ex: Throwable) {
        mvpView.showNoData(position)
        if (!isViewAttached()) {
            return
        }
        mvpView.hideLoading()
        val errorBundle = Bundle()
        errorBundle.putString("QUERY", query)
        errorBundle.putString("CACHE_KEY", cacheKey)
        errorBundle.putInt("POSITION", position)

        handleError(ex as? RetrofitException, errorBundle, CardTypes.CardType.LISTING_VIDEOS.type)
    }

    /**
     * Passes a non-null payload to showKycVideos for the listing-video card at position.
     */
    private fun onKycVideoLoaded(position: Int, response: KycVideoCardResposeModel) {
        if (!isViewAttached()) {
            return
        }

        mvpView.hideLoading()
        response.data.let {
            if (it == null) {
                mvpView.showNoData(position)
                return
            }
            mvpView.showKycVideos(it, position, response.newPosition)
        }
    }

    /**
     * JW_INLINE_LIST routes a retry to fetchInlineVideos.
     */
    private fun onInlineVideoFailed(position: Int, query: String?, cacheKey: String?, ex: Throwable) {
        mvpView.showNoData(position)
        if (!isViewAttached()) {
            return
        }
        mvpView.hideLoading()
        val errorBundle = Bundle()
        errorBundle.putString("QUERY", query)
        errorBundle.putString("CACHE_KEY", cacheKey)
        errorBundle.putInt("POSITION", position)

        handleError(ex as? RetrofitException, errorBundle, CardTypes.CardType.JW_INLINE_LIST.type)
    }

    /**
     * Passes a non-null inline-video payload to showInlineVideo.
     */
    private fun onInlineVideoLoaded(position: Int, response: InlineVideoResponseModel) {
        if (!isViewAttached()) {
            return
        }

        mvpView.hideLoading()
        response.data.let {
            if (it == null) {
                mvpView.showNoData(position)
                return
            }
            mvpView.showInlineVideo(it, position, response.newPosition)
        }
    }

    /**
     * INFO_1 routes a retry to fetchInfoCards with this Bundle.
     */
    private fun onInfoFailed(position: Int, query: String?, cacheKey: String?, ex: Throwable) {
        mvpView.showNoData(position)
        if (!isViewAttached()) {
            return
        }
        mvpView.hideLoading()
        val errorBundle = Bundle()
        errorBundle.putString("QUERY", query)
        errorBundle.putString("CACHE_KEY", cacheKey)
        errorBundle.putInt("POSITION", position)

        handleError(ex as? RetrofitException, errorBundle, CardTypes.CardType.INFO_1.type)
    }

    /**
     * Passes a non-null info payload to showInfo.
     */
    private fun onInfoLoaded(position: Int, response: InfoBaseResponseModel) {
        if (!isViewAttached()) {
            return
        }

        mvpView.hideLoading()
        response.data.let {
            if (it == null) {
                mvpView.showNoData(position)
                return
            }
            mvpView.showInfo(it, position, response.newPosition)
        }
    }

    /**
     * The GAMES_LISTING tag brings the retry back to fetchGames.
     */
    private fun onGamesFailed(position: Int, query: String?, cacheKey: String?, ex: Throwable) {
        mvpView.showNoData(position)
        if (!isViewAttached()) {
            return
        }
        mvpView.hideLoading()
        val errorBundle = Bundle()
        errorBundle.putString("QUERY", query)
        errorBundle.putString("CACHE_KEY", cacheKey)
        errorBundle.putInt("POSITION", position)

        handleError(ex as? RetrofitException, errorBundle, CardTypes.CardType.GAMES_LISTING.type)
    }

    /**
     * Passes a non-null games payload to showGames.
     */
    private fun onGamesLoaded(position: Int, response: GamesCardResposeModel) {
        if (!isViewAttached()) {
            return
        }

        mvpView.hideLoading()
        response.data.let {
            if (it == null) {
                mvpView.showNoData(position)
                return
            }
            mvpView.showGames(it, position, response.newPosition)
        }
    }

    /**
     * PURCHASE_COURSE_DESIGN_CARD routes a retry to fetchPurchaseCourse.
     */
    private fun onPurchaseCourseFailed(position: Int, query: String?, cacheKey: String?, ex: Throwable) {
        mvpView.showNoData(position)
        if (!isViewAttached()) {
            return
        }
        mvpView.hideLoading()
        val errorBundle = Bundle()
        errorBundle.putString("QUERY", query)
        errorBundle.putString("CACHE_KEY", cacheKey)
        errorBundle.putInt("POSITION", position)

        handleError(ex as? RetrofitException, errorBundle, CardTypes.CardType.PURCHASE_COURSE_DESIGN_CARD.type)
    }

    /**
     * Passes a non-null purchase-course payload to showPurchaseCourse.
     */
    private fun onPurchaseCourseLoaded(position: Int, response: PurchaseCourseResponseModel) {
        if (!isViewAttached()) {
            return
        }

        mvpView.hideLoading()
        response.data.let {
            if (it == null) {
                mvpView.showNoData(position)
                return
            }
            mvpView.showPurchaseCourse(it, position, response.newPosition)
        }
    }

    private fun onSafetyNetFailed(ex: Throwable) {
        if (!isViewAttached()) {
            return
        }
    }

    /**
     * Unlike the card handlers, this one uses ?.let, so a null payload is ignored. A payload is
     * stored on the application instance as safetyNetResponse, and its apiKey and nonce are saved
     * through SafetyNetHelper, with a null field passed as an empty string.
     */
    private fun onSafetyNetLoaded(response: SafetyNetBaseResponseModel) {
        if (!isViewAttached()) {
            return
        }

        mvpView.hideLoading()
        response.data?.let {
            ClassplusApplication.instance().safetyNetResponse = it
            SafetyNetHelper.saveSafetyNet(dataManager, it.apiKey?:"", it.nonce?:"")
        }
    }

    /**
     * CAROUSEL_CARDS_WITH_TEXT_3 is what sends the retry to fetchCarouselWithTextThree rather than
     * to the One variant.
     */
    private fun onCarouselWithTextThreeFailed(position: Int, query: String?, cacheKey: String?, ex: Throwable) {
        mvpView.showNoData(position)
        if (!isViewAttached()) {
            return
        }
        mvpView.hideLoading()
        val errorBundle = Bundle()
        errorBundle.putString("QUERY", query)
        errorBundle.putString("CACHE_KEY", cacheKey)
        errorBundle.putInt("POSITION", position)

        handleError(ex as? RetrofitException, errorBundle, CardTypes.CardType.CAROUSEL_CARDS_WITH_TEXT_3.type)
    }

    /**
     * Passes a non-null payload to showCarouselWithText, the same view method the One variant
     * uses.
     */
    private fun onCarouselWithTextThreeLoaded(position: Int, response: CarouselCardsWithTextBaseResponseModel) {
        if (!isViewAttached()) {
            return
        }

        mvpView.hideLoading()
        response.data.let {
            if (it == null) {
                mvpView.showNoData(position)
                return
            }
            mvpView.showCarouselWithText(it, position, response.newPosition)
        }
    }

    /**
     * CAROUSEL_CARDS_WITH_TEXT_1 sends the retry to fetchCarouselWithTextOne.
     */
    private fun onCarouselWithTextOneFailed(position: Int, query: String?, cacheKey: String?, ex: Throwable) {
        mvpView.showNoData(position)
        if (!isViewAttached()) {
            return
        }
        mvpView.hideLoading()
        val errorBundle = Bundle()
        errorBundle.putString("QUERY", query)
        errorBundle.putString("CACHE_KEY", cacheKey)
        errorBundle.putInt("POSITION", position)

        handleError(ex as? RetrofitException, errorBundle, CardTypes.CardType.CAROUSEL_CARDS_WITH_TEXT_1.type)
    }

    /**
     * Passes a non-null payload to showCarouselWithText, with position telling it apart from the
     * Three variant's card.
     */
    private fun onCarouselWithTextOneLoaded(position: Int, response: CarouselCardsWithTextBaseResponseModel) {
        if (!isViewAttached()) {
            return
        }

        mvpView.hideLoading()
        response.data.let {
            if (it == null) {
                mvpView.showNoData(position)
                return
            }
            mvpView.showCarouselWithText(it, position, response.newPosition)
        }
    }

    /**
     * Reached from fetchBannerCarousel. The BANNER_CAROUSEL tag sends the retry back there.
     */
    private fun onContentCarouselFailed(position: Int, query: String?, cacheKey: String?, ex: Throwable) {
        mvpView.showNoData(position)
        if (!isViewAttached()) {
            return
        }
        mvpView.hideLoading()
        val errorBundle = Bundle()
        errorBundle.putString("QUERY", query)
        errorBundle.putString("CACHE_KEY", cacheKey)
        errorBundle.putInt("POSITION", position)

        handleError(ex as? RetrofitException, errorBundle, CardTypes.CardType.BANNER_CAROUSEL.type)
    }

    /**
     * Passes a non-null banner payload to showContentCarousel.
     */
    private fun onContentCarouselLoaded(position: Int, response: ContentCarouselBaseResponseModel) {
        if (!isViewAttached()) {
            return
        }

        mvpView.hideLoading()
        response.data.let {
            if (it == null) {
                mvpView.showNoData(position)
                return
            }
            mvpView.showContentCarousel(it, position, response.newPosition)
        }
    }

    /**
     * FOCUS_CONTENT routes a retry to fetchFocusContent.
     */
    private fun onFocusContentFailed(position: Int, query: String?, cacheKey: String?, ex: Throwable) {
        mvpView.showNoData(position)
        if (!isViewAttached()) {
            return
        }
        mvpView.hideLoading()
        val errorBundle = Bundle()
        errorBundle.putString("QUERY", query)
        errorBundle.putString("CACHE_KEY", cacheKey)
        errorBundle.putInt("POSITION", position)

        handleError(ex as? RetrofitException, errorBundle, CardTypes.CardType.FOCUS_CONTENT.type)
    }

    /**
     * Passes a non-null focus payload to showFocusContent.
     */
    private fun onFocusContentLoaded(position: Int, response: FocusContentBaseResponseModel) {
        if (!isViewAttached()) {
            return
        }

        mvpView.hideLoading()
        response.data.let {
            if (it == null) {
                mvpView.showNoData(position)
                return
            }
            mvpView.showFocusContent(it, position, response.newPosition)
        }
    }

    /**
     * EMPTY_RESOURCE routes a retry to fetchEmptyResources.
     */
    private fun onEmptyResourceFailed(position: Int, query: String?, cacheKey: String?, ex: Throwable) {
        mvpView.showNoData(position)
        if (!isViewAttached()) {
            return
        }
        mvpView.hideLoading()
        val errorBundle = Bundle()
        errorBundle.putString("QUERY", query)
        errorBundle.putString("CACHE_KEY", cacheKey)
        errorBundle.putInt("POSITION", position)

        handleError(ex as? RetrofitException, errorBundle, CardTypes.CardType.EMPTY_RESOURCE.type)
    }

    /**
     * Passes a non-null payload to showEmptyResource.
     */
    private fun onEmptyResourceLoaded(position: Int, response: EmptyResourceBaseResponseModel) {
        if (!isViewAttached()) {
            return
        }

        mvpView.hideLoading()
        response.data.let {
            if (it == null) {
                mvpView.showNoData(position)
                return
            }
            mvpView.showEmptyResource(it, position, response.newPosition)
        }
    }

    /**
     * MY_SCHEDULE routes a retry to fetchMySchedule. This retries only this card, unlike the home
     * reload that onScheduleCardsFailed triggers.
     */
    private fun onMyScheduleFailed(position: Int, query: String?, cacheKey: String?, ex: Throwable) {
        mvpView.showNoData(position)
        if (!isViewAttached()) {
            return
        }
        mvpView.hideLoading()
        val errorBundle = Bundle()
        errorBundle.putString("QUERY", query)
        errorBundle.putString("CACHE_KEY", cacheKey)
        errorBundle.putInt("POSITION", position)

        handleError(ex as? RetrofitException, errorBundle, CardTypes.CardType.MY_SCHEDULE.type)
    }

    /**
     * Passes a non-null DynamicScheduleCardResponseModel payload to showMySchedule.
     */
    private fun onMyScheduleLoaded(position: Int, response: DynamicScheduleCardResponseModel) {
        if (!isViewAttached()) {
            return
        }

        mvpView.hideLoading()
        response.data.let {
            if (it == null) {
                mvpView.showNoData(position)
                return
            }
            mvpView.showMySchedule(it, position, response.newPosition)
        }
    }

    /**
     * CAROUSEL_EVENTS routes a retry to fetchCarouselEvents.
     */
    private fun onCarouselEventsFailed(position: Int, query: String?, cacheKey: String?, ex: Throwable) {
        mvpView.showNoData(position)
        if (!isViewAttached()) {
            return
        }
        mvpView.hideLoading()
        val errorBundle = Bundle()
        errorBundle.putString("QUERY", query)
        errorBundle.putString("CACHE_KEY", cacheKey)
        errorBundle.putInt("POSITION", position)

        handleError(ex as? RetrofitException, errorBundle, CardTypes.CardType.CAROUSEL_EVENTS.type)
    }

    /**
     * Passes a non-null events payload to showCarouselEvents.
     */
    private fun onCarouselEventsLoaded(position: Int, response: CarouselEventsBaseResponseModel) {
        if (!isViewAttached()) {
            return
        }

        mvpView.hideLoading()
        response.data.let {
            if (it == null) {
                mvpView.showNoData(position)
                return
            }
            mvpView.showCarouselEvents(it, position, response.newPosition)
        }
    }

    /**
     * STAGGERED_TEXT routes a retry to fetchStaggeredText.
     */
    private fun onStaggeredTextFailed(position: Int, query: String?, cacheKey: String?, ex: Throwable) {
        mvpView.showNoData(position)
        if (!isViewAttached()) {
            return
        }
        mvpView.hideLoading()
        val errorBundle = Bundle()
        errorBundle.putString("QUERY", query)
        errorBundle.putString("CACHE_KEY", cacheKey)
        errorBundle.putInt("POSITION", position)

        handleError(ex as? RetrofitException, errorBundle, CardTypes.CardType.STAGGERED_TEXT.type)
    }

    /**
     * Passes a non-null payload to showStaggeredText.
     */
    private fun onStaggeredTextLoaded(position: Int, response: StaggeredTextBaseResponseModel) {
        if (!isViewAttached()) {
            return
        }

        mvpView.hideLoading()
        response.data.let {
            if (it == null) {
                mvpView.showNoData(position)
                return
            }
            mvpView.showStaggeredText(it, position, response.newPosition)
        }
    }

    /**
     * CONTINUE routes a retry to fetchContinueLearning.
     */
    private fun onContinueFailed(position: Int, query: String?, cacheKey: String?, ex: Throwable) {
        mvpView.showNoData(position)
        if (!isViewAttached()) {
            return
        }
        mvpView.hideLoading()
        val errorBundle = Bundle()
        errorBundle.putString("QUERY", query)
        errorBundle.putString("CACHE_KEY", cacheKey)
        errorBundle.putInt("POSITION", position)

        handleError(ex as? RetrofitException, errorBundle, CardTypes.CardType.CONTINUE.type)
    }

    /**
     * Passes a non-null continue-learning payload to showContinue.
     */
    private fun onContinueLoaded(position: Int, response: ContinueBaseResponseModel) {
        if (!isViewAttached()) {
            return
        }

        mvpView.hideLoading()
        response.data.let {
            if (it == null) {
                mvpView.showNoData(position)
                return
            }
            mvpView.showContinue(it, position, response.newPosition)
        }
    }

    /**
     * LISTING_WITHOUT_FILTER_SORT routes a retry to fetchListingWithoutFilter.
     */
    private fun onListingFailed(position: Int, query: String?, cacheKey: String?, ex: Throwable) {
        mvpView.showNoData(position)
        if (!isViewAttached()) {
            return
        }
        mvpView.hideLoading()
        val errorBundle = Bundle()
        errorBundle.putString("QUERY", query)
        errorBundle.putString("CACHE_KEY", cacheKey)
        errorBundle.putInt("POSITION", position)

        handleError(ex as? RetrofitException, errorBundle, CardTypes.CardType.LISTING_WITHOUT_FILTER_SORT.type)
    }

    /**
     * Passes a non-null listing payload to showListingWithoutFilter.
     */
    private fun onListingLoaded(position: Int, response: ListingWithoutFilterBaseResponseModel) {
        if (!isViewAttached()) {
            return
        }

        mvpView.hideLoading()
        response.data.let {
            if (it == null) {
                mvpView.showNoData(position)
                return
            }
            mvpView.showListingWithoutFilter(it, position, response.newPosition)
        }
    }

    /**
     * STATS routes a retry to fetchStats, not to fetchStatsTiles.
     */
    private fun onStatsCardFailed(position: Int, query: String?, cacheKey: String?, ex: Throwable) {
        mvpView.showNoData(position)
        if (!isViewAttached()) {
            return
        }
        mvpView.hideLoading()
        val errorBundle = Bundle()
        errorBundle.putString("QUERY", query)
        errorBundle.putString("CACHE_KEY", cacheKey)
        errorBundle.putInt("POSITION", position)

        handleError(ex as? RetrofitException, errorBundle, CardTypes.CardType.STATS.type)
    }

    /**
     * Passes a non-null stats payload to showStatsCard.
     */
    private fun onStatsCardLoaded(position: Int, response: StatsCardBaseResponseModel) {
        if (!isViewAttached()) {
            return
        }

        mvpView.hideLoading()
        response.data.let {
            if (it == null) {
                mvpView.showNoData(position)
                return
            }
            mvpView.showStatsCard(it, position, response.newPosition)
        }
    }

    /**
     * ACTION_CAROUSEL routes a retry to fetchActionCarousel.
     */
    private fun onActionCarouselFailed(position: Int, query: String?, cacheKey: String?, ex: Throwable) {
        mvpView.showNoData(position)
        if (!isViewAttached()) {
            return
        }
        mvpView.hideLoading()
        val errorBundle = Bundle()
        errorBundle.putString("QUERY", query)
        errorBundle.putString("CACHE_KEY", cacheKey)
        errorBundle.putInt("POSITION", position)

        handleError(ex as? RetrofitException, errorBundle, CardTypes.CardType.ACTION_CAROUSEL.type)
    }

    /**
     * Passes a non-null payload to showActionCarousel.
     */
    private fun onActionCarouselLoaded(position: Int, response: ActionCarouselBaseResponseModel) {
        if (!isViewAttached()) {
            return
        }

        mvpView.hideLoading()
        response.data.let {
            if (it == null) {
                mvpView.showNoData(position)
                return
            }
            mvpView.showActionCarousel(it, position, response.newPosition)
        }
    }

    /**
     * PAYMENT_CAROUSEL_CARDS routes a retry to fetchPaymentCarousel.
     */
    private fun onPaymentCarouselFailed(position: Int, query: String?, cacheKey: String?, ex: Throwable) {
        mvpView.showNoData(position)
        if (!isViewAttached()) {
            return
        }
        mvpView.hideLoading()
        val errorBundle = Bundle()
        errorBundle.putString("QUERY", query)
        errorBundle.putString("CACHE_KEY", cacheKey)
        errorBundle.putInt("POSITION", position)

        handleError(ex as? RetrofitException, errorBundle, CardTypes.CardType.PAYMENT_CAROUSEL_CARDS.type)
    }

    /**
     * Passes a non-null payload to showPaymentCarousel.
     */
    private fun onPaymentCarouselLoaded(position: Int, response: PaymentCarouselBaseResponseModel) {
        if (!isViewAttached()) {
            return
        }

        mvpView.hideLoading()
        response.data.let {
            if (it == null) {
                mvpView.showNoData(position)
                return
            }
            mvpView.showPaymentCarousel(it, position, response.newPosition)
        }
    }

    /**
     * FEEDBACK_CONTENT_RATING routes a retry to fetchFeedbackContent.
     */
    private fun onCourseFeedbackFailed(position: Int, query: String?, cacheKey: String?, ex: Throwable) {
        mvpView.showNoData(position)
        if (!isViewAttached()) {
            return
        }
        mvpView.hideLoading()
        val errorBundle = Bundle()
        errorBundle.putString("QUERY", query)
        errorBundle.putString("CACHE_KEY", cacheKey)
        errorBundle.putInt("POSITION", position)

        handleError(ex as? RetrofitException, errorBundle, CardTypes.CardType.FEEDBACK_CONTENT_RATING.type)
    }

    /**
     * Passes a non-null course-feedback payload to showCourseFeedback.
     */
    private fun onCourseFeedbackLoaded(position: Int, response: CourseFeedbackBaseResponseModel) {
        if (!isViewAttached()) {
            return
        }

        mvpView.hideLoading()
        response.data.let {
            if (it == null) {
                mvpView.showNoData(position)
                return
            }
            mvpView.showCourseFeedback(it, position, response.newPosition)
        }
    }

    /**
     * LIVE routes a retry to fetchLiveClasses.
     */
    private fun onLiveClassesFailed(position: Int, query: String?, cacheKey: String?, ex: Throwable) {
        mvpView.showNoData(position)
        if (!isViewAttached()) {
            return
        }
        mvpView.hideLoading()
        val errorBundle = Bundle()
        errorBundle.putString("QUERY", query)
        errorBundle.putString("CACHE_KEY", cacheKey)
        errorBundle.putInt("POSITION", position)

        handleError(ex as? RetrofitException, errorBundle, CardTypes.CardType.LIVE.type)
    }

    /**
     * Passes a non-null LiveClassesMainResponseModel payload to showLiveClasses.
     */
    private fun onLiveClassesLoaded(position: Int, response: LiveClassesMainResponseModel) {
        if (!isViewAttached()) {
            return
        }

        mvpView.hideLoading()
        response.data.let {
            if (it == null) {
                mvpView.showNoData(position)
                return
            }
            mvpView.showLiveClasses(it, position, response.newPosition)
        }
    }

    /**
     * SHARE_APP_NEW routes a retry to fetchShareApp.
     */
    private fun onShareAppFailed(position: Int, query: String?, cacheKey: String?, ex: Throwable) {
        mvpView.showNoData(position)
        if (!isViewAttached()) {
            return
        }
        mvpView.hideLoading()
        val errorBundle = Bundle()
        errorBundle.putString("QUERY", query)
        errorBundle.putString("CACHE_KEY", cacheKey)
        errorBundle.putInt("POSITION", position)

        handleError(ex as? RetrofitException, errorBundle, CardTypes.CardType.SHARE_APP_NEW.type)
    }

    /**
     * Passes a non-null share payload to showShareApp. The same model type feeds showShare and
     * showShareCard elsewhere.
     */
    private fun onShareAppLoaded(position: Int, response: ShareCardBaseResponseModel) {
        if (!isViewAttached()) {
            return
        }

        mvpView.hideLoading()
        response.data.let {
            if (it == null) {
                mvpView.showNoData(position)
                return
            }
            mvpView.showShareApp(it, position, response.newPosition)
        }
    }

    /**
     * UPCOMING_LIVE_CLASSES routes a retry to fetchLiveClassesNew.
     */
    private fun onLiveClassesNewFailed(position: Int, query: String?, cacheKey: String?, ex: Throwable) {
        mvpView.showNoData(position)
        if (!isViewAttached()) {
            return
        }
        mvpView.hideLoading()
        val errorBundle = Bundle()
        errorBundle.putString("QUERY", query)
        errorBundle.putString("CACHE_KEY", cacheKey)
        errorBundle.putInt("POSITION", position)

        handleError(ex as? RetrofitException, errorBundle, CardTypes.CardType.UPCOMING_LIVE_CLASSES.type)
    }

    /**
     * Passes a non-null LiveClassesNewResponseModel payload to showLiveClassesNew.
     */
    private fun onLiveClassesNewLoaded(position: Int, response: LiveClassesNewResponseModel) {
        if (!isViewAttached()) {
            return
        }

        mvpView.hideLoading()
        response.data.let {
            if (it == null) {
                mvpView.showNoData(position)
                return
            }
            mvpView.showLiveClassesNew(it, position, response.newPosition)
        }
    }

    /**
     * SHARE routes a retry to fetchShare.
     */
    private fun onShareFailed(position: Int, query: String?, cacheKey: String?, ex: Throwable) {
        mvpView.showNoData(position)
        if (!isViewAttached()) {
            return
        }
        mvpView.hideLoading()
        val errorBundle = Bundle()
        errorBundle.putString("QUERY", query)
        errorBundle.putString("CACHE_KEY", cacheKey)
        errorBundle.putInt("POSITION", position)

        handleError(ex as? RetrofitException, errorBundle, CardTypes.CardType.SHARE.type)
    }

    /**
     * Passes a non-null share payload to showShare.
     */
    private fun onShareLoaded(position: Int, response: ShareCardBaseResponseModel) {
        if (!isViewAttached()) {
            return
        }

        mvpView.hideLoading()
        response.data.let {
            if (it == null) {
                mvpView.showNoData(position)
                return
            }
            mvpView.showShare(it, position, response.newPosition)
        }
    }

    /**
     * hideLoading runs without a view-attached check, unlike the card handlers. No retry Bundle
     * or tag is given, so the error cannot be retried through retryRequest.
     */
    private fun onSubCategoryFailed(ex: Throwable) {
        mvpView.hideLoading()
        handleError(ex as? RetrofitException, null)
    }

    /**
     * Hides loading and reports success without reading the response, so any BaseResponseModel
     * that arrives counts as a success.
     */
    private fun onSubCategorySubmitted(model: BaseResponseModel) {
        mvpView.hideLoading()
        mvpView.showSubCategorySuccess()
    }

    /**
     * The home and schedule failure handlers write these constants, and retryRequest reads them,
     * so changing one side alone breaks home retries.
     */
    companion object {
        /**
         * The retry tag for home cards. retryRequest checks it before any card type.
         */
        private const val FETCH_HOME_CARDS_API = "FETCH_HOME_CARDS_API"
        /**
         * The Bundle key under which home and schedule failures store the query to reload.
         */
        private const val FETCH_HOME_QUERY = "FETCH_HOME_QUERY"
        /**
         * Written into ItemYourScheduleCardResponseModel.responseStatus so fetchScheduleCards
         * callers can tell success (0) from error (1).
         */
        private const val RESPONSE_STATUS_SUCCESS = 0
        private const val RESPONSE_STATUS_ERROR = 1
    }
}
