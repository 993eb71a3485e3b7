package co.classplus.app.data.model.wellenia

import com.google.gson.JsonObject

/**
 * A card query's answer: the card's content, and the slot it moves to when the server gives one.
 */
open class CardResponseModel {
    /**
     * Null when the answer carries no content for the card.
     */
    var data: JsonObject? = null
    /**
     * Null when the server gives no new slot, and then the card stays put.
     */
    var newPosition: Int? = null
}
