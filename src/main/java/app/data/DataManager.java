/*
 * Declares everything presenters ask of the data layer. Session values are read and written
 * directly, and backend calls return RxJava Observables that do their work when subscribed.
 * AppDataManager implements it with SharedPreferences for the session and a Retrofit service for
 * the calls. Methods fall into session settings, chat groups, courses, checkout and GraphQL
 * queries, each group marked by a line comment. REST-style calls take a token string as their
 * first argument, while GraphQL calls take a query object and, for cards, a cache key.
 */
package app.data;

import com.google.gson.JsonObject;

import java.util.ArrayList;

import co.classplus.app.data.model.base.BaseResponseModel;
import co.classplus.app.data.model.base.TaxGstResponseModel;
import co.classplus.app.data.model.batch.settings.BatchTabsOrderSettings;
import co.classplus.app.data.model.bundlerecommendation.CartResponseModel;
import co.classplus.app.data.model.bundlerecommendation.GatewaysPayloadResponse;
import co.classplus.app.data.model.bundlerecommendation.SignedPayloadResponse;
import co.classplus.app.data.model.chat.CreateConversationResponse;
import co.classplus.app.data.model.chatV2.ParticipantsResponseModel;
import co.classplus.app.data.model.videostore.categories.GetCategoriesModel;
import co.classplus.app.data.model.videostore.overview.CourseCouponsModel;
import co.classplus.app.data.model.videostore.overview.GetOverviewModel;
import co.classplus.app.data.model.videostore.overview.PublishUnpublishResponseModel;
import co.classplus.app.data.model.videostore.overview.SubscribeCartResponseModel;
import co.classplus.app.data.model.wellenia.ActionCarousel.ActionCarouselBaseResponseModel;
import co.classplus.app.data.model.wellenia.CarouselCardsWithText.CarouselCardsWithTextBaseResponseModel;
import co.classplus.app.data.model.wellenia.CarouselEvents.CarouselEventsBaseResponseModel;
import co.classplus.app.data.model.wellenia.CarouselFeaturedCard.CarouselFeaturedCardBaseResponseModel;
import co.classplus.app.data.model.wellenia.ContentCarousel.ContentCarouselBaseResponseModel;
import co.classplus.app.data.model.wellenia.Continue.ContinueBaseResponseModel;
import co.classplus.app.data.model.wellenia.CourseListingCard.CourseListingCardBaseResponseModel;
import co.classplus.app.data.model.wellenia.EmptyResource.EmptyResourceBaseResponseModel;
import co.classplus.app.data.model.wellenia.Feedback.FeedbackBaseResponseModel;
import co.classplus.app.data.model.wellenia.Fixed.FixedBaseResponseModel;
import co.classplus.app.data.model.wellenia.FocusContent.FocusContentBaseResponseModel;
import co.classplus.app.data.model.wellenia.Info.InfoBaseResponseModel;
import co.classplus.app.data.model.wellenia.ListingWithoutFilter.ListingWithoutFilterBaseResponseModel;
import co.classplus.app.data.model.wellenia.PaymentCarousel.PaymentCarouselBaseResponseModel;
import co.classplus.app.data.model.wellenia.ShareCard.ShareCardBaseResponseModel;
import co.classplus.app.data.model.wellenia.StaggeredText.StaggeredTextBaseResponseModel;
import co.classplus.app.data.model.wellenia.StatsCard.StatsCardBaseResponseModel;
import co.classplus.app.data.model.wellenia.TextList.TextListBaseResponseModel;
import co.classplus.app.data.model.wellenia.cards.FetchCardsResponseModel;
import co.classplus.app.data.model.wellenia.carouselFeaturedNew.CarouselCardNewResponse;
import co.classplus.app.data.model.wellenia.coursefeedback.CourseFeedbackBaseResponseModel;
import co.classplus.app.data.model.wellenia.ezcred.EzCredCardResposeModel;
import co.classplus.app.data.model.wellenia.gamesListing.GamesCardResposeModel;
import co.classplus.app.data.model.wellenia.inlineVideo.InlineVideoResponseModel;
import co.classplus.app.data.model.wellenia.kycVideos.KycVideoCardResposeModel;
import co.classplus.app.data.model.wellenia.liveClasses.LiveClassesMainResponseModel;
import co.classplus.app.data.model.wellenia.liveClasses.LiveClassesNewResponseModel;
import co.classplus.app.data.model.wellenia.onboarding.OnboardingProcessModel;
import co.classplus.app.data.model.wellenia.purchaseCourse.PurchaseCourseResponseModel;
import co.classplus.app.data.model.wellenia.revampModels.DynamicCardCommonResponseModel;
import co.classplus.app.data.model.wellenia.revampModels.DynamicScheduleCardResponseModel;
import co.classplus.app.data.model.wellenia.revampModels.ItemYourScheduleCardResponseModel;
import co.classplus.app.data.model.wellenia.safetynet.SafetyNetBaseResponseModel;
import co.classplus.app.data.model.wellenia.statsTilesCards.StatsTilesResponseModel;
import co.classplus.app.data.model.wellenia.webview.WebViewBaseResponseModel;
import io.reactivex.Observable;

