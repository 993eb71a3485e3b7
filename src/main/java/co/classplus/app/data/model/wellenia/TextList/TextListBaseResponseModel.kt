/*
 * Holds the inherited JsonObject data and nullable newPosition, nothing more.
 */
package co.classplus.app.data.model.wellenia.TextList

import co.classplus.app.data.model.wellenia.CardResponseModel

class TextListBaseResponseModel : CardResponseModel()
