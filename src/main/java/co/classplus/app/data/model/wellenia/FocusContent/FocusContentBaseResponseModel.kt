/*
 * Holds only CardResponseModel's JsonObject data and an optional newPosition.
 */
package co.classplus.app.data.model.wellenia.FocusContent

import co.classplus.app.data.model.wellenia.CardResponseModel

class FocusContentBaseResponseModel : CardResponseModel()
