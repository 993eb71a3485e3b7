/*
 * Implements DataManager on two stores: SharedPreferences for the session and saved settings, and
 * a Retrofit ApiService for the backend, built once in the constructor with an OkHttp interceptor
 * in front. Most backend methods pass their arguments straight to ApiService. The GraphQL ones go
 * through query, which decodes the returned JSON into the caller's model class with the shared
 * Gson. The interceptor stores the body of each successful request carrying an
 * ApiService.CACHE_KEY header and replays it when a later request with that key fails. The cache
 * lives only in memory, for the lifetime of this object.
 */
package app.data

import android.content.Context
import app.data.network.ApiService
import co.classplus.app.data.model.videostore.overview.CourseCouponsModel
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
import co.classplus.app.data.network.retrofit.RxErrorHandlingCallAdapterFactory
import co.kevin.hvauq.R
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.reactivex.Observable
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/**
 * The backend through Retrofit, and the signed-in session and settings in SharedPreferences. The
 * last good answer to each card request is kept under its cacheKey, and answers that request when it
 * fails.
 */
class AppDataManager(context: Context) : DataManager {

    /**
     * Private to this app; the key names are in the companion object.
     */
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    /**
     * Read once from resources. getStates hands out this same mutable list on every call, so a
     * caller that edits it changes what later callers get.
     */
    private val states = ArrayList(context.resources.getStringArray(R.array.states).toList())
    /**
     * Shared by Retrofit's converter and by query, so both decode with the same settings.
     */
    private val gson = Gson()
    /**
     * Maps a request's cache header value to the text of its last successful body. The map is
     * concurrent because OkHttp runs calls, and so this interceptor, on several threads at once.
     */
    private val cardCache = ConcurrentHashMap<String, String>()

