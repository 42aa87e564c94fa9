/*
 * Deletes the business card at the given position through meetingApi while showing a removing
 * progress indicator, and passes the result to MatchingRequestCallback.
 */
package app.screens

import pl.mkonferencja.mowievents.R

internal class RemoveCardAction(private val f: BusinessCardsFragment, private val position: Int) :
    () -> Unit {
    override fun invoke() {
        val f = f
        val position = position
        f.showProgress(f.getString(R.string.removing))
        f.meetingApi?.deleteBusinessCard(
            f.businessCards!![position].id,
            MatchingRequestCallback(f)
        )
    }
}