/**
 * The presenters' one way to the backend and to the signed-in session. Card requests carry a
 * cacheKey: a failed one is answered from the last good answer kept under that key.
 */
public interface DataManager {

    /**
     * An interface field, so it is implicitly public, static and final. AppDataManager's
     * getUserType returns -1, not this value, when no type is stored.
     */
    int USER_TYPE_STUDENT = 1;

    // The signed-in session and saved settings

    String getAccessToken();

    /**
     * AppDataManager returns -1 when none is stored.
     */
    int getStudentId();

    /**
     * AppDataManager returns -1 when none is stored.
     */
    int getUserType();

    /**
     * AppDataManager returns one shared mutable list read from resources, the same instance on
     * every call.
     */
    ArrayList<String> getStates();

    /**
     * Stores both the key and the display name; only the name is read back, through
     * getDefaultState.
     */
    void saveDefaultState(String stateKey, String stateName);

    /**
     * Null when saveDefaultState has never stored a name.
     */
    String getDefaultState();

    /**
     * Null until setSafetyNetApiKey stores a value.
     */
    String getSafetyNetApiKey();

    /**
     * In AppDataManager, null clears the stored key.
     */
    void setSafetyNetApiKey(String apiKey);

    /**
     * Null until setSafetyNetNonce stores a value.
     */
    String getSafetyNetNonce();

    /**
     * In AppDataManager, null clears the stored nonce.
     */
    void setSafetyNetNonce(String nonce);

    /**
     * In AppDataManager, the count of keys in its in-memory card cache, which starts at 0 each
     * time that object is created.
     */
    int cachedCount();

    // Chat groups

    Observable<ParticipantsResponseModel> getParticipants(String token, String conversationId, String search, int limit, int offset);

    /**
     * AppDataManager forwards params unchanged to ApiService; the caller builds the whole body.
     */
    Observable<CreateConversationResponse> createConversation(String token, JsonObject params);

    Observable<BaseResponseModel> updateConversation(String token, JsonObject params);

    Observable<BaseResponseModel> removeParticipants(String token, JsonObject params);

    Observable<BaseResponseModel> updateReplyStatus(String token, JsonObject params);

    // Courses

    Observable<GetOverviewModel> getCourseOverview(String token, int courseId, boolean flag);

    /**
     * level and filter are forwarded unchanged.
     */
    Observable<GetCategoriesModel> getCategories(String token, int level, String filter);

    /**
     * CourseActivity's save builds this body: courseId plus the categories with their sub-category
     * ids.
     */
    Observable<BaseResponseModel> updateCourse(String token, JsonObject courseModel);

    Observable<BaseResponseModel> updateActiveInstallment(String token, JsonObject params);

    Observable<TaxGstResponseModel> getTaxGst(String token);

    /**
     * Answers with the same model as getBatchTabsOrder, asked by course id rather than batch code.
     */
    Observable<BatchTabsOrderSettings> getCourseTabsSettings(String token, int courseId);

    /**
     * Asked by batch code; the result has the same shape as getCourseTabsSettings.
     */
    Observable<BatchTabsOrderSettings> getBatchTabsOrder(String token, String batchCode);

    /**
     * The only course call here answering with PublishUnpublishResponseModel; the other course
     * updates answer with BaseResponseModel.
     */
    Observable<PublishUnpublishResponseModel> updateCourseStatus(String token, JsonObject params);

    Observable<BaseResponseModel> markCourseFeatured(String token, JsonObject params);

    Observable<BaseResponseModel> deleteCourse(String token, int courseId);

    Observable<BaseResponseModel> updateSharedPermissions(String token, int courseId, JsonObject permissions);

    /**
     * Unlike the other course calls, the course id is a String here and may be null.
     */
    Observable<BaseResponseModel> submitSubCategory(String token, String courseId, JsonObject params);

    // Checkout

    Observable<GatewaysPayloadResponse> getGateways(String token, Integer courseId, String state);

    /**
     * courseId is an Integer and state a String, so both may be null.
     */
    Observable<GatewaysPayloadResponse> getPaymentGateways(String token, Integer courseId, String state);

    /**
     * Answers with a CartResponseModel, as do getCheckoutCart and createCartOrder.
     */
    Observable<CartResponseModel> addToCart(String token, JsonObject params);

    Observable<CartResponseModel> getCheckoutCart(String token, JsonObject params);

    Observable<CartResponseModel> createCartOrder(String token, JsonObject params);

    /**
     * Answers with a SignedPayloadResponse, as getSignedPayload does.
     */
    Observable<SignedPayloadResponse> createOrder(String token, JsonObject params);

    Observable<SignedPayloadResponse> getSignedPayload(String token, JsonObject params);

