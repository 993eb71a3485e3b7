/*
 * Inherits CardResponseModel unchanged, with raw JsonObject data and optional newPosition.
 */
package co.classplus.app.data.model.wellenia.liveClasses

import co.classplus.app.data.model.wellenia.CardResponseModel

class LiveClassesNewResponseModel : CardResponseModel()
