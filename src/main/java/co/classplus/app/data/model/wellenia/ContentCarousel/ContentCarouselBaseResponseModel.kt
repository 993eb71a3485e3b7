/*
 * Carries only the inherited JsonObject data and an optional newPosition slot.
 */
package co.classplus.app.data.model.wellenia.ContentCarousel

import co.classplus.app.data.model.wellenia.CardResponseModel

class ContentCarouselBaseResponseModel : CardResponseModel()
