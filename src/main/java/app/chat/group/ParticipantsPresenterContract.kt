/*
 * Presenter operations the participants screen relies on: paged fetching with a loading flag that
 * the view itself clears and a more-pages check, plus group creation, renaming, participant
 * removal and reply switching.
 */
package app.chat.group

import app.ui.base.MvpPresenter

interface ParticipantsPresenterContract<V : ParticipantsView> : MvpPresenter<V> {

    fun fetchParticipants(clear: Boolean, conversationId: String, search: String)

    fun isLoading(): Boolean

    fun setLoading(isLoading: Boolean)

    fun hasMorePages(): Boolean

    fun createGroup(conversationType: Int, conversationName: String, list: ArrayList<Int>)

    fun updateGroupName(conversationId: String, name: String)

    fun removeParticipant(conversationId: String, participantId: Int)

    fun switchReplyStatus(conversationId: String, participantId: Int, replyStatus: Int)
}
