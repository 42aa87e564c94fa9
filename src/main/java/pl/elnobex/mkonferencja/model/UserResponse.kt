package pl.elnobex.mkonferencja.model

import kotlinx.serialization.Serializable

/**
 * The cached user config ("userConfData"): the user object of the config response.
 */
@Serializable
class UserResponse(
    val user: UserKt? = null
)
