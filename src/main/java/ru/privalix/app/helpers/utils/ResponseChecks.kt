package ru.privalix.app.helpers.utils

/**
 * The access check of API replies. A reply tells that access is denied by "access": false, or by a
 * "response" flag that is neither true nor "success"; a reply that carries neither key is allowed.
 */
object ResponseChecks {

    /**
     * False means access denied; a missing reply counts as denied.
     */
    @JvmStatic
    fun isSuccess(response: Map<String, Any?>?): Boolean {
        if (response == null) return false
        // "access" wins when both keys are present.
        if (response.containsKey("access")) {
            return Convert.booleanValue(response["access"])
        }
        if (response.containsKey("response")) {
            val value = response["response"]
            // Besides the string "success", any value Convert.booleanValue reads as true passes.
            return value == "success" || Convert.booleanValue(value)
        }
        return true
    }
}
