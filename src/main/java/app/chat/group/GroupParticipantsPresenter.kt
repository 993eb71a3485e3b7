/*
 * Drives a group chat participants screen: it builds JSON bodies, sends create-group, rename,
 * remove-participant, reply-toggle and paged participant-fetch calls through the DataManager with
 * the access token, and reports each result to the attached view. Every call subscribes on the io
 * scheduler, observes on the ui scheduler and is added to the shared CompositeDisposable. Paging
 * state (offset, hasMore, isLoading) is shared between fetchParticipants and its success handler,
 * so a fetch with clear set to true must start a list before later pages are requested. Each error
 * handler packs the call's arguments into a Bundle under a tag, and retryRequest reads those same
 * keys back to repeat the call.
 */
package app.chat.group

import android.os.Bundle
import app.data.DataManager
import app.utils.rx.SchedulerProvider
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.base.BaseResponseModel
import co.classplus.app.data.model.chat.CreateConversationResponse
import co.classplus.app.data.model.chatV2.ChatUser
import co.classplus.app.data.model.chatV2.ParticipantsResponseModel
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BasePresenter
import co.kevin.hvauq.R
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class GroupParticipantsPresenter<V : ParticipantsView>
@Inject constructor(dataManager: DataManager,
                    schedulerProvider: SchedulerProvider,
                    compositeDisposable: CompositeDisposable) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), ParticipantsPresenterContract<V>{

    /**
     * Count of participants already received; sent as the offset of the next page and advanced by
     * pageSize only after a full page arrives.
     */
    private var offset: Int = 0
    /**
     * Exposed through isLoading(); fetchParticipants sets it true, and within this class only
     * onParticipantsError sets it false again, though callers can also change it through
     * setLoading.
     */
    private var isLoading: Boolean = false
    private var pageSize: Int = 20
    /**
     * Becomes false once a page shorter than pageSize comes back; resetOffset sets it true again.
     */
    private var hasMore: Boolean = true

    /**
     * Turns replies on or off for one participant. The body comes from participantParams, so
     * replyStatus is sent under the canReply key.
     */
    override fun switchReplyStatus(conversationId: String, participantId: Int, replyStatus: Int) {
        getCompositeDisposable().add(getDataManager().updateReplyStatus(getDataManager().getAccessToken(),
                            participantParams(conversationId, participantId, "", replyStatus, -1))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe({
                    onRepliesToggled(replyStatus, it)
                },
                        {
                            onSwitchReplyStatusError(conversationId, participantId, replyStatus, it)
                        }))
    }

    /**
     * Shows loading before the request; the body comes from createGroupParams, and the handlers
     * hide loading again.
     */
    override fun createGroup(conversationType: Int, conversationName: String, list: ArrayList<Int>) {
        getView().showLoading()
        getCompositeDisposable().add(getDataManager().createConversation(getDataManager().getAccessToken(),
                            createGroupParams(conversationType, conversationName, list))
                            .subscribeOn(getSchedulerProvider().io())
                            .observeOn(getSchedulerProvider().ui())
                            .subscribe({
                                onGroupCreated(it)
                            },
                            {
                                onCreateGroupError(conversationType, conversationName, list, it)
                            }))
    }

    /**
     * The body comes from conversationUpdateParams with action 0, so ("c1", 12) sends
     * {"_conversationId":"c1","participantIdList":[12],"action":0}.
     */
    override fun removeParticipant(conversationId: String, participantId: Int) {
        getCompositeDisposable().add(getDataManager().removeParticipants(getDataManager().getAccessToken(),
                            conversationUpdateParams(conversationId, participantId, "", -1, 0))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe({
                    onParticipantRemoved(it)
                },
                        {
                            onRemoveParticipantError(conversationId, participantId, it)
                        }))
    }

    override fun isLoading() = isLoading

    override fun hasMorePages() = hasMore

    /**
     * Requests one page of pageSize participants at the current offset, filtered by search, and
     * passes clear on to the handlers so the view knows whether to replace or append.
     */
    override fun fetchParticipants(clear: Boolean, conversationId: String, search: String) {
        getView().showLoading()
        setLoading(true)
        // A clear request restarts at offset 0 and marks more pages available before the page is
        // requested, so the refresh flag and the offset agree.
        if(clear){
            resetOffset()
        }
        getCompositeDisposable().add(getDataManager().getParticipants(getDataManager().getAccessToken(), conversationId, search, pageSize, offset)
                            .subscribeOn(getSchedulerProvider().io())
                            .observeOn(getSchedulerProvider().ui())
                            .subscribe({
                                onParticipantsLoaded(clear, it)
                            },
                            {
                                onParticipantsError(clear, conversationId, search, it)
                            }))
    }

    fun setHasMore(hasMore: Boolean) {
        this.hasMore = hasMore
    }

    override fun setLoading(isLoading: Boolean) {
        this.isLoading = isLoading
    }

    fun resetOffset() {
        this.offset = 0
        setHasMore(true)
    }

    /**
     * A non-empty name wins the precedence in conversationUpdateParams, so ("c1", "Maths") sends
     * {"_conversationId":"c1","conversationName":"Maths"}; an empty name would send only the id.
     */
    override fun updateGroupName(conversationId: String, name: String) {
        getCompositeDisposable().add(getDataManager().updateConversation(getDataManager().getAccessToken(), conversationUpdateParams(conversationId, -1, name, -1, -1))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe({
                    onGroupNameUpdated(name, it)
                },
                {
                    onUpdateGroupNameError(conversationId, name, it)
                }))
    }

    /**
     * Builds the create body from the type, the name and the list of participant ids.
     */
    fun createGroupParams(conversationType :Int, conversationName: String, participantList: ArrayList<Int>): JsonObject {
        val params = JsonObject()
        params.addProperty("conversationType", conversationType)
        params.addProperty("conversationName", conversationName)
        // When isConversationSourceRequired() is true, a fixed conversationSource value is added;
        // otherwise the key is left out.
        if(isConversationSourceRequired()){
            params.addProperty("conversationSource", 8)
        }
        // Gson serialises the ids with an explicit ArrayList<Int> type token, giving a JSON array
        // such as [3,7].
        params.add("participantList", Gson().toJsonTree(participantList, object : TypeToken<ArrayList<Int>>() {}.type).asJsonArray)
        return params
    }

    /**
     * -1 means absent for participantId, canReply and action. Precedence is a non-empty
     * conversationName, else an action other than -1, else a canReply other than -1, so at most
     * one of those three keys is sent.
     */
    fun conversationUpdateParams(conversationId: String, participantId: Int, conversationName: String, canReply: Int, action: Int): JsonObject {
        val params = JsonObject()
        params.addProperty("_conversationId", conversationId)
        // The single id is wrapped in a one-element array under participantIdList.
        if(participantId != -1){
            params.add("participantIdList", Gson().toJsonTree(arrayListOf(participantId), object : TypeToken<ArrayList<Int>>() {}.type).asJsonArray)
        }
        if(conversationName.isNotEmpty()){
            params.addProperty("conversationName", conversationName)
        } else if(action != -1){
            params.addProperty("action", action)
        } else if(canReply != -1){
            params.addProperty("canReply", canReply)
        }
        return params
    }

    /**
     * Same precedence as conversationUpdateParams, but the participant goes out as a plain
     * participantId number and replyStatus is sent as canReply; ("c1", 12, "", 1, -1) gives
     * {"_conversationId":"c1","participantId":12,"canReply":1}.
     */
    fun participantParams(conversationId: String, participantId: Int, conversationName: String, replyStatus: Int, action: Int): JsonObject {
        val params = JsonObject()
        params.addProperty("_conversationId", conversationId)
        if(participantId != -1){
            params.addProperty("participantId", participantId)
        }
        if(conversationName.isNotEmpty()){
            params.addProperty("conversationName", conversationName)
        } else if(action != -1){
            params.addProperty("action", action)
        } else if(replyStatus != -1){
            params.addProperty("canReply", replyStatus)
        }
        return params
    }

    private fun onGroupNameUpdated(conversationName: String, response: BaseResponseModel) {
        if(!isViewAttached()) return
        getView().onGroupNameUpdated(conversationName)
        getView().hideLoading()
    }

    /**
     * Each error handler hides loading, casts the throwable to RetrofitException (null for any
     * other type) and gives the bundle and tag to handleError; retryRequest matches the same tag
     * and keys.
     */
    private fun onUpdateGroupNameError(conversationId: String, conversationName: String, throwable: Throwable) {
        if(!isViewAttached()) return
        getView().hideLoading()
        val error = throwable as? RetrofitException
        val bundle = Bundle()
        bundle.putString("PARAM_CONVERSATION_ID", conversationId)
        bundle.putString("PARAM_GROUP_NAME", conversationName)
        handleError(error, bundle, "API_UPDATE_GROUP_NAME")
    }

    private fun onCreateGroupError(conversationType: Int, conversationName: String, participantList: ArrayList<Int>, throwable: Throwable) {
        if(!isViewAttached()) return
        getView().hideLoading()
        val error = throwable as? RetrofitException
        val bundle = Bundle()
        bundle.putInt("PARAM_CONVERSATION_TYPE", conversationType)
        bundle.putString("PARAM_CONVERSATION_NAME", conversationName)
        bundle.putIntegerArrayList("PARAM_CONVERSATION_LIST", participantList)
        handleError(error, bundle, "API_CREATE_GROUP")
    }

    /**
     * Passes the new conversation's id, read from conversationDetail in the response, to the view.
     */
    private fun onGroupCreated(response: CreateConversationResponse) {
        getView().hideLoading()
        getView().onGroupCreated(response.conversationDetail.conversationId)
    }

    /**
     * Advances paging from the size of the returned list, then hands the page to the view.
     */
    private fun onParticipantsLoaded(toRefresh: Boolean, response: ParticipantsResponseModel) {
        if(!isViewAttached()) return
        // When the response or its participant list is null, hasMore and offset stay unchanged.
        response.participantsResponse?.participantList?.let { participantList ->
            if(participantList.size < pageSize){
                this.setHasMore(false)
            } else {
                this.setHasMore(true)
                offset += pageSize
            }
        }
        getView().hideLoading()
        // The view gets a mutable copy of the list, or an empty ArrayList when the response has
        // none.
        getView().onParticipantsFetched(response, toRefresh, (response.participantsResponse?.participantList?.toMutableList() ?: ArrayList()) as ArrayList<ChatUser>)
    }

    private fun onParticipantsError(clear: Boolean, conversationId: String, query: String, throwable: Throwable) {
        if(!isViewAttached()) return
        getView().hideLoading()
        // Clears the loading flag so another fetch can be requested after a failure.
        setLoading(false)
        val error = throwable as? RetrofitException
        val bundle = Bundle()
        bundle.putBoolean("PARAM_TO_CLEAR", clear)
        bundle.putString("PARAM_CONVERSATION_ID", conversationId)
        bundle.putString("PARAM_QUERY", query)
        handleError(error, bundle, "API_GET_PARTICIPANTS_LIST")
    }

    /**
     * Shows a confirmation toast, then asks the view to refresh its participants.
     */
    private fun onParticipantRemoved(response: BaseResponseModel) {
        if(!isViewAttached()) return
        getView().showToast(ClassplusApplication.appContext.getString(R.string.participant_removed))
        getView().onParticipantsUpdated()
        getView().hideLoading()
    }

    private fun onRemoveParticipantError(conversationId: String, participantId: Int, throwable: Throwable) {
        if(!isViewAttached()) return
        getView().hideLoading()
        val error = throwable as? RetrofitException
        val bundle = Bundle()
        bundle.putString("PARAM_CONVERSATION_ID", conversationId)
        bundle.putInt("PARAM_PARTICIPANT_ID", participantId)
        handleError(error, bundle, "API_REMOVE_PARTICIPANT")
    }

    private fun onRepliesToggled(replyStatus: Int, response: BaseResponseModel) {
        if(!isViewAttached()) return
        // replyStatus 0 shows a message; any other value shows a toast.
        if(replyStatus == 0) getView().showMessage(R.string.replies_are_turned_off)
        else getView().showToast(ClassplusApplication.appContext.getString(R.string.replies_are_turned_on))
        getView().onParticipantsUpdated()
        getView().hideLoading()
    }

    private fun onSwitchReplyStatusError(conversationId: String, participantId: Int, replyStatus: Int, throwable: Throwable) {
        if(!isViewAttached()) return
        getView().hideLoading()
        val error = throwable as? RetrofitException
        val bundle = Bundle()
        bundle.putString("PARAM_CONVERSATION_ID", conversationId)
        bundle.putInt("PARAM_PARTICIPANT_ID", participantId)
        bundle.putInt("PARAM_REPLY_STATUS", replyStatus)
        handleError(error, bundle, "API_SWITCH_REPLY_STATUS")
    }

    /**
     * Rebuilds a failed call from the bundle its error handler stored; a null bundle or an unknown
     * tag does nothing.
     */
    override fun retryRequest(data: Bundle?, tag: String?) {
        when (tag) {
            "API_UPDATE_GROUP_NAME" -> {
                data?.apply {
                    // Missing strings fall back to "N/A" for the id and name, so a retry still
                    // sends a request.
                    val conversationId = getString("PARAM_CONVERSATION_ID", "N/A")
                    val conversationName = getString("PARAM_GROUP_NAME", "N/A")
                    updateGroupName(conversationId, conversationName)
                }
            }
            "API_SWITCH_REPLY_STATUS" -> {
                data?.apply {
                    val conversationId = getString("PARAM_CONVERSATION_ID", "N/A")
                    // getInt without a default yields 0 for a missing participant id; the reply
                    // status falls back to -1, which participantParams then leaves out of the
                    // body.
                    switchReplyStatus(conversationId, getInt("PARAM_PARTICIPANT_ID"),
                            getInt("PARAM_REPLY_STATUS", -1))
                }
            }
            "API_GET_PARTICIPANTS_LIST" -> {
                data?.apply {
                    // A missing flag means append rather than refresh, and a missing query means
                    // an empty search.
                    val toRefresh = getBoolean("PARAM_TO_CLEAR", false)
                    val conversationId = getString("PARAM_CONVERSATION_ID", "N/A")
                    val query = getString("PARAM_QUERY", "")
                    fetchParticipants(toRefresh, conversationId, query)
                }
            }
            "API_REMOVE_PARTICIPANT" -> {
                data?.apply {
                    val conversationId = getString("PARAM_CONVERSATION_ID", "N/A")
                    removeParticipant(conversationId, getInt("PARAM_PARTICIPANT_ID"))
                }
            }
            "API_CREATE_GROUP" -> {
                data?.apply {
                    // A missing conversation type reads as 0, and a missing name as an empty
                    // string.
                    val conversationType = getInt("PARAM_CONVERSATION_TYPE")
                    val conversationName = getString("PARAM_CONVERSATION_NAME", "")
                    val list = getIntegerArrayList("PARAM_CONVERSATION_LIST") as ArrayList<Int>
                    createGroup(conversationType, conversationName, list)
                }
            }
        }
    }

    companion object
}
