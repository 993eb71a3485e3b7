/*
 * Inherits only CardResponseModel's JsonObject data and its nullable newPosition.
 */
package co.classplus.app.data.model.wellenia.CarouselCardsWithText

import co.classplus.app.data.model.wellenia.CardResponseModel

class CarouselCardsWithTextBaseResponseModel : CardResponseModel()
