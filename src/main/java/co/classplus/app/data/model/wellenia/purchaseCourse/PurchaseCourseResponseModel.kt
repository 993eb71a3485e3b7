/*
 * Carries only the inherited JsonObject data and a nullable newPosition.
 */
package co.classplus.app.data.model.wellenia.purchaseCourse

import co.classplus.app.data.model.wellenia.CardResponseModel

class PurchaseCourseResponseModel : CardResponseModel()
