/*
 * A bare CardResponseModel subtype holding JsonObject data and a nullable newPosition.
 */
package co.classplus.app.data.model.wellenia.EmptyResource

import co.classplus.app.data.model.wellenia.CardResponseModel

class EmptyResourceBaseResponseModel : CardResponseModel()
