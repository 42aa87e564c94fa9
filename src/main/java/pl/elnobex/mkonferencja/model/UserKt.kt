/*
 * Serializable user profile with admin and role flags, contact, hotel, social and tag fields.
 * Every property is nullable, so null is a legal value for each one.
 */
package pl.elnobex.mkonferencja.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * blockedTerms is the only var, so it alone can be reassigned after construction.
 * gamificationPoints is read and written under the snake_case key gamification_points.
 */
@Serializable
data class UserKt(
    val admin: Boolean?,
    val bio: String?,
    var blockedTerms: List<Int>?,
    val company: String?,
    val contactEmail: String?,
    val contactPhone: String?,
    val emailNotifications: Boolean?,
    val firstName: String?,
    @SerialName("gamification_points")
    val gamificationPoints: Int?,
    val hotel: String?,
    val hotelRoom: String?,
    val id: Int?,
    val isPublic: Boolean?,
    val lastName: String?,
    val link: String?,
    val registered: Boolean?,
    val registrationId: String?,
    val role: String?,
    val socialEndomondo: String?,
    val socialFacebook: String?,
    val socialInstagram: String?,
    val socialLinkedin: String?,
    val socialTwitter: String?,
    val socialXing: String?,
    val socialYouTube: String?,
    val tableNumber: String?,
    val tags: List<String>?,
    val title: String?
)
