/*
 * A bare CardResponseModel subtype holding raw JsonObject data and nullable newPosition.
 */
package co.classplus.app.data.model.wellenia.webview

import co.classplus.app.data.model.wellenia.CardResponseModel

class WebViewBaseResponseModel : CardResponseModel()
