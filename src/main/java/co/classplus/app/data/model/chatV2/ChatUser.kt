/*
 * Holds a chat participant's user id, name and canReply integer.
 */
package co.classplus.app.data.model.chatV2

class ChatUser {
    var userId: Int? = null
    var name: String? = null
    var canReply: Int? = null
}
