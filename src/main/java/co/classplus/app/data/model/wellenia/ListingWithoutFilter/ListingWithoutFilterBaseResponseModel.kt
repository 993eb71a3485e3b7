/*
 * A CardResponseModel with no extra fields, just data and newPosition.
 */
package co.classplus.app.data.model.wellenia.ListingWithoutFilter

import co.classplus.app.data.model.wellenia.CardResponseModel

class ListingWithoutFilterBaseResponseModel : CardResponseModel()
