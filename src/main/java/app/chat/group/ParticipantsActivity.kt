/*
 * Shows one group conversation's members as rows inflated into a LinearLayout and hands each user
 * action to GroupParticipantsPresenter, which answers through the ParticipantsView callbacks
 * below. onCreate attaches this view to the presenter before any request, then loads the first
 * page with an empty search. Each fetch result either replaces or extends the rows. The
 * presenter's loading flag and page state decide whether the next-page button fetches and whether
 * it is shown. A created group opens a new instance of this screen for the new conversation id.
 */
package app.chat.group

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.ui.base.BaseActivity
import co.classplus.app.data.model.chatV2.ChatUser
import co.classplus.app.data.model.chatV2.ParticipantsResponseModel
import co.kevin.hvauq.R
import io.reactivex.disposables.CompositeDisposable

/**
 * A group conversation's participants, started with its id: search, next page, rename, remove a
 * participant, replies on or off, and a new group made from user ids.
 */
class ParticipantsActivity : BaseActivity(), ParticipantsView {

    /**
     * Built on first use, which is the onAttach call in onCreate, from the app's data manager and
     * scheduler provider and a fresh CompositeDisposable.
     */
    override val presenter by lazy {
        GroupParticipantsPresenter<ParticipantsView>(app.dataManager, app.schedulerProvider, CompositeDisposable())
    }

    private lateinit var conversationId: String
    /**
     * Read from the field at each use, so every search, next page and reload sends the text as
     * typed at that moment.
     */
    private val search get() = findViewById<EditText>(R.id.et_search).text.toString()
    private val rows get() = findViewById<LinearLayout>(R.id.ll_participants)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_participants)
        presenter.onAttach(this)
        // A missing extra leaves an empty id, which is still sent with every request.
        conversationId = intent.getStringExtra(EXTRA_CONVERSATION_ID) ?: ""

        findViewById<Button>(R.id.btn_search).setOnClickListener { presenter.fetchParticipants(true, conversationId, search) }
        findViewById<Button>(R.id.btn_next_page).setOnClickListener {
            // Taps while a fetch is running, or after the last page, send nothing.
            if (!presenter.isLoading() && presenter.hasMorePages()) presenter.fetchParticipants(false, conversationId, search)
        }
        findViewById<Button>(R.id.btn_rename).setOnClickListener {
            presenter.updateGroupName(conversationId, findViewById<EditText>(R.id.et_group_name).text.toString())
        }
        findViewById<Button>(R.id.btn_create_group).setOnClickListener {
            // Comma-separated ids; parts that aren't whole numbers are dropped, so "3, x,7" gives
            // [3, 7] and an empty field gives an empty list.
            val ids = findViewById<EditText>(R.id.et_new_group_members).text.split(',').mapNotNull { it.trim().toIntOrNull() }
            presenter.createGroup(CONVERSATION_TYPE_GROUP, findViewById<EditText>(R.id.et_new_group_name).text.toString(), ArrayList(ids))
        }
        presenter.fetchParticipants(true, conversationId, "")
    }

    override fun onParticipantsFetched(response: ParticipantsResponseModel, refresh: Boolean, participants: ArrayList<ChatUser>) {
        // The view clears the presenter's loading flag itself once a page arrives; until then the
        // next-page button does nothing.
        presenter.setLoading(false)
        if (refresh) rows.removeAllViews()
        response.participantsResponse?.conversationName?.let { findViewById<TextView>(R.id.tv_group_name).text = it }
        participants.forEach { rows.addView(row(it)) }
        // The count is shown against the server total, or against the row count when no total
        // came. For example, 20 rows of 45 passes 20 and 45 to the format.
        findViewById<TextView>(R.id.tv_count).text =
                getString(R.string.participants_shown, rows.childCount, response.participantsResponse?.totalCount ?: rows.childCount)
        // Decided after the page is added, so the button hides once the presenter reports no more
        // pages.
        findViewById<View>(R.id.btn_next_page).visibility = if (presenter.hasMorePages()) View.VISIBLE else View.GONE
    }

    private fun row(user: ChatUser): View = layoutInflater.inflate(R.layout.item_participant, rows, false).apply {
        tag = user.userId
        findViewById<TextView>(R.id.tv_participant_name).text = user.name
        // A user without an id is sent as -1 to the remove and reply calls.
        val userId = user.userId ?: -1
        findViewById<Button>(R.id.btn_remove_participant).setOnClickListener { presenter.removeParticipant(conversationId, userId) }
        findViewById<Button>(R.id.btn_replies).apply {
            // canReply 1 means replies are on: the button offers to turn them off and sends 0. Any
            // other value, null included, offers on and sends 1. The value comes from the user
            // this row was built from.
            text = getString(if (user.canReply == 1) R.string.turn_replies_off else R.string.turn_replies_on)
            setOnClickListener { presenter.switchReplyStatus(conversationId, userId, if (user.canReply == 1) 0 else 1) }
        }
    }

    override fun onParticipantsUpdated() {
        // Any reported change reloads from the first page with the current search and rebuilds
        // every row, which is how a row's reply label picks up the new state.
        presenter.fetchParticipants(true, conversationId, search)
    }

    override fun onGroupCreated(conversationId: String?) {
        // This screen is not finished, so back returns here; a null id reaches the new screen as
        // an empty one.
        startActivity(Intent(this, ParticipantsActivity::class.java).putExtra(EXTRA_CONVERSATION_ID, conversationId))
    }

    override fun onGroupNameUpdated(conversationName: String) {
        findViewById<TextView>(R.id.tv_group_name).text = conversationName
    }

    companion object {
        const val EXTRA_CONVERSATION_ID = "conversation_id"
        /**
         * Sent as the conversation type when a group is created.
         */
        private const val CONVERSATION_TYPE_GROUP = 2
    }
}
