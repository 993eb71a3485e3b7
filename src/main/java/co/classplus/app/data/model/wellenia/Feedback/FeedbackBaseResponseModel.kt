/*
 * Adds no fields; the inherited data and newPosition carry the whole answer.
 */
package co.classplus.app.data.model.wellenia.Feedback

import co.classplus.app.data.model.wellenia.CardResponseModel

class FeedbackBaseResponseModel : CardResponseModel()
