/*
 * Adds nothing to CardResponseModel; data and newPosition are all it holds.
 */
package co.classplus.app.data.model.wellenia.inlineVideo

import co.classplus.app.data.model.wellenia.CardResponseModel

class InlineVideoResponseModel : CardResponseModel()
