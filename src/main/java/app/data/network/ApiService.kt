/*
 * Declares the Retrofit endpoints for chat participants and conversations, course settings,
 * publishing and deletion, tax, payment gateways, the cart steps and GraphQL. Each REST method
 * sends the access token in the TOKEN header, and every method returns an RxJava Observable whose
 * request runs once it is subscribed. Most bodies are free-form JsonObjects, so the field names
 * the server expects are built by the callers, not here.
 */
package app.data.network

import co.classplus.app.data.model.base.BaseResponseModel
import co.classplus.app.data.model.base.TaxGstResponseModel
import co.classplus.app.data.model.batch.settings.BatchTabsOrderSettings
import co.classplus.app.data.model.bundlerecommendation.CartResponseModel
import co.classplus.app.data.model.bundlerecommendation.GatewaysPayloadResponse
import co.classplus.app.data.model.bundlerecommendation.SignedPayloadResponse
import co.classplus.app.data.model.chat.CreateConversationResponse
import co.classplus.app.data.model.chatV2.ParticipantsResponseModel
import co.classplus.app.data.model.videostore.categories.GetCategoriesModel
import co.classplus.app.data.model.videostore.overview.GetOverviewModel
import co.classplus.app.data.model.videostore.overview.PublishUnpublishResponseModel
import co.classplus.app.data.model.videostore.overview.SubscribeCartResponseModel
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The backend's REST calls, and the one GraphQL endpoint for coupons, home cards and card contents.
 */
interface ApiService {

    /**
     * search, limit and offset go out as query parameters; none of them is nullable here, so every
     * request sends all three.
     */
    @GET("chat/conversations/{conversationId}/participants")
    fun getParticipants(@Header(TOKEN) token: String, @Path("conversationId") conversationId: String,
                        @Query("search") search: String, @Query("limit") limit: Int,
                        @Query("offset") offset: Int): Observable<ParticipantsResponseModel>

    /**
     * Creating and updating a conversation share the same path; only the HTTP method, POST here
     * and PUT next, separates the two.
     */
    @POST("chat/conversations")
    fun createConversation(@Header(TOKEN) token: String, @Body params: JsonObject): Observable<CreateConversationResponse>

    @PUT("chat/conversations")
    fun updateConversation(@Header(TOKEN) token: String, @Body params: JsonObject): Observable<BaseResponseModel>

    @PUT("chat/participants/remove")
    fun removeParticipants(@Header(TOKEN) token: String, @Body params: JsonObject): Observable<BaseResponseModel>

    @PUT("chat/participants/reply")
    fun updateReplyStatus(@Header(TOKEN) token: String, @Body params: JsonObject): Observable<BaseResponseModel>

    @GET("courses/{courseId}/overview")
    fun getCourseOverview(@Header(TOKEN) token: String, @Path("courseId") courseId: Int,
                          @Query("flag") flag: Boolean): Observable<GetOverviewModel>

    @GET("categories")
    fun getCategories(@Header(TOKEN) token: String, @Query("level") level: Int,
                      @Query("filter") filter: String): Observable<GetCategoriesModel>

    @PUT("courses")
    fun updateCourse(@Header(TOKEN) token: String, @Body courseModel: JsonObject): Observable<BaseResponseModel>

    @PUT("courses/installment")
    fun updateActiveInstallment(@Header(TOKEN) token: String, @Body params: JsonObject): Observable<BaseResponseModel>

    @GET("tax/gst")
    fun getTaxGst(@Header(TOKEN) token: String): Observable<TaxGstResponseModel>

    /**
     * Course and batch tab settings come back in the same BatchTabsOrderSettings shape; the course
     * version is keyed by a numeric id and the batch version by a text code.
     */
    @GET("courses/{courseId}/tabs")
    fun getCourseTabsSettings(@Header(TOKEN) token: String, @Path("courseId") courseId: Int): Observable<BatchTabsOrderSettings>

    @GET("batches/{batchCode}/tabs")
    fun getBatchTabsOrder(@Header(TOKEN) token: String, @Path("batchCode") batchCode: String): Observable<BatchTabsOrderSettings>

    /**
     * Publishing and unpublishing share this call; the status goes in the body, and the reply is a
     * PublishUnpublishResponseModel rather than the plain base response.
     */
    @PUT("courses/status")
    fun updateCourseStatus(@Header(TOKEN) token: String, @Body params: JsonObject): Observable<PublishUnpublishResponseModel>

    @PUT("courses/featured")
    fun markCourseFeatured(@Header(TOKEN) token: String, @Body params: JsonObject): Observable<BaseResponseModel>

    @DELETE("courses/{courseId}")
    fun deleteCourse(@Header(TOKEN) token: String, @Path("courseId") courseId: Int): Observable<BaseResponseModel>

    @PUT("courses/{courseId}/permissions")
    fun updateSharedPermissions(@Header(TOKEN) token: String, @Path("courseId") courseId: Int,
                                @Body permissions: JsonObject): Observable<BaseResponseModel>

    @POST("courses/{courseId}/subcategories")
    fun submitSubCategory(@Header(TOKEN) token: String, @Path("courseId") courseId: String?,
                          @Body params: JsonObject): Observable<BaseResponseModel>

    @GET("payments/gateways")
    fun getGateways(@Header(TOKEN) token: String, @Query("courseId") courseId: Int?,
                    @Query("state") state: String?): Observable<GatewaysPayloadResponse>

    /**
     * The four cart calls all POST a JsonObject body; checkout and order share CartResponseModel,
     * while the signed and subscribe calls have their own response types.
     */
    @POST("cart/checkout")
    fun checkoutCart(@Header(TOKEN) token: String, @Body params: JsonObject): Observable<CartResponseModel>

    @POST("cart/order")
    fun createCartOrder(@Header(TOKEN) token: String, @Body params: JsonObject): Observable<CartResponseModel>

    @POST("cart/signed")
    fun signedPayload(@Header(TOKEN) token: String, @Body params: JsonObject): Observable<SignedPayloadResponse>

    @POST("cart/subscribe")
    fun subscribeCart(@Header(TOKEN) token: String, @Body params: JsonObject): Observable<SubscribeCartResponseModel>

    /**
     * This call sends no TOKEN header; besides the query body, its only input is cacheKey, which
     * Retrofit omits when it is null. The reply stays a raw JsonElement for the caller to pick
     * apart.
     */
    @POST("graphql")
    fun graphQl(@Body query: JsonObject, @Header(CACHE_KEY) cacheKey: String?): Observable<JsonElement>

    /**
     * The header names must be const because annotation arguments accept only compile-time
     * constants.
     */
    companion object {
        const val TOKEN = "x-access-token"
        const val CACHE_KEY = "cacheKey"
    }
}
