/*
 * A bare CardResponseModel subtype: JsonObject data plus an optional newPosition.
 */
package co.classplus.app.data.model.wellenia.StaggeredText

import co.classplus.app.data.model.wellenia.CardResponseModel

class StaggeredTextBaseResponseModel : CardResponseModel()
