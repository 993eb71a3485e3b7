/*
 * Declares nothing beyond the inherited JsonObject data and newPosition.
 */
package co.classplus.app.data.model.wellenia.Info

import co.classplus.app.data.model.wellenia.CardResponseModel

class InfoBaseResponseModel : CardResponseModel()
