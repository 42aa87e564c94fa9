/*
 * Holds a numeric response code and an optional message, and both can be changed.
 */
package app.conference

data class ResponseStatus(
    var code: Int,
    var message: String?
)
