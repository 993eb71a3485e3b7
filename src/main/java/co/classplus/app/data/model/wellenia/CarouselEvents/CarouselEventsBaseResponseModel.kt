/*
 * Adds nothing to CardResponseModel; its content arrives as the raw JsonObject data.
 */
package co.classplus.app.data.model.wellenia.CarouselEvents

import co.classplus.app.data.model.wellenia.CardResponseModel

class CarouselEventsBaseResponseModel : CardResponseModel()
