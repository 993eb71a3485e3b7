/*
 * Declares no fields; data and newPosition come from CardResponseModel.
 */
package co.classplus.app.data.model.wellenia.CourseListingCard

import co.classplus.app.data.model.wellenia.CardResponseModel

class CourseListingCardBaseResponseModel : CardResponseModel()