    /**
     * The last checkout call; it answers with SubscribeCartResponseModel.
     */
    Observable<SubscribeCartResponseModel> subscribeCart(String token, JsonObject params);

    // GraphQL: coupons, the home cards and each card's content

    Observable<CourseCouponsModel> graphQl(JsonObject query);

    /**
     * The card list for the home screen; it takes no cache key.
     */
    Observable<FetchCardsResponseModel> getHomeCards(JsonObject query);

    /**
     * Also takes no cache key, so a failed request gets no stored answer.
     */
    Observable<ItemYourScheduleCardResponseModel> getScheduleCards(JsonObject query);

    /**
     * Every card query from here takes a cacheKey. AppDataManager keeps the last successful answer
     * under that key and returns it when a later request with the same key fails. Reusing one key
     * for two different card queries would hand one card's stored JSON to another card's model.
     */
    Observable<SafetyNetBaseResponseModel> getSafetyNet(JsonObject query, String cacheKey);

    Observable<FeedbackBaseResponseModel> getFeedbackStars(JsonObject query, String cacheKey);

    Observable<InfoBaseResponseModel> getInfoCards(JsonObject query, String cacheKey);

    Observable<FocusContentBaseResponseModel> getFocusContent(JsonObject query, String cacheKey);

    Observable<ContentCarouselBaseResponseModel> getBannerCarousel(JsonObject query, String cacheKey);

    Observable<TextListBaseResponseModel> getTextList(JsonObject query, String cacheKey);

    Observable<WebViewBaseResponseModel> getWebView(JsonObject query, String cacheKey);

    Observable<CarouselEventsBaseResponseModel> getCarouselEvents(JsonObject query, String cacheKey);

    Observable<StaggeredTextBaseResponseModel> getStaggeredText(JsonObject query, String cacheKey);

    Observable<DynamicCardCommonResponseModel> getDynamicCard(JsonObject query, String cacheKey);

    Observable<StatsTilesResponseModel> getStatsTiles(JsonObject query, String cacheKey);

    Observable<CourseListingCardBaseResponseModel> getCourseListing(JsonObject query, String cacheKey);

    Observable<KycVideoCardResposeModel> getListingVideos(JsonObject query, String cacheKey);

    Observable<FixedBaseResponseModel> getFixedCards(JsonObject query, String cacheKey);

    Observable<CarouselCardNewResponse> getCarouselNew(JsonObject query, String cacheKey);

    Observable<EzCredCardResposeModel> getEzCredit(JsonObject query, String cacheKey);

    /**
     * getShare, getShareApp and getShareCard share ShareCardBaseResponseModel; only the query and
     * key differ.
     */
    Observable<ShareCardBaseResponseModel> getShare(JsonObject query, String cacheKey);

    Observable<ShareCardBaseResponseModel> getShareApp(JsonObject query, String cacheKey);

    Observable<PurchaseCourseResponseModel> getPurchaseCourse(JsonObject query, String cacheKey);

    Observable<GamesCardResposeModel> getGames(JsonObject query, String cacheKey);

    Observable<OnboardingProcessModel> getOnboarding(JsonObject query, String cacheKey);

    Observable<ShareCardBaseResponseModel> getShareCard(JsonObject query, String cacheKey);

    Observable<EmptyResourceBaseResponseModel> getEmptyResources(JsonObject query, String cacheKey);

    Observable<LiveClassesMainResponseModel> getLiveClasses(JsonObject query, String cacheKey);

    Observable<LiveClassesNewResponseModel> getLiveClassesNew(JsonObject query, String cacheKey);

    /**
     * Decodes into DynamicScheduleCardResponseModel, not the model of getScheduleCards.
     */
    Observable<DynamicScheduleCardResponseModel> getMySchedule(JsonObject query, String cacheKey);

    Observable<ContinueBaseResponseModel> getContinueLearning(JsonObject query, String cacheKey);

    Observable<StatsCardBaseResponseModel> getStats(JsonObject query, String cacheKey);

    Observable<ActionCarouselBaseResponseModel> getActionCarousel(JsonObject query, String cacheKey);

    Observable<PaymentCarouselBaseResponseModel> getPaymentCarousel(JsonObject query, String cacheKey);

    Observable<CourseFeedbackBaseResponseModel> getFeedbackContent(JsonObject query, String cacheKey);

    Observable<CarouselCardsWithTextBaseResponseModel> getCarouselWithText(JsonObject query, String cacheKey);

    Observable<InlineVideoResponseModel> getInlineVideos(JsonObject query, String cacheKey);

    Observable<ListingWithoutFilterBaseResponseModel> getListingWithoutFilter(JsonObject query, String cacheKey);

    /**
     * Like each card query above, a failure here falls back to the answer last stored under the
     * same cacheKey, if there is one.
     */
    Observable<CarouselFeaturedCardBaseResponseModel> getFeaturedCarousel(JsonObject query, String cacheKey);
}
