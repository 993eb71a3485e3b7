/*
 * A bare CardResponseModel subtype with JsonObject data and nullable newPosition.
 */
package co.classplus.app.data.model.wellenia.kycVideos

import co.classplus.app.data.model.wellenia.CardResponseModel

class KycVideoCardResposeModel : CardResponseModel()
