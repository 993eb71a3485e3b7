package co.classplus.app.data.model.wellenia.cards

/**
 * The home query's answer: the cards of the home screen, each with its type and its own query.
 */
class FetchCardsResponseModel {
    var data: Data? = null

    class Data {
        var withAuth: WithAuth? = null
    }

    class WithAuth {
        /**
         * Reached as data.withAuth.cards, and any link on that path may be null.
         */
        var cards: ArrayList<CardModel>? = null
    }

    class CardModel {
        var type: String? = null
        var title: String? = null
        var query: String? = null
        var cacheKey: String? = null
    }
}
