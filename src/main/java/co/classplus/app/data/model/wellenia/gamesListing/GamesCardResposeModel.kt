/*
 * A CardResponseModel with only the inherited JsonObject data and newPosition.
 */
package co.classplus.app.data.model.wellenia.gamesListing

import co.classplus.app.data.model.wellenia.CardResponseModel

class GamesCardResposeModel : CardResponseModel()
