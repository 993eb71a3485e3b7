/*
 * A CardResponseModel subtype with the inherited data and newPosition only.
 */
package co.classplus.app.data.model.wellenia.Fixed

import co.classplus.app.data.model.wellenia.CardResponseModel

class FixedBaseResponseModel : CardResponseModel()
