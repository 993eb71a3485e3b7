/*
 * Holds a conversation id and name; conversationDetail starts as an empty instance rather than
 * null.
 */
package co.classplus.app.data.model.chat

class CreateConversationResponse {
    var conversationDetail: ConversationDetail = ConversationDetail()

    class ConversationDetail {
        var conversationId: String? = null
        var conversationName: String? = null
    }
}
