/*
 * Holds a conversation's name, total count and participant list, all read from the JSON key data.
 */
package co.classplus.app.data.model.chatV2

import com.google.gson.annotations.SerializedName

class ParticipantsResponseModel {
    /**
     * Gson maps the data key onto this differently named property.
     */
    @SerializedName("data")
    var participantsResponse: ParticipantsResponse? = null

    class ParticipantsResponse {
        var conversationName: String? = null
        var totalCount: Int? = null
        var participantList: ArrayList<ChatUser>? = null
    }
}