    /**
     * The base URL comes from a string resource. The interceptor sees every request this service
     * makes, and the registered call adapter is what lets ApiService methods return the
     * Observables handed out below.
     */
    private val api: ApiService = Retrofit.Builder()
            .baseUrl(context.getString(R.string.api_base_url))
            .client(OkHttpClient.Builder().addInterceptor { answerFromCache(it) }.build())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxErrorHandlingCallAdapterFactory())
            .build()
            .create(ApiService::class.java)

    private fun answerFromCache(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Requests without the cache header pass through untouched and are neither stored nor
        // replayed.
        val key = request.header(ApiService.CACHE_KEY) ?: return chain.proceed(request)
        // On a network error the cached text answers when the key has an entry; otherwise the
        // original IOException is rethrown to the caller.
        val response = try {
            chain.proceed(request)
        } catch (e: IOException) {
            return cached(request, key) ?: throw e
        }
        // For a non-2xx status with a cached body, the failed response is closed, freeing its
        // connection, and the cached one is returned. Without a cached body the failure passes on
        // as is. For example, a 503 for a key cached earlier reaches Retrofit as a 200 with
        // message "cached".
        if (!response.isSuccessful) {
            return cached(request, key)?.also { response.close() } ?: response
        }
        // string() reads the whole body and closes it, so the response is rebuilt below with a new
        // body made from the same text and original content type. Without that rebuild the caller
        // would get a body that is already consumed.
        val body = response.body()!!
        val text = body.string()
        // Each success overwrites the key's previous entry, an empty body included.
        cardCache[key] = text
        return response.newBuilder().body(ResponseBody.create(body.contentType(), text)).build()
    }

    /**
     * Built for the original request with HTTP/1.1, code 200, message "cached" and a JSON body of
     * the stored text. None of the original response headers are kept, and null comes back when
     * the key has no entry.
     */
    private fun cached(request: Request, key: String): Response? = cardCache[key]?.let {
        Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("cached")
                .body(ResponseBody.create(MediaType.get("application/json"), it)).build()
    }

    /**
     * Sends the query and cache key through api.graphQl and parses each emitted value with gson
     * into T, the model class named at the call site. reified is what lets T::class.java work
     * inside an inline function. When cacheKey is left out, as graphQl, getHomeCards and
     * getScheduleCards do, null is passed as the key.
     */
    private inline fun <reified T> query(query: JsonObject, cacheKey: String? = null): Observable<T> =
            api.graphQl(query, cacheKey).map { gson.fromJson(it, T::class.java) }

    /**
     * An empty string when no token is stored, never null.
     */
    override fun getAccessToken(): String = prefs.getString(KEY_ACCESS_TOKEN, "") ?: ""

    /**
     * -1 when no student id is stored.
     */
    override fun getStudentId() = prefs.getInt(KEY_STUDENT_ID, -1)

    /**
     * -1 when no type is stored.
     */
    override fun getUserType() = prefs.getInt(KEY_USER_TYPE, -1)

    override fun getStates() = states

    /**
     * Both values go in one edit. apply() updates the in-memory values at once and writes to disk
     * in the background, and a null value removes its key.
     */
    override fun saveDefaultState(stateKey: String?, stateName: String?) {
        prefs.edit().putString(KEY_DEFAULT_STATE_KEY, stateKey).putString(KEY_DEFAULT_STATE, stateName).apply()
    }

    /**
     * The name saved by saveDefaultState, or null.
     */
    override fun getDefaultState(): String? = prefs.getString(KEY_DEFAULT_STATE, null)

    /**
     * Null until setSafetyNetApiKey stores a value.
     */
    override fun getSafetyNetApiKey(): String? = prefs.getString(KEY_SAFETY_NET_API_KEY, null)

    /**
     * Passing null removes the stored key, as putString with null does.
     */
    override fun setSafetyNetApiKey(apiKey: String?) = prefs.edit().putString(KEY_SAFETY_NET_API_KEY, apiKey).apply()

    override fun getSafetyNetNonce(): String? = prefs.getString(KEY_SAFETY_NET_NONCE, null)

    /**
     * Passing null removes the stored nonce.
     */
    override fun setSafetyNetNonce(nonce: String?) = prefs.edit().putString(KEY_SAFETY_NET_NONCE, nonce).apply()

    /**
     * The number of distinct cache keys that have had a successful answer since this object was
     * created.
     */
    override fun cachedCount() = cardCache.size

    /**
     * This and the REST methods below hand their arguments unchanged to the ApiService method they
     * call and return its Observable as is.
     */
    override fun getParticipants(token: String, conversationId: String, search: String, limit: Int, offset: Int) =
            api.getParticipants(token, conversationId, search, limit, offset)

    override fun createConversation(token: String, params: JsonObject) = api.createConversation(token, params)

    override fun updateConversation(token: String, params: JsonObject) = api.updateConversation(token, params)

    override fun removeParticipants(token: String, params: JsonObject) = api.removeParticipants(token, params)

    override fun updateReplyStatus(token: String, params: JsonObject) = api.updateReplyStatus(token, params)

    /**
     * The flag is passed through without interpretation.
     */
    override fun getCourseOverview(token: String, courseId: Int, flag: Boolean) = api.getCourseOverview(token, courseId, flag)

    override fun getCategories(token: String, level: Int, filter: String) = api.getCategories(token, level, filter)

    override fun updateCourse(token: String, courseModel: JsonObject) = api.updateCourse(token, courseModel)

    override fun updateActiveInstallment(token: String, params: JsonObject) = api.updateActiveInstallment(token, params)

    override fun getTaxGst(token: String) = api.getTaxGst(token)

    override fun getCourseTabsSettings(token: String, courseId: Int) = api.getCourseTabsSettings(token, courseId)

    override fun getBatchTabsOrder(token: String, batchCode: String) = api.getBatchTabsOrder(token, batchCode)

    override fun updateCourseStatus(token: String, params: JsonObject) = api.updateCourseStatus(token, params)

    override fun markCourseFeatured(token: String, params: JsonObject) = api.markCourseFeatured(token, params)

    override fun deleteCourse(token: String, courseId: Int) = api.deleteCourse(token, courseId)

    override fun updateSharedPermissions(token: String, courseId: Int, permissions: JsonObject) =
            api.updateSharedPermissions(token, courseId, permissions)

    override fun submitSubCategory(token: String, courseId: String?, params: JsonObject) =
            api.submitSubCategory(token, courseId, params)

    override fun getGateways(token: String, courseId: Int?, state: String?) = api.getGateways(token, courseId, state)

    override fun getPaymentGateways(token: String, courseId: Int?, state: String?) = api.getGateways(token, courseId, state)

    override fun addToCart(token: String, params: JsonObject) = api.checkoutCart(token, params)

    override fun getCheckoutCart(token: String, params: JsonObject) = api.checkoutCart(token, params)

    override fun createCartOrder(token: String, params: JsonObject) = api.createCartOrder(token, params)

    override fun createOrder(token: String, params: JsonObject) = api.signedPayload(token, params)

    override fun getSignedPayload(token: String, params: JsonObject) = api.signedPayload(token, params)

    override fun subscribeCart(token: String, params: JsonObject) = api.subscribeCart(token, params)

    /**
     * Decoded as CourseCouponsModel through query, with no cache key.
     */
    override fun graphQl(query: JsonObject) = query<CourseCouponsModel>(query)

    /**
     * The home card list itself is requested without a cache key; most card methods below take
     * one.
     */
    override fun getHomeCards(query: JsonObject) = query<FetchCardsResponseModel>(query)

    override fun getScheduleCards(query: JsonObject) = query<ItemYourScheduleCardResponseModel>(query)

    /**
     * From here on each card method passes its cacheKey, so its last good answer can stand in for
     * a failed request. The method names only choose the model class that the JSON is decoded
     * into.
     */
    override fun getSafetyNet(query: JsonObject, cacheKey: String) = query<SafetyNetBaseResponseModel>(query, cacheKey)

    override fun getFeedbackStars(query: JsonObject, cacheKey: String) = query<FeedbackBaseResponseModel>(query, cacheKey)

    override fun getInfoCards(query: JsonObject, cacheKey: String) = query<InfoBaseResponseModel>(query, cacheKey)

    override fun getFocusContent(query: JsonObject, cacheKey: String) = query<FocusContentBaseResponseModel>(query, cacheKey)

    override fun getBannerCarousel(query: JsonObject, cacheKey: String) = query<ContentCarouselBaseResponseModel>(query, cacheKey)

    override fun getTextList(query: JsonObject, cacheKey: String) = query<TextListBaseResponseModel>(query, cacheKey)

    override fun getWebView(query: JsonObject, cacheKey: String) = query<WebViewBaseResponseModel>(query, cacheKey)

    override fun getCarouselEvents(query: JsonObject, cacheKey: String) = query<CarouselEventsBaseResponseModel>(query, cacheKey)

    override fun getStaggeredText(query: JsonObject, cacheKey: String) = query<StaggeredTextBaseResponseModel>(query, cacheKey)

    override fun getDynamicCard(query: JsonObject, cacheKey: String) = query<DynamicCardCommonResponseModel>(query, cacheKey)

    override fun getStatsTiles(query: JsonObject, cacheKey: String) = query<StatsTilesResponseModel>(query, cacheKey)

    override fun getCourseListing(query: JsonObject, cacheKey: String) = query<CourseListingCardBaseResponseModel>(query, cacheKey)

    override fun getListingVideos(query: JsonObject, cacheKey: String) = query<KycVideoCardResposeModel>(query, cacheKey)

    override fun getFixedCards(query: JsonObject, cacheKey: String) = query<FixedBaseResponseModel>(query, cacheKey)

    override fun getCarouselNew(query: JsonObject, cacheKey: String) = query<CarouselCardNewResponse>(query, cacheKey)

    override fun getEzCredit(query: JsonObject, cacheKey: String) = query<EzCredCardResposeModel>(query, cacheKey)

    override fun getShare(query: JsonObject, cacheKey: String) = query<ShareCardBaseResponseModel>(query, cacheKey)

    /**
     * getShare, getShareApp and getShareCard all decode into ShareCardBaseResponseModel; only the
     * query and key they are given differ.
     */
    override fun getShareApp(query: JsonObject, cacheKey: String) = query<ShareCardBaseResponseModel>(query, cacheKey)

    override fun getPurchaseCourse(query: JsonObject, cacheKey: String) = query<PurchaseCourseResponseModel>(query, cacheKey)

    override fun getGames(query: JsonObject, cacheKey: String) = query<GamesCardResposeModel>(query, cacheKey)

    override fun getOnboarding(query: JsonObject, cacheKey: String) = query<OnboardingProcessModel>(query, cacheKey)

    override fun getShareCard(query: JsonObject, cacheKey: String) = query<ShareCardBaseResponseModel>(query, cacheKey)

    override fun getEmptyResources(query: JsonObject, cacheKey: String) = query<EmptyResourceBaseResponseModel>(query, cacheKey)

    override fun getLiveClasses(query: JsonObject, cacheKey: String) = query<LiveClassesMainResponseModel>(query, cacheKey)

    override fun getLiveClassesNew(query: JsonObject, cacheKey: String) = query<LiveClassesNewResponseModel>(query, cacheKey)

    /**
     * Decodes into DynamicScheduleCardResponseModel, a different model from getScheduleCards,
     * which takes no key.
     */
    override fun getMySchedule(query: JsonObject, cacheKey: String) = query<DynamicScheduleCardResponseModel>(query, cacheKey)

    override fun getContinueLearning(query: JsonObject, cacheKey: String) = query<ContinueBaseResponseModel>(query, cacheKey)

    override fun getStats(query: JsonObject, cacheKey: String) = query<StatsCardBaseResponseModel>(query, cacheKey)

    override fun getActionCarousel(query: JsonObject, cacheKey: String) = query<ActionCarouselBaseResponseModel>(query, cacheKey)

    override fun getPaymentCarousel(query: JsonObject, cacheKey: String) = query<PaymentCarouselBaseResponseModel>(query, cacheKey)

    override fun getFeedbackContent(query: JsonObject, cacheKey: String) = query<CourseFeedbackBaseResponseModel>(query, cacheKey)

    override fun getCarouselWithText(query: JsonObject, cacheKey: String) = query<CarouselCardsWithTextBaseResponseModel>(query, cacheKey)

    override fun getInlineVideos(query: JsonObject, cacheKey: String) = query<InlineVideoResponseModel>(query, cacheKey)

    override fun getListingWithoutFilter(query: JsonObject, cacheKey: String) = query<ListingWithoutFilterBaseResponseModel>(query, cacheKey)

    /**
     * The last card query; like the others it reuses query, so any change there affects them all.
     */
    override fun getFeaturedCarousel(query: JsonObject, cacheKey: String) = query<CarouselFeaturedCardBaseResponseModel>(query, cacheKey)

    /**
     * Key names in the app_session preferences file. Renaming one loses the value stored under the
     * old name.
     */
    companion object {
        const val PREFS_NAME = "app_session"
        const val KEY_ACCESS_TOKEN = "access_token"
        const val KEY_STUDENT_ID = "student_id"
        const val KEY_USER_TYPE = "user_type"
        const val KEY_DEFAULT_STATE_KEY = "default_state_key"
        const val KEY_DEFAULT_STATE = "default_state"
        const val KEY_SAFETY_NET_API_KEY = "safety_net_api_key"
        const val KEY_SAFETY_NET_NONCE = "safety_net_nonce"
    }
}
