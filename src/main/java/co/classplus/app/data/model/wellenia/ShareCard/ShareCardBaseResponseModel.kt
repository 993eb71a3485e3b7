/*
 * Adds no fields to CardResponseModel's data and newPosition pair.
 */
package co.classplus.app.data.model.wellenia.ShareCard

import co.classplus.app.data.model.wellenia.CardResponseModel

class ShareCardBaseResponseModel : CardResponseModel()
