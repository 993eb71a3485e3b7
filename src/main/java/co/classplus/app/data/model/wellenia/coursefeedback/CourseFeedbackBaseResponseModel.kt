/*
 * Carries only CardResponseModel's raw JsonObject data and optional newPosition.
 */
package co.classplus.app.data.model.wellenia.coursefeedback

import co.classplus.app.data.model.wellenia.CardResponseModel

class CourseFeedbackBaseResponseModel : CardResponseModel()
