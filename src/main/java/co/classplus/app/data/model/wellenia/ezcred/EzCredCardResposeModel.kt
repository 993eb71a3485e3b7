/*
 * Declares no fields; the inherited data and newPosition make up the answer.
 */
package co.classplus.app.data.model.wellenia.ezcred

import co.classplus.app.data.model.wellenia.CardResponseModel

class EzCredCardResposeModel : CardResponseModel()
