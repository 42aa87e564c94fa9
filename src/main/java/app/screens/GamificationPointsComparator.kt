/*
 * Orders items by their gamificationPoints value, highest first, for use in sort calls.
 */
package app.screens

import org.json.JSONObject

internal object GamificationPointsComparator : Comparator<Any?> {
  override fun compare(first: Any?, second: Any?): Int {
    val firstJson: JSONObject? = first as? JSONObject
    val secondJson: JSONObject? = second as? JSONObject
    val firstPoints = firstJson?.optDouble("gamificationPoints") ?: Double.NaN
    val secondPoints = secondJson?.optDouble("gamificationPoints") ?: Double.NaN
    // Arguments are swapped to sort in descending order. Nulls, non-JSON items and missing keys
    // yield NaN, which Double.compareTo ranks above every number, so those items sort first. For
    // example, points 10 and 5 give 10.compareTo(5) = 1, which places 10 before 5.
    return secondPoints.compareTo(firstPoints)
  }
}
