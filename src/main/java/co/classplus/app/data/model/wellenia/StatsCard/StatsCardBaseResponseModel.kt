/*
 * Inherits only data and newPosition; it declares no fields of its own.
 */
package co.classplus.app.data.model.wellenia.StatsCard

import co.classplus.app.data.model.wellenia.CardResponseModel

class StatsCardBaseResponseModel : CardResponseModel()
