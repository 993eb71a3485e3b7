package co.classplus.app.data.model.videostore.overview

import com.google.gson.JsonObject

/**
 * The coupons query's answer: its data, or the errors the server gives instead.
 */
class CourseCouponsModel {
    var data: JsonObject? = null
    /**
     * Both errors and data are nullable, and nothing here makes one exclude the other.
     */
    var errors: ArrayList<Error>? = null

    class Error {
        var message: String? = null
    }
}
