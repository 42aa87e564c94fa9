/*
 * Serializable wrapper carrying only a list of integer blocked terms.
 */
package pl.elnobex.mkonferencja.model

import kotlinx.serialization.Serializable

@Serializable
data class TimeSlotsResponse(
    val blockedTerms: List<Int>
)
