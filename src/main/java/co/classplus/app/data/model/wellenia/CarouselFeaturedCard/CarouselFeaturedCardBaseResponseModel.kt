/*
 * A CardResponseModel subtype with no extra fields beyond data and newPosition.
 */
package co.classplus.app.data.model.wellenia.CarouselFeaturedCard

import co.classplus.app.data.model.wellenia.CardResponseModel

class CarouselFeaturedCardBaseResponseModel : CardResponseModel()
