/*
 * Inherits CardResponseModel unchanged: raw JsonObject data and a nullable newPosition.
 */
package co.classplus.app.data.model.wellenia.Continue

import co.classplus.app.data.model.wellenia.CardResponseModel

class ContinueBaseResponseModel : CardResponseModel()
