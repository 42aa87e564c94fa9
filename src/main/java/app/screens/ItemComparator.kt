/*
 * Orders HotelMatch items by ascending sortKey. Any other element type fails the cast.
 */
package app.screens

import app.model.HotelMatch

class ItemComparator<T> : Comparator<T> {

    override fun compare(
            a: T,
            b: T
    ): Int =
            compareValues((a as HotelMatch).sortKey, (b as HotelMatch).sortKey)
}
