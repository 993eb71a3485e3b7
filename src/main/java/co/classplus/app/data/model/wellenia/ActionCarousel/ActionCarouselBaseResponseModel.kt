/*
 * A CardResponseModel with no fields of its own: JsonObject data plus an optional newPosition.
 */
package co.classplus.app.data.model.wellenia.ActionCarousel

import co.classplus.app.data.model.wellenia.CardResponseModel

class ActionCarouselBaseResponseModel : CardResponseModel()
