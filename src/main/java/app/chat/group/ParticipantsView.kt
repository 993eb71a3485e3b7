package app.chat.group

import app.ui.base.MvpMessageView
import co.classplus.app.data.model.chatV2.ChatUser
import co.classplus.app.data.model.chatV2.ParticipantsResponseModel

interface ParticipantsView : MvpMessageView {

    /**
     * refresh replaces the list shown; otherwise the page is added below it.
     */
    fun onParticipantsFetched(response: ParticipantsResponseModel, refresh: Boolean, participants: ArrayList<ChatUser>)

    /**
     * The screen answers by reloading from the first page with the current search.
     */
    fun onParticipantsUpdated()

    fun onGroupCreated(conversationId: String?)

    fun onGroupNameUpdated(conversationName: String)
}
