/*
 * Declares nothing beyond CardResponseModel's JsonObject data and newPosition.
 */
package co.classplus.app.data.model.wellenia.statsTilesCards

import co.classplus.app.data.model.wellenia.CardResponseModel

class StatsTilesResponseModel : CardResponseModel()
