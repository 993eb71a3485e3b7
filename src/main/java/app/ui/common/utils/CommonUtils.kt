package app.ui.common.utils

object CommonUtils {

    /**
     * Both null and "" count as empty.
     */
    @JvmStatic
    fun isNotEmpty(text: String?): Boolean = !text.isNullOrEmpty()

    /**
     * Null counts as false.
     */
    @JvmStatic
    fun isTrue(flag: Boolean?): Boolean = flag == true

    /**
     * Ids start at 1; callers pass -1 (or null) for none.
     */
    @JvmStatic
    fun isValidId(id: Int?): Boolean = id != null && id > 0
}
