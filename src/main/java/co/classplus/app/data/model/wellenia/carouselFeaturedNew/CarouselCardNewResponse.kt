/*
 * A CardResponseModel subtype adding nothing to data and newPosition.
 */
package co.classplus.app.data.model.wellenia.carouselFeaturedNew

import co.classplus.app.data.model.wellenia.CardResponseModel

class CarouselCardNewResponse : CardResponseModel()
