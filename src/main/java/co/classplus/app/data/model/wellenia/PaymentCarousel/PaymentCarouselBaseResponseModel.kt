/*
 * Carries only the inherited raw JsonObject data and nullable newPosition.
 */
package co.classplus.app.data.model.wellenia.PaymentCarousel

import co.classplus.app.data.model.wellenia.CardResponseModel

class PaymentCarouselBaseResponseModel : CardResponseModel()
