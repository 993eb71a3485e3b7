/*
 * A CardResponseModel with no extra fields: JsonObject data and optional newPosition.
 */
package co.classplus.app.data.model.wellenia.revampModels

import co.classplus.app.data.model.wellenia.CardResponseModel

class DynamicScheduleCardResponseModel : CardResponseModel()
