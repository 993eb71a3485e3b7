/*
 * Holds a schedule card's raw JsonObject data plus a nullable response status.
 */
package co.classplus.app.data.model.wellenia.revampModels

import com.google.gson.JsonObject

class ItemYourScheduleCardResponseModel {
    var data: JsonObject? = null
    var responseStatus: Int? = null
}
